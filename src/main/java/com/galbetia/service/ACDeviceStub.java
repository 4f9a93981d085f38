/*
 * Callback base whose handleControlMsg receives a device name, service name, request message and
 * response message.
 */
package com.galbetia.service;

import com.galbetia.common.ACDeviceMsg;

public abstract class ACDeviceStub {
  public abstract void handleControlMsg(String deviceName, String serviceName, ACDeviceMsg request, ACDeviceMsg reponse) throws Exception;

}
