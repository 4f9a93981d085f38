package com.galbetia.service;

import com.galbetia.common.ACObject;

/**
 * Publishes a device's properties to the apps that watch it.
 */
public interface ACPublishMgr {
    void publishDeviceProperty(long deviceId, ACObject property) throws Exception;
}
