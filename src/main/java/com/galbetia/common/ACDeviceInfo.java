/*
 * Mutable bean with a no-argument constructor: every field starts as null, or as 0 for status, and
 * is filled one setter at a time. No method checks or converts any value.
 */
package com.galbetia.common;

/**
 * A device as the warehouse service records it.
 */
public class ACDeviceInfo {
    /**
     * The domain ids are held as strings next to the subdomain name, and there is no major domain
     * name field here.
     */
    private String majorDomainId;
    private String subDomainId;
    private String subDomainName;
    private String physicalId;
    private String type;
    /**
     * This field name starts with capitals, so its accessors are getIPAddress and setIPAddress;
     * anything that matches field names to accessor names must expect this form.
     */
    private String IPAddress;
    private String macAddress;
    /**
     * Device and module versions are two separate strings, not compared here.
     */
    private String devVersion;
    private String modVersion;
    /**
     * The activation and last-online times are kept as text and are not parsed here.
     */
    private String activeTime;
    private String lastOnlineTime;
    /**
     * The location is split into four strings, from country down to street, and each one stays
     * null until set.
     */
    private String country;
    private String province;
    private String city;
    private String street;
    /**
     * Status is a plain int that stays 0 when never set, and no meaning for its values is given
     * here.
     */
    private int status;

    public ACDeviceInfo() {
    }

    public String getMajorDomainId() { return majorDomainId; }
    public void setMajorDomainId(String majorDomainId) { this.majorDomainId = majorDomainId; }
    public String getSubDomainId() { return subDomainId; }
    public void setSubDomainId(String subDomainId) { this.subDomainId = subDomainId; }
    public String getSubDomainName() { return subDomainName; }
    public void setSubDomainName(String subDomainName) { this.subDomainName = subDomainName; }
    public String getPhysicalId() { return physicalId; }
    public void setPhysicalId(String physicalId) { this.physicalId = physicalId; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getIPAddress() { return IPAddress; }
    public void setIPAddress(String IPAddress) { this.IPAddress = IPAddress; }
    public String getMacAddress() { return macAddress; }
    public void setMacAddress(String macAddress) { this.macAddress = macAddress; }
    public String getDevVersion() { return devVersion; }
    public void setDevVersion(String devVersion) { this.devVersion = devVersion; }
    public String getModVersion() { return modVersion; }
    public void setModVersion(String modVersion) { this.modVersion = modVersion; }
    public String getActiveTime() { return activeTime; }
    public void setActiveTime(String activeTime) { this.activeTime = activeTime; }
    public String getLastOnlineTime() { return lastOnlineTime; }
    public void setLastOnlineTime(String lastOnlineTime) { this.lastOnlineTime = lastOnlineTime; }
    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }
    public String getProvince() { return province; }
    public void setProvince(String province) { this.province = province; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getStreet() { return street; }
    public void setStreet(String street) { this.street = street; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }

}
