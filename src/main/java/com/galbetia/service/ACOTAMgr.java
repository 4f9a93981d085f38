package com.galbetia.service;

/**
 * Firmware updates of devices.
 */
public interface ACOTAMgr {
}
