/*
 * Value holder with getters only: all nine figures are fixed by the constructor and cannot be
 * changed afterwards.
 */
package com.galbetia.common;

/**
 * Weather figures of an area at one time.
 */
public class ACWeather {
    /**
     * The time is kept as text; the temperatures and pm25 are doubles, while the humidity figures
     * are ints.
     */
    private String timestamp;
    private double temperature;
    private double minTemperature;
    private double maxTemperature;
    private int humidity;
    private int minHumidity;
    private int maxHumidity;
    private double pm25;
    private String condTxt;

    /**
     * The arguments come in this order: time, then temperature with its min and max, then humidity
     * with its min and max, then pm25, then the condition text.
     */
    public ACWeather(String timestamp, double temperature, double minTemperature, double maxTemperature,
                     int humidity, int minHumidity, int maxHumidity, double pm25, String condTxt) {
        this.timestamp = timestamp;
        this.temperature = temperature;
        this.minTemperature = minTemperature;
        this.maxTemperature = maxTemperature;
        this.humidity = humidity;
        this.minHumidity = minHumidity;
        this.maxHumidity = maxHumidity;
        this.pm25 = pm25;
        this.condTxt = condTxt;
    }

    public String getTimestamp() { return timestamp; }
    public double getTemperature() { return temperature; }
    public double getMinTemperature() { return minTemperature; }
    public double getMaxTemperature() { return maxTemperature; }
    public int getHumidity() { return humidity; }
    public int getMinHumidity() { return minHumidity; }
    public int getMaxHumidity() { return maxHumidity; }
    public double getPm25() { return pm25; }
    public String getCondTxt() { return condTxt; }
}
