/*
 * Abstract field description: subclasses supply alias, field and source names plus data type, and
 * displayName, starting empty, is its only stored state.
 */
package com.galbetia.common;

public abstract class ACOSSField {
    private String displayName = "";

    public abstract String getAlias();
    public abstract String getFieldName();
    public abstract String getSourceName();
    public abstract int getDataType();

    public void setDisplayName(String name) {
        this.displayName = name;
    }

    public String getDisplayName() {
        return displayName;
    }
}
