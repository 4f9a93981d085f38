package com.galbetia.service;

/**
 * Locations of devices.
 */
public interface ACLocationMgr {
}
