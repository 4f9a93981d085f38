/*
 * Bean built empty and filled by setters: the ids and userType stay 0 and the strings stay null
 * until set.
 */
package com.galbetia.common;

/**
 * A user bound to a device.
 */
public class ACDeviceUser {
    private long userId;
    private long deviceId;
    /**
     * Phone, email and nickname are separate strings, and none of them is required or checked
     * here.
     */
    private String phone;
    private String email;
    private String nickName;
    /**
     * userType is a bare int, and no values are defined for it here.
     */
    private int userType;

    public ACDeviceUser() {
    }

    public long getUserId() { return userId; }
    public void setUserId(long userId) { this.userId = userId; }
    public long getDeviceId() { return deviceId; }
    public void setDeviceId(long deviceId) { this.deviceId = deviceId; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public int getUserType() { return userType; }
    public void setUserType(int userType) { this.userType = userType; }

}
