package com.galbetia.service;

/**
 * Products of the developer's domain.
 */
public interface ACProductMgr {
}
