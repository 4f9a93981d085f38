package com.galbetia.service;

/**
 * Notifications pushed to users' apps.
 */
public interface ACNotificationMgr {
}
