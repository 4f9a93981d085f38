/*
 * Sends templated emails through the inform service. Both sendEmail overloads build a
 * sendEmailByTemplate request whose fields are put directly on the message, send it through
 * sendReq, and turn an error reply into an ACServiceException tagged with the inform service name.
 */
package com.galbetia.cloudservice;

import com.galbetia.common.ACConfig;
import com.galbetia.common.ACContext;
import com.galbetia.common.ACMsg;
import com.galbetia.common.ACServiceException;
import com.galbetia.service.ACEmailMgr;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ACEmailManager implements ACEmailMgr {
    private static final Logger logger = LoggerFactory.getLogger(ACEmailManager.class);
    protected ACConfig config;
    protected ACClient client;
    protected ACContext context;

    public ACEmailManager(ACConfig config, ACClient client, ACContext context) {
        this.config = config;
        this.client = client;
        this.context = context;
    }

    public void sendEmail(String to, int templateId, String content) throws Exception {
        ACMsg req = new ACMsg();
        req.setContext(context);

        req.setName("sendEmailByTemplate");
        // All three fields are set even when null, unlike the parameter-object overload, which
        // omits absent values.
        req.put("to", to);
        req.put("id", templateId);
        req.put("content", content);

        ACMsg resp = sendReq(req);
        // A null reply is only logged; the method then returns normally, with no exception.
        if(resp==null){
            logger.warn("sendReq get null");
        }else if (resp.isErr()) {
            logger.warn("sendEmail failed, " + resp.getErr());
            ACServiceException serviceException = new ACServiceException(resp.getErrCode(),
                    resp.getErrMsg(), resp.getErrDesc());
            serviceException.setServiceName(config.getInformServiceName());
            throw serviceException;
        }
    }

    @Override
    public void sendEmail(ACEmailMgr.ACSendEmailParam param) throws Exception {
        ACMsg req = new ACMsg();
        req.setContext(context);

        req.setName("sendEmailByTemplate");
        // The recipient is always sent; the fields below are added only when non-null, so the
        // service sees them as absent rather than null.
        req.put("to", param.to);

        if(param.templateId!=null){
            req.put("id", param.templateId);
        }
        if(param.content!=null){
            req.put("content", param.content);
        }
        if(param.mailType!=null){
            req.put("mailType", param.mailType);
        }

        ACMsg resp = sendReq(req);
        if (resp.isErr()) {
            logger.warn("sendEmail failed, " + resp.getErr());
            ACServiceException serviceException = new ACServiceException(resp.getErrCode(),
                    resp.getErrMsg(), resp.getErrDesc());
            serviceException.setServiceName(config.getInformServiceName());
            throw serviceException;
        }
    }

    /**
     * Both overloads route here, so the target service name and version come from config in one
     * place.
     */
    protected ACMsg sendReq(ACMsg req) throws Exception {
        return client.send(config.getInformServiceName(), config.getInformServcieVersion(), req);
    }
}
