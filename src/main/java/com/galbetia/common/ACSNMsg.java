/*
 * Pairs a stream id with a value; the constructor sets both and the setters can replace them.
 */
package com.galbetia.common;

/**
 * A stream value reported through the SuNing platform.
 */
public class ACSNMsg {
    private String streamId;
    /**
     * value is an untyped Object, so its type is not fixed here.
     */
    private Object value;

    public ACSNMsg(String streamId, Object value) {
        this.streamId = streamId;
        this.value = value;
    }

    public String getStreamId() { return streamId; }
    public void setStreamId(String streamId) { this.streamId = streamId; }
    public Object getValue() { return value; }
    public void setValue(Object value) { this.value = value; }

}
