package com.galbetia.cloudservice;

import com.galbetia.common.ACConfig;
import com.galbetia.common.ACContext;
import com.galbetia.service.ACRankingMetaMgr;
import com.galbetia.service.ACRankingMgr;

/**
 * One ranking, or with a null name the ranking definitions, of the ranking service.
 */
public class ACRankingManager implements ACRankingMgr, ACRankingMetaMgr {
    private ACConfig config;
    private ACClient client;
    private ACContext context;
    private String name;

    public ACRankingManager(ACConfig config, ACClient client, ACContext context, String name) {
        this.config = config;
        this.client = client;
        this.context = context;
        this.name = name;
    }
}
