package com.galbetia.service;

/**
 * The store as tests reach it.
 */
public interface ACStoreForTest {
}
