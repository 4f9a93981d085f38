/*
 * Value holder whose constructor sets all four figures; the setters can replace any of them.
 */
package com.galbetia.common;

/**
 * PM2.5 figures of an area at one time.
 */
public class ACPM25 {
    /**
     * The time is kept as text and nothing here parses it.
     */
    private String timestamp;
    /**
     * Average, minimum and maximum are ints, and no code checks that min <= avg <= max.
     */
    private int avg;
    private int min;
    private int max;

    public ACPM25(String timestamp, int avg, int min, int max) {
        this.timestamp = timestamp;
        this.avg = avg;
        this.min = min;
        this.max = max;
    }

    public String getTimestamp() { return timestamp; }
    public void setTimestamp(String timestamp) { this.timestamp = timestamp; }
    public int getAvg() { return avg; }
    public void setAvg(int avg) { this.avg = avg; }
    public int getMin() { return min; }
    public void setMin(int min) { this.min = min; }
    public int getMax() { return max; }
    public void setMax(int max) { this.max = max; }

}
