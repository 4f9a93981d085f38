package com.galbetia.service;

/**
 * A service's log kept by the platform.
 */
public interface ACLog {
}
