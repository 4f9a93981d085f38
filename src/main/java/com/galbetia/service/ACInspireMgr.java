/*
 * Declares event and profile writes: one named event, a named batch of events, and user or object
 * profiles keyed by an id of any Object type.
 */
package com.galbetia.service;

import com.galbetia.common.ACConfig;
import com.galbetia.common.ACContext;
import com.galbetia.common.ACMsg;
import com.galbetia.common.ACObject;
import com.galbetia.common.ACServiceException;
import java.util.List;

/**
 * The calls a service makes on ACInspireMgr; ACInspireManager holds them.
 */
public interface ACInspireMgr {
    void writeEvent(String name, ACObject event) throws Exception;

    void batchWriteEvent(String name, List<ACObject> events) throws Exception;

    void setUserProfile(Object id, ACObject profile) throws Exception;

    void setObjectProfile(Object id, ACObject profile) throws Exception;
}
