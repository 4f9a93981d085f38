/*
 * Mutable bean built empty and filled by setters; no field is checked.
 */
package com.galbetia.common;

/**
 * Where a device message comes from.
 */
public class ACDeviceReportInfo {
    /**
     * Carries the message's context alongside the device values.
     */
    private ACContext context;
    /**
     * The device id is a boxed Long that stays null until set, and it sits beside the physical
     * device id string.
     */
    private Long deviceId;
    private String physicalDeviceId;
    /**
     * The IP address and the location fields are separate strings, each filled independently.
     */
    private String ip;
    private String country;
    private String province;
    private String city;
    /**
     * extra is a free-form string with no structure defined here.
     */
    private String extra;

    public ACDeviceReportInfo() {
    }

    public ACContext getContext() { return context; }
    public void setContext(ACContext context) { this.context = context; }
    public Long getDeviceId() { return deviceId; }
    public void setDeviceId(Long deviceId) { this.deviceId = deviceId; }
    public String getPhysicalDeviceId() { return physicalDeviceId; }
    public void setPhysicalDeviceId(String physicalDeviceId) { this.physicalDeviceId = physicalDeviceId; }
    public String getIp() { return ip; }
    public void setIp(String ip) { this.ip = ip; }
    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }
    public String getProvince() { return province; }
    public void setProvince(String province) { this.province = province; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getExtra() { return extra; }
    public void setExtra(String extra) { this.extra = extra; }

}
