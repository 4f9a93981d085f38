/*
 * A plain holder filled through setters after the no-argument constructor. uid is a Long, so it
 * stays null until set. Token expirations are kept as strings, exactly as given. Open ids are kept
 * per provider in a separate map.
 */
package com.galbetia.common;

/**
 * A user account as the account service answers it.
 */
public class ACAccount {
    private Long uid;
    private String token;
    private String tokenExpiration;
    private String email;
    private String phone;
    private String nickName;
    private String refreshToken;
    private String refreshTokenExpiration;

    public ACAccount() {
    }

    public Long getUid() { return uid; }
    public void setUid(Long uid) { this.uid = uid; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public String getTokenExpiration() { return tokenExpiration; }
    public void setTokenExpiration(String tokenExpiration) { this.tokenExpiration = tokenExpiration; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getRefreshToken() { return refreshToken; }
    public void setRefreshToken(String refreshToken) { this.refreshToken = refreshToken; }
    public String getRefreshTokenExpiration() { return refreshTokenExpiration; }
    public void setRefreshTokenExpiration(String refreshTokenExpiration) { this.refreshTokenExpiration = refreshTokenExpiration; }

    /**
     * Keyed by provider: setting a provider again replaces its id, and getOpenId returns null for
     * a provider never set.
     */
    private java.util.Map<String, String> openIds = new java.util.HashMap<String, String>();

    public void setOpenId(String provider, String openId) { openIds.put(provider, openId); }
    public String getOpenId(String provider) { return openIds.get(provider); }
}
