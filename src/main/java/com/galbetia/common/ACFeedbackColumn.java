/*
 * Bean built empty: name and description stay null, and type and length stay 0 until set.
 */
package com.galbetia.common;

/**
 * One column of the feedback form.
 */
public class ACFeedbackColumn {
    private String name;
    /**
     * type is a bare int code and length a plain int, and neither is checked here.
     */
    private int type;
    private int length;
    private String description;

    public ACFeedbackColumn() {
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public int getLength() { return length; }
    public void setLength(int length) { this.length = length; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

}
