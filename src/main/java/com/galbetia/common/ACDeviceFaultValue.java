/*
 * Value holder for one fault: the constructor sets all five fields, and each setter can replace
 * one of them later.
 */
package com.galbetia.common;

/**
 * One fault status a device reported.
 */
public class ACDeviceFaultValue {
    /**
     * The category and its display name are separate strings, set independently.
     */
    private String category;
    private String categoryName;
    /**
     * The fault value is held both as an int and as valueString, and no code here keeps the two in
     * agreement.
     */
    private int value;
    private String valueString;
    /**
     * The report time is a bare long whose unit is not fixed here.
     */
    private long timestamp;

    public ACDeviceFaultValue(String category, String categoryName, int value, String valueString, long timestamp) {
        this.category = category;
        this.categoryName = categoryName;
        this.value = value;
        this.valueString = valueString;
        this.timestamp = timestamp;
    }

    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }
    public String getCategoryName() { return categoryName; }
    public void setCategoryName(String categoryName) { this.categoryName = categoryName; }
    public int getValue() { return value; }
    public void setValue(int value) { this.value = value; }
    public String getValueString() { return valueString; }
    public void setValueString(String valueString) { this.valueString = valueString; }
    public long getTimestamp() { return timestamp; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }

}
