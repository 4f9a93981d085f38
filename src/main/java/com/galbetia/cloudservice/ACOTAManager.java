/*
 * Keeps the configuration, client and request context passed to the constructor in protected
 * fields for subclasses to use.
 */
package com.galbetia.cloudservice;

import com.galbetia.common.ACConfig;
import com.galbetia.common.ACContext;
import com.galbetia.service.ACOTAMgr;

/**
 * ACOTAMgr of the service that ACConfig.getOTAServiceName names.
 */
public class ACOTAManager implements ACOTAMgr {
    protected ACConfig config;
    protected ACClient client;
    protected ACContext context;

    public ACOTAManager(ACConfig config, ACClient client, ACContext context) {
        this.config = config;
        this.client = client;
        this.context = context;
    }
}
