package com.galbetia.service;

/**
 * Notifications as tests reach them.
 */
public interface ACNotificationMgrForTest {
}
