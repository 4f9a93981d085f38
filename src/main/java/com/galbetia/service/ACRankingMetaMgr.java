package com.galbetia.service;

/**
 * Ranking definitions of the platform's ranking service.
 */
public interface ACRankingMetaMgr {
}
