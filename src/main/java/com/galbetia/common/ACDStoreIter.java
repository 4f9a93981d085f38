package com.galbetia.common;

import com.galbetia.cloudservice.ACClient;

/**
 * The export of a device's data that ACDStore's export builder hands back: history of one device
 * in a time range, or the status table.
 */
public class ACDStoreIter {
    private ACConfig config;
    private ACClient client;
    private ACContext context;
    private long deviceId;
    private long startTime;
    private long endTime;

    public ACDStoreIter(ACConfig config, ACClient client, ACContext context) {
        this.config = config;
        this.client = client;
        this.context = context;
    }

    public ACDStoreIter(ACConfig config, ACClient client, ACContext context, long deviceId, long startTime, long endTime) {
        this(config, client, context);
        this.deviceId = deviceId;
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
