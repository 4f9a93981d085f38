package com.galbetia.demo;

import com.galbetia.common.ACDeviceMsg;
import com.galbetia.common.ACDeviceReportInfo;
import com.galbetia.common.ACMsg;
import com.galbetia.service.ACService;

/**
 * The README's example service: answers a message with its own attributes (and a text/json or
 * octet-stream payload in its own format) and a device message with its own content.
 */
public class DemoService extends ACService {
    @Override
    public void handleMsg(ACMsg req, ACMsg resp) throws Exception {
        for (String key : req.getKeys()) {
            resp.put(key, req.get(key));
        }
        if (!ACMsg.OBJECT_PAYLOAD.equals(req.getPayloadFormat()))
            resp.setPayload(req.getPayload(), req.getPayloadFormat());
        resp.setAck();
    }

    @Override
    public void handleDeviceMsg(ACDeviceReportInfo deviceInfo, ACDeviceMsg req) throws Exception {
    }

    @Override
    public void handleDeviceMsg(ACDeviceReportInfo deviceInfo, ACDeviceMsg req, ACDeviceMsg resp) throws Exception {
        resp.setCode(200);
        resp.setContent(req.getContent());
    }
}
