/*
 * Sends one publishDeviceProperty request with the device id and property object to the app
 * gateway, at the name and version set in the configuration. A successful reply is not read
 * further. An error reply becomes an ACServiceException, without the warning log the bind and
 * store clients write.
 */
package com.galbetia.cloudservice;

import com.galbetia.common.ACConfig;
import com.galbetia.common.ACContext;
import com.galbetia.common.ACMsg;
import com.galbetia.common.ACObject;
import com.galbetia.common.ACServiceException;
import com.galbetia.service.ACPublishMgr;

/**
 * Publishes device properties through the app gateway service.
 */
public class ACPublishManager implements ACPublishMgr {
    private ACConfig config;
    private ACClient client;
    private ACContext context;

    public ACPublishManager(ACConfig config, ACClient client, ACContext context) {
        this.config = config;
        this.client = client;
        this.context = context;
    }

    @Override
    public void publishDeviceProperty(long deviceId, ACObject property) throws Exception {
        ACMsg req = new ACMsg();
        req.setContext(context);
        req.setName("publishDeviceProperty");
        req.put("deviceId", deviceId);
        req.put("property", property);
        ACMsg resp = client.send(config.getAppGatewayServiceName(), config.getAppGatewayServerVersion(), req);
        if (resp.isErr()) {
            ACServiceException e = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
            // The exception is tagged with the configured gateway name rather than a fixed string.
            e.setServiceName(config.getAppGatewayServiceName());
            throw e;
        }
    }
}
