/*
 * Immutable figure: the constructor sets all seven fields, and the class has only getters.
 */
package com.galbetia.jmxmon.bean;

/**
 * One monitoring figure: metric name, endpoint, tags, value, time, step and counter type.
 */
public class FalconItem {
    private String metric;
    private String endpoint;
    private String tags;
    /**
     * value is a double, so long counts passed in are widened, and values above 2^53 may lose
     * precision.
     */
    private double value;
    /**
     * JMXMonitor passes this timestamp in whole seconds.
     */
    private long timestamp;
    private int step;
    private String counterType;

    public FalconItem(String metric, String endpoint, String tags, double value, long timestamp, int step,
                      String counterType) {
        this.metric = metric;
        this.endpoint = endpoint;
        this.tags = tags;
        this.value = value;
        this.timestamp = timestamp;
        this.step = step;
        this.counterType = counterType;
    }

    public String getMetric() { return metric; }
    public String getEndpoint() { return endpoint; }
    public String getTags() { return tags; }
    public double getValue() { return value; }
    public long getTimestamp() { return timestamp; }
    public int getStep() { return step; }
    public String getCounterType() { return counterType; }
}
