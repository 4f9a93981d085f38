/*
 * Holds one air-quality-index reading: the index, its minimum and maximum, and the time it refers
 * to as a string. It is a mutable holder with getters, setters and a toString that prints all four
 * fields; ACWeatherManager creates one for each latest reading or history entry.
 */
package com.galbetia.common;

public class ACAQI {
    /**
     * These fields are package-private, so code in com.galbetia.common can change them without
     * going through the setters.
     */
    int     AQI;
    int     minAQI;
    int     maxAQI;
    String  timestamp;

    public ACAQI(int AQI, int minAQI, int maxAQI, String timestamp) {
        this.AQI = AQI;
        this.minAQI = minAQI;
        this.maxAQI = maxAQI;
        this.timestamp = timestamp;
    }

    public int getAQI() {
        return AQI;
    }

    public void setAQI(int AQI) {
        this.AQI = AQI;
    }

    public int getMinAQI() {
        return minAQI;
    }

    public void setMinAQI(int minAQI) {
        this.minAQI = minAQI;
    }

    public int getMaxAQI() {
        return maxAQI;
    }

    public void setMaxAQI(int maxAQI) {
        this.maxAQI = maxAQI;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return "ACAQI{" +
                "AQI=" + AQI +
                ", minAQI=" + minAQI +
                ", maxAQI=" + maxAQI +
                ", timestamp='" + timestamp + '\'' +
                '}';
    }
}
