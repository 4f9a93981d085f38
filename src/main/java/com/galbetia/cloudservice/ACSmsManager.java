/*
 * Sends SMS through the inform service in three ways: to up to 50 user ids, to one phone, or to up
 * to 50 phones. Each public method builds an ACMsg on the shared context, names the operation, and
 * adds the recipients, the template id and the content. It then passes the message to sendReq,
 * which routes it with the inform service name and version from config. A reply flagged as an
 * error is logged and thrown as ACServiceException. The two list variants reject sizes outside 1
 * to 50 before anything is sent.
 */
package com.galbetia.cloudservice;

import com.galbetia.common.ACConfig;
import com.galbetia.common.ACContext;
import com.galbetia.common.ACMsg;
import com.galbetia.common.ACServiceException;
import com.galbetia.service.ACSmsMgr;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends SMS requests to the inform service through ACClient. Every request uses the context given
 * at construction.
 */
public class ACSmsManager implements ACSmsMgr {

    private static final Logger logger = LoggerFactory.getLogger(ACSmsManager.class);

    /**
     * These fields are protected and not final, so a subclass can read or replace the config,
     * client or context that every later request uses.
     */
    protected ACConfig config;
    protected ACClient client;
    protected ACContext context;

    public ACSmsManager(ACConfig config, ACClient client, ACContext context) {
        this.config = config;
        this.client = client;
        this.context = context;
    }

    @Override
    public void sendSmsByUserList(List<Long> userList, int templateId, String content) throws Exception {
        // The size check runs before the request is built, so a list of 0 or 51 ids sends nothing.
        // A null list fails here with NullPointerException, not IllegalArgumentException.
        if (userList.size() <= 0 || userList.size() > 50) {
            logger.warn("invalid parameter, userList.size should be greater than 0 and not exceed 50.");
            throw new IllegalArgumentException("invalid parameter: userList can not be empty or have more than 50 elements");
        }

        ACMsg req = new ACMsg();
        // All three methods attach this same context object, so each request carries whatever
        // values it holds when the call is made.
        req.setContext(context);

        // Each of the three methods uses its own operation name and recipient key: userList, phone
        // or phoneList.
        req.setName("sendSmsMessageByUserList");
        req.put("userList", userList);
        // The template id travels as a decimal string, not an int.
        req.put("template", Integer.toString(templateId));
        req.put("content", content);

        // Exceptions thrown by client.send pass straight out of this method. Only an error
        // reported inside the reply is turned into ACServiceException below.
        ACMsg resp = sendReq(req);
        // A service-side error becomes an ACServiceException carrying the error code, message and
        // description, tagged with the inform service name.
        if (resp.isErr()) {
            logger.warn("sendSmsByUserList failed, " + resp.getErr());

            ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
            serviceException.setServiceName(config.getInformServiceName());
            throw serviceException;
        }
    }

    @Override
    public void sendSmsMessage(String phone, int templateId, String content) throws Exception{
        // Unlike the list variants, the phone number is not checked here and goes into the request
        // as given.
        ACMsg req = new ACMsg();
        req.setContext(context);

        req.setName("sendSmsMessage");
        req.put("phone", phone);
        // For example, templateId 7 is sent as the string "7".
        req.put("template", Integer.toString(templateId));
        req.put("content", content);

        ACMsg resp = sendReq(req);
        if (resp.isErr()) {
            logger.warn("sendSmsMessage failed, " + resp.getErr());

            ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
            serviceException.setServiceName(config.getInformServiceName());
            throw serviceException;
        }
    }

    @Override
    public void sendSmsMessageByPhoneList(List<String> phoneList, int templateId, String content) throws Exception {
        // Same 1 to 50 bound as the user-list variant; a null list throws NullPointerException.
        if (phoneList.size() <= 0 || phoneList.size() > 50) {
            logger.warn("invalid parameter, phoneList should be greater than 0 and not exceed 50.");
            throw new IllegalArgumentException("invalid parameter: phoneList can not be empty or have more than 50 elements");
        }

        ACMsg req = new ACMsg();
        req.setContext(context);

        req.setName("sendSmsMessageByPhoneList");
        req.put("phoneList", phoneList);
        req.put("template", Integer.toString(templateId));
        req.put("content", content);

        ACMsg resp = sendReq(req);
        if (resp.isErr()) {
            logger.warn("sendSmsMessageByPhoneList failed, " + resp.getErr());

            ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
            serviceException.setServiceName(config.getInformServiceName());
            throw serviceException;
        }
    }

    /**
     * All SMS calls go to the inform service name and version taken from config.
     */
    protected ACMsg sendReq(ACMsg req) throws Exception {
        // Protected, so a subclass can intercept every send. All three public methods reach the
        // client only through this call.
        return client.send(config.getInformServiceName(), config.getInformServcieVersion(), req);
    }
}
