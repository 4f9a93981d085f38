/*
 * Bean built empty: deviceId and expire stay 0 and shareCode stays null until set.
 */
package com.galbetia.common;

/**
 * A code that shares a device with another user.
 */
public class ACDeviceShareCode {
    private long deviceId;
    private String shareCode;
    /**
     * expire is a bare long whose unit and reference point are not fixed here.
     */
    private long expire;

    public ACDeviceShareCode() {
    }

    public long getDeviceId() { return deviceId; }
    public void setDeviceId(long deviceId) { this.deviceId = deviceId; }
    public String getShareCode() { return shareCode; }
    public void setShareCode(String shareCode) { this.shareCode = shareCode; }
    public long getExpire() { return expire; }
    public void setExpire(long expire) { this.expire = expire; }

}
