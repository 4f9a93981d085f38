/*
 * Keeps the configuration, client and request context in protected fields, which
 * ACNotificationManagerForTest uses through its call to this constructor.
 */
package com.galbetia.cloudservice;

import com.galbetia.common.ACConfig;
import com.galbetia.common.ACContext;
import com.galbetia.service.ACNotificationMgr;

/**
 * ACNotificationMgr of the service that ACConfig.getInformServiceName names.
 */
public class ACNotificationManager implements ACNotificationMgr {
    protected ACConfig config;
    protected ACClient client;
    protected ACContext context;

    public ACNotificationManager(ACConfig config, ACClient client, ACContext context) {
        this.config = config;
        this.client = client;
        this.context = context;
    }
}
