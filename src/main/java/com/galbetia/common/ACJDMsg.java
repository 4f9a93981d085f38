/*
 * Holds a stream id, a value and an "at" string, all fixed at construction and returned unchanged;
 * toString quotes each one.
 */
package com.galbetia.common;

public class ACJDMsg {
    private String streamId;
    private String value;
    private String at;

    public ACJDMsg(String streamId, String value, String at) {
        this.streamId = streamId;
        this.value = value;
        this.at = at;
    }

    public String getStreamId() {
        return streamId;
    }

    public String getValue() {
        return value;
    }

    public String getAt() {
        return at;
    }

    @Override
    public String toString() {
        return "ACJDMsg{" +
                "streamId='" + streamId + '\'' +
                ", value='" + value + '\'' +
                ", at='" + at + '\'' +
                '}';
    }
}
