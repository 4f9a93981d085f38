package com.galbetia.service;

/**
 * Files in the platform's blob store.
 */
public interface ACFileMgr {
}
