package com.galbetia.service;

import com.galbetia.common.ACConfig;
import com.galbetia.common.ACContext;
import com.galbetia.common.ACMsg;
import com.galbetia.common.ACServiceException;

/**
 * The calls a service makes on ACTimerTaskMgrForTest; ACTimerTaskManagerForTest holds them.
 */
public interface ACTimerTaskMgrForTest {
    void cleanAll() throws Exception;
}
