/*
 * Wraps each feedback operation in a named ACMsg request that carries the shared context and sends
 * it through sendReq to the feedback service name and version from config. Each operation follows
 * the same path: build the request, send it, turn an error reply into a logged warning and a
 * thrown ACServiceException, then read the answer straight from the reply's own fields (count,
 * columns, result). There are two styles of overload. The ScanParam ones send only the fields that
 * are set, while the explicit-argument ones always send every key. Counting and listing both use
 * the scanFeedbacks request and differ only in the isCount flag.
 */
package com.galbetia.cloudservice;

import com.galbetia.common.ACConfig;
import com.galbetia.common.ACContext;
import com.galbetia.common.ACFeedbackColumn;
import com.galbetia.common.ACMsg;
import com.galbetia.common.ACObject;
import com.galbetia.common.ACServiceException;
import com.galbetia.service.ACFeedbackMgr;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client for the feedback service; every call is a named request to the feedback service name and
 * version, and error replies are rethrown as ACServiceException tagged with that name.
 */
public class ACFeedbackManager implements ACFeedbackMgr {
    private static final Logger logger = LoggerFactory.getLogger(ACFeedbackManager.class);
    /**
     * Supplies the feedback service name and version, which route every request in sendReq and tag
     * every thrown exception.
     */
    protected ACConfig config;
    protected ACClient client;
    /**
     * Attached to every outgoing request before it is sent.
     */
    protected ACContext context;

    /**
     * Only stores the references, with no checks, so a null client or config fails on the first
     * request rather than here.
     */
    public ACFeedbackManager(ACConfig config, ACClient client, ACContext context) {
        this.config = config;
        this.client = client;
        this.context = context;
    }

    /**
     * Maps each entry's columnName, columnType, columnLength and description onto a new
     * ACFeedbackColumn, keeping the order of the reply.
     */
    @Override
    public List<ACFeedbackColumn> listColumns() throws Exception {
        ACMsg req = new ACMsg();
        req.setContext(context);
        req.setName("listColumns");
        ACMsg resp = sendReq(req);
        if (resp.isErr()) {
            logger.warn("listColumns failed, " + resp.getErr());
            ACServiceException serviceException = new ACServiceException(resp.getErrCode(),
                    resp.getErrMsg(), resp.getErrDesc());
            serviceException.setServiceName(config.getFeedbackServiceName());
            throw serviceException;
        }
        // Assumes the reply always carries a columns list; the size is used to presize the result.
        List<ACObject> columns = resp.get("columns");
        ArrayList<ACFeedbackColumn> list = new ArrayList<ACFeedbackColumn>(columns.size());
        for (ACObject item : columns) {
            ACFeedbackColumn column = new ACFeedbackColumn();
            column.setName(item.getString("columnName"));
            column.setType(item.getInt("columnType"));
            column.setLength(item.getInt("columnLength"));
            column.setDescription(item.getString("description"));
            list.add(column);
        }
        return list;
    }

    /**
     * Sends isCount true so the reply carries a count rather than rows; offset and limit are never
     * sent here because they play no part in a count.
     */
    @Override
    public long getFeedbacksCount(ACFeedbackMgr.ScanParam param) throws Exception {
        ACMsg req = new ACMsg();
        req.setContext(context);
        req.setName("scanFeedbacks");
        req.put("isCount", true);
        // Each ScanParam field left null is left out of the request entirely, rather than sent as
        // null or empty.
        if (param.subDomain != null) {
            req.put("subDomain", param.subDomain);
        }
        if (param.startTime != null) {
            req.put("startTime", param.startTime);
        }
        if (param.endTime != null) {
            req.put("endTime", param.endTime);
        }
        if (param.status != null) {
            req.put("status", param.status);
        }

        if (param.order != null) {
            req.put("order", param.order);
        }

        ACMsg resp = sendReq(req);
        if (resp.isErr()) {
            logger.warn("getFeedbacksCount failed, " + resp.getErr());
            ACServiceException serviceException = new ACServiceException(resp.getErrCode(),
                    resp.getErrMsg(), resp.getErrDesc());
            serviceException.setServiceName(config.getFeedbackServiceName());
            throw serviceException;
        }
        // The count comes from the reply message's own fields rather than from a decoded payload.
        return resp.getLong("count");
    }

    /**
     * Unlike the ScanParam overload, every key is always present; a null or empty string is sent
     * as "", so startTime null and startTime "" produce the same request.
     */
    @Override
    public long getFeedbacksCount(String startTime, String endTime,
                                  String productSubDomainName, String productModel, long status) throws Exception {
        ACMsg req = new ACMsg();
        req.setContext(context);
        req.setName("scanFeedbacks");
        req.put("isCount", true);

        if (startTime != null && !startTime.isEmpty()) {
            req.put("startTime", startTime);
        }else{
            req.put("startTime", "");
        }
        if (endTime != null && !endTime.isEmpty()) {
            req.put("endTime", endTime);
        }else{
            req.put("endTime", "");
        }

        if (productSubDomainName != null && !productSubDomainName.isEmpty()) {
        	//subDomain 子域名保存为product
            req.put("product", productSubDomainName);
        }else{
            req.put("product", "");
        }

        // The model filter is sent under the key "model", which the ScanParam overload has no
        // field for.
        if (productModel != null && !productModel.isEmpty()) {
            req.put("model", productModel);
        }else{
            req.put("model", "");
        }

        // Status is a primitive here, so it is always sent, including 0.
        req.put("status", status);


        ACMsg resp = sendReq(req);
        if (resp.isErr()) {
            logger.warn("getFeedbacksCount failed, " + resp.getErr());
            ACServiceException serviceException = new ACServiceException(resp.getErrCode(),
                    resp.getErrMsg(), resp.getErrDesc());
            serviceException.setServiceName(config.getFeedbackServiceName());
            throw serviceException;
        }
        return resp.getLong("count");
    }
    
    /**
     * Status is a boxed Long and remark may be null; both are put on the request as given, with no
     * check. Success is signalled only by the absence of an exception.
     */
    @Override
	public void handleFeedback(long id, Long status, String remark) throws Exception {
    	ACMsg req = new ACMsg();
        req.setContext(context);
        req.setName("handleFeedback");
        req.put("id", id);
        req.put("status", status);
        req.put("remark", remark);

        ACMsg resp = sendReq(req);
        if (resp.isErr()) {
            logger.warn("handleFeedback faield, " + resp.getErr());
            ACServiceException serviceException = new ACServiceException(resp.getErrCode(),
                    resp.getErrMsg(), resp.getErrDesc());
            serviceException.setServiceName(config.getFeedbackServiceName());
            throw serviceException;
        }
	}

    /**
     * Same filter handling as the ScanParam count, but with isCount false and with paging added
     * when offset or limit is set.
     */
    @Override
    public List<ACObject> scanFeedbacks(ACFeedbackMgr.ScanParam param) throws Exception {
        ACMsg req = new ACMsg();
        req.setContext(context);
        req.setName("scanFeedbacks");
        req.put("isCount", false);
        if (param.subDomain != null) {
            req.put("subDomain", param.subDomain);
        }
        if (param.startTime != null) {
            req.put("startTime", param.startTime);
        }
        if (param.endTime != null) {
            req.put("endTime", param.endTime);
        }
        if (param.status != null) {
            req.put("status", param.status);
        }

        // Offset and limit are sent only when set, so a ScanParam without them is sent with no
        // paging keys.
        if (param.offset != null) {
            req.put("offset", param.offset);
        }
        if (param.limit != null) {
            req.put("limit", param.limit);
        }
        if (param.order != null) {
            req.put("order", param.order);
        }
        ACMsg resp = sendReq(req);
        if (resp.isErr()) {
            logger.warn("scanFeedbacks failed, " + resp.getErr());
            ACServiceException serviceException = new ACServiceException(resp.getErrCode(),
                    resp.getErrMsg(), resp.getErrDesc());
            serviceException.setServiceName(config.getFeedbackServiceName());
            throw serviceException;
        }
        // A missing or null result is turned into an empty list so callers can iterate without a
        // null check.
        if(!resp.contains("result")||resp.get("result")==null){
        	return new ArrayList<ACObject>();
        }
        return resp.get("result");
    }

    /**
     * Sends every key on each call, with primitives always included. For example, offset 0, limit
     * 20 and orderByASC false send offset=0, limit=20 and order "desc".
     */
    @Override
    public List<ACObject> scanFeedbacks(String startTime, String endTime, String productSubDomainName, String productModel, long status,
			long offset, long limit, boolean orderByASC) throws Exception {
    	ACMsg req = new ACMsg();
        req.setContext(context);
        req.setName("scanFeedbacks");
        req.put("isCount", false);

        if (startTime != null && !startTime.isEmpty()) {
            req.put("startTime", startTime);
        }else{
            req.put("startTime", "");
        }

        if (endTime != null && !endTime.isEmpty()) {
            req.put("endTime", endTime);
        }else{
            req.put("endTime", "");
        }

        if (productSubDomainName != null && !productSubDomainName.isEmpty()) {
        	//subDomain 子域名保存为product
            req.put("product", productSubDomainName);
        }else{
            req.put("product", "");
        }

        if (productModel != null && !productModel.isEmpty()) {
            req.put("model", productModel);
        }else{
            req.put("model", "");
        }

        // Status, offset and limit are primitives, so their zero values are sent like any other.
        req.put("status", status);

        req.put("offset", offset);

        req.put("limit", limit);

		// The sort direction is sent as "asc" or "desc".
		req.put("order", orderByASC ? "asc": "desc");


        ACMsg resp = sendReq(req);
        if (resp.isErr()) {
            logger.warn("scanFeedbacks failed, " + resp.getErr());
            ACServiceException serviceException = new ACServiceException(resp.getErrCode(),
                    resp.getErrMsg(), resp.getErrDesc());
            serviceException.setServiceName(config.getFeedbackServiceName());
            throw serviceException;
        }

        // No fallback here, so a missing result comes back as whatever resp.get returns, unlike
        // the ScanParam overload.
        return resp.get("result");
	}

	/**
	 * Sends only the id under the name openFeedback; an error reply is logged and thrown, and a
	 * success returns nothing.
	 */
	@Override
    public void openFeedback(long id) throws Exception {
        ACMsg req = new ACMsg();
        req.setContext(context);
        req.setName("openFeedback");
        req.put("id", id);

        ACMsg resp = sendReq(req);
        if (resp.isErr()) {
            logger.warn("openFeedback failed, " + resp.getErr());
            ACServiceException serviceException = new ACServiceException(resp.getErrCode(),
                    resp.getErrMsg(), resp.getErrDesc());
            serviceException.setServiceName(config.getFeedbackServiceName());
            throw serviceException;
        }
    }

    /**
     * Mirror of openFeedback under the name closeFeedback, with the same id-only request and error
     * handling.
     */
    @Override
    public void closeFeedback(long id) throws Exception {
        ACMsg req = new ACMsg();
        req.setContext(context);
        req.setName("closeFeedback");
        req.put("id", id);

        ACMsg resp = sendReq(req);
        if (resp.isErr()) {
            logger.warn("closeFeedback failed, " + resp.getErr());
            ACServiceException serviceException = new ACServiceException(resp.getErrCode(),
                    resp.getErrMsg(), resp.getErrDesc());
            serviceException.setServiceName(config.getFeedbackServiceName());
            throw serviceException;
        }
    }

    /**
     * The single place where requests leave this class; being protected, a subclass can override
     * it to redirect every feedback request at once.
     */
    protected ACMsg sendReq(ACMsg req) throws Exception {

        return client.send(config.getFeedbackServiceName(), config.getFeedbackServiceVersion(), req);
    }
}
