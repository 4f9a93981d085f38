package com.galbetia.service;

/**
 * Queries of the platform's operation data.
 */
public interface ACOSSQueryMgr {
}
