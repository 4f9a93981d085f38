/*
 * Keeps the configuration and context passed to the constructor in private fields; unlike the
 * managers, it holds no client.
 */
package com.galbetia.cloudservice;

import com.galbetia.common.ACConfig;
import com.galbetia.common.ACContext;
import com.galbetia.service.ACLog;

/**
 * ACLog of one context.
 */
public class ACLogImp implements ACLog {
    private ACConfig config;
    private ACContext context;

    public ACLogImp(ACConfig config, ACContext context) {
        this.config = config;
        this.context = context;
    }
}
