/*
 * Keeps the configuration, client and request context passed to the constructor in protected
 * fields, so subclasses can reach them.
 */
package com.galbetia.cloudservice;

import com.galbetia.common.ACConfig;
import com.galbetia.common.ACContext;
import com.galbetia.service.ACFileMgr;

/**
 * ACFileMgr of the service that ACConfig.getBlobStoreServiceName names.
 */
public class ACFileManager implements ACFileMgr {
    protected ACConfig config;
    protected ACClient client;
    protected ACContext context;

    public ACFileManager(ACConfig config, ACClient client, ACContext context) {
        this.config = config;
        this.client = client;
        this.context = context;
    }
}
