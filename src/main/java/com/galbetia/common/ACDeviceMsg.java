/*
 * Mutable holder: the two-argument constructor sets the code and content, while protocol and
 * description stay null.
 */
package com.galbetia.common;

/**
 * A binary message to or from a device: its code, content and protocol.
 */
public class ACDeviceMsg {
    private int code;
    /**
     * The setter stores the array reference and the getter returns it, so changes made to the
     * array after setContent show through getContent.
     */
    private byte[] content;
    private String protocol;
    private String description;

    public ACDeviceMsg() {
    }

    public ACDeviceMsg(int code, byte[] content) {
        this.code = code;
        this.content = content;
    }

    public int getCode() { return code; }
    public void setCode(int code) { this.code = code; }
    public byte[] getContent() { return content; }
    public void setContent(byte[] content) { this.content = content; }
    public String getProtocol() { return protocol; }
    public void setProtocol(String protocol) { this.protocol = protocol; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

}
