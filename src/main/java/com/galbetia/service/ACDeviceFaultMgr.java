package com.galbetia.service;

import com.galbetia.common.ACDeviceFaultValue;
import com.galbetia.common.ACObject;

import java.util.ArrayList;

abstract public class ACDeviceFaultMgr {

  /**
   * The two factories differ only in the extra ACObject config; both return a FaultEvents builder.
   */
  public abstract FaultEvents createFaultEvents(long deviceId, long timestamp);
  public abstract FaultEvents createFaultEvents(long deviceId, long timestamp, ACObject config);

  public abstract boolean isDeviceInFaultState(long deviceId) throws Exception;
  public abstract ArrayList<ACDeviceFaultValue> getDeviceFaultValues(long deviceId) throws Exception;
  public abstract long getFaultDevicesCount() throws Exception;


  /**
   * Builder for one fault report: put adds an event name with an int value and returns the
   * builder, and report sends what was collected.
   */
  public interface FaultEvents {

    FaultEvents put(String event, int value);
    void report() throws Exception;
  }

}
