/*
 * Value holder for one event: the constructor sets all four fields, and the setters can replace
 * any of them later.
 */
package com.galbetia.common;

/**
 * A device going online or offline.
 */
public class ACDeviceEvent {
    private ACContext context;
    private String physicalDeviceId;
    /**
     * State is a bare int, and no online or offline values are defined here.
     */
    private int state;
    /**
     * The timestamp is a bare long whose unit is not fixed here.
     */
    private long timestamp;

    public ACDeviceEvent(ACContext context, String physicalDeviceId, int state, long timestamp) {
        this.context = context;
        this.physicalDeviceId = physicalDeviceId;
        this.state = state;
        this.timestamp = timestamp;
    }

    public ACContext getContext() { return context; }
    public void setContext(ACContext context) { this.context = context; }
    public String getPhysicalDeviceId() { return physicalDeviceId; }
    public void setPhysicalDeviceId(String physicalDeviceId) { this.physicalDeviceId = physicalDeviceId; }
    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
    public long getTimestamp() { return timestamp; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }

}
