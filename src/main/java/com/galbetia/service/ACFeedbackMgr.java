/*
 * Declares the feedback calls a service can make: listing the feedback columns, counting and
 * scanning feedbacks, and changing one feedback's state through handleFeedback, openFeedback and
 * closeFeedback. Counting and scanning each come in two forms, one taking a ScanParam and one
 * taking explicit arguments. Every method declares Exception, so callers must handle failure.
 */
package com.galbetia.service;

import com.galbetia.common.ACConfig;
import com.galbetia.common.ACContext;
import com.galbetia.common.ACFeedbackColumn;
import com.galbetia.common.ACMsg;
import com.galbetia.common.ACObject;
import com.galbetia.common.ACServiceException;
import java.util.ArrayList;
import java.util.List;

/**
 * The calls a service makes on ACFeedbackMgr; ACFeedbackManager holds them.
 */
public interface ACFeedbackMgr {
    /**
     * Which feedbacks to count or scan; a null field is not sent.
     */
    class ScanParam {
        public String subDomain;
        public Long startTime;
        public Long endTime;
        public Integer status;
        public Long offset;
        public Long limit;
        public String order;
    }

    List<ACFeedbackColumn> listColumns() throws Exception;

    long getFeedbacksCount(ACFeedbackMgr.ScanParam param) throws Exception;

    /**
     * Takes status as a primitive long, so unlike ScanParam this form cannot leave status unset.
     */
    long getFeedbacksCount(String startTime, String endTime, String productSubDomainName, String productModel, long status) throws Exception;

    void handleFeedback(long id, Long status, String remark) throws Exception;

    List<ACObject> scanFeedbacks(ACFeedbackMgr.ScanParam param) throws Exception;

    List<ACObject> scanFeedbacks(String startTime, String endTime, String productSubDomainName, String productModel, long status, long offset, long limit, boolean orderByASC) throws Exception;

    void openFeedback(long id) throws Exception;

    void closeFeedback(long id) throws Exception;
}
