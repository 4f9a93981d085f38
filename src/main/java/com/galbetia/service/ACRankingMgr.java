package com.galbetia.service;

/**
 * One ranking of the platform's ranking service.
 */
public interface ACRankingMgr {
}
