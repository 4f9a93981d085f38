/*
 * Keeps the configuration, client and request context passed to the constructor in protected
 * fields for subclasses to use.
 */
package com.galbetia.cloudservice;

import com.galbetia.common.ACConfig;
import com.galbetia.common.ACContext;
import com.galbetia.service.ACLocationMgr;

/**
 * ACLocationMgr of the service that ACConfig.getLocationServiceName names.
 */
public class ACLocationManager implements ACLocationMgr {
    protected ACConfig config;
    protected ACClient client;
    protected ACContext context;

    public ACLocationManager(ACConfig config, ACClient client, ACContext context) {
        this.config = config;
        this.client = client;
        this.context = context;
    }
}
