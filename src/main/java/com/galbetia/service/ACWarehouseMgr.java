/*
 * Declares device lookups within a sub-domain: device counts in plain and extended form, a paged
 * listing by offset and limit, and device info for one or several physical ids. It also translates
 * between a physical device id and the logical long id, in both directions.
 */
package com.galbetia.service;

import com.galbetia.common.ACConfig;
import com.galbetia.common.ACContext;
import com.galbetia.common.ACDeviceInfo;
import com.galbetia.common.ACMsg;
import com.galbetia.common.ACObject;
import com.galbetia.common.ACServiceException;
import java.util.ArrayList;
import java.util.List;

/**
 * The calls a service makes on ACWarehouseMgr; ACWarehouseManager holds them.
 */
public interface ACWarehouseMgr {
    long getDeviceCount(String subDomain) throws Exception;

    ACObject getDeviceCountExt(String subDomain) throws Exception;

    List<ACDeviceInfo> listDevices(String subDomain, long offset, long limit) throws Exception;

    ACDeviceInfo getDeviceInfo(String physicalDeviceId) throws Exception;

    List<ACDeviceInfo> getDevicesInfo(List<String> physicalDeviceIds) throws Exception;

    long getDeviceLogicalId(String subDomain, String physicalDeviceId) throws Exception;

    String getPhysicalDeviceId(String subDomain, long deviceId) throws Exception;
}
