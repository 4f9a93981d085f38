/*
 * Plain mutable holder of context values: each constructor fills at most the two domain names and
 * the user id, and every other field stays null until its setter runs. No setter checks a value or
 * links one field to another, so callers choose which values to fill. toString shows five fields
 * only, leaving the access, signing, device and client values out of the text.
 */
package com.galbetia.common;

/**
 * Who and where a message comes from: domains, user, developer, trace and signing values, carried
 * as X-Zc-* headers.
 */
public class ACContext {
    private String majorDomainName;
    private String subDomainName;
    /**
     * The name and the id of each domain are separate fields, and no code here keeps a name and
     * its id matched.
     */
    private String majorDomainId;
    private String subDomainId;
    /**
     * Boxed, so an unset user or developer id stays null rather than zero; unboxing a null from
     * the getter into a long throws.
     */
    private Long userId;
    private Long developerId;
    private String traceId;
    /**
     * The trace start time, timestamp and timeout are kept as text, and nothing here parses or
     * checks them.
     */
    private String traceStartTime;
    private String accessKey;
    private String accessMode;
    private String oAuthToken;
    private String timestamp;
    private String timeout;
    private String nonce;
    private String signature;
    /**
     * Boxed, so null means no method version was set.
     */
    private Integer methodVersion;
    private String os;
    private String phoneId;
    private String opType;
    private String clientAddr;

    public ACContext() {
    }

    public ACContext(String majorDomainName) {
        this.majorDomainName = majorDomainName;
    }

    public ACContext(String majorDomainName, String subDomainName) {
        this.majorDomainName = majorDomainName;
        this.subDomainName = subDomainName;
    }

    /**
     * Delegates to the two-name constructor first, so both domain names are set before the user
     * id.
     */
    public ACContext(String majorDomainName, String subDomainName, Long userId) {
        this(majorDomainName, subDomainName);
        this.userId = userId;
    }

    public String getMajorDomainName() { return majorDomainName; }
    public void setMajorDomainName(String majorDomainName) { this.majorDomainName = majorDomainName; }
    public String getSubDomainName() { return subDomainName; }
    public void setSubDomainName(String subDomainName) { this.subDomainName = subDomainName; }
    public String getMajorDomainId() { return majorDomainId; }
    public void setMajorDomainId(String majorDomainId) { this.majorDomainId = majorDomainId; }
    public String getSubDomainId() { return subDomainId; }
    public void setSubDomainId(String subDomainId) { this.subDomainId = subDomainId; }
    public Long getUserId() { return userId; }
    public void setUserId(Long userId) { this.userId = userId; }
    public Long getDeveloperId() { return developerId; }
    public void setDeveloperId(Long developerId) { this.developerId = developerId; }
    public String getTraceId() { return traceId; }
    public void setTraceId(String traceId) { this.traceId = traceId; }
    public String getTraceStartTime() { return traceStartTime; }
    public void setTraceStartTime(String traceStartTime) { this.traceStartTime = traceStartTime; }
    public String getAccessKey() { return accessKey; }
    public void setAccessKey(String accessKey) { this.accessKey = accessKey; }
    public String getAccessMode() { return accessMode; }
    public void setAccessMode(String accessMode) { this.accessMode = accessMode; }
    public String getOAuthToken() { return oAuthToken; }
    public void setOAuthToken(String oAuthToken) { this.oAuthToken = oAuthToken; }
    public String getTimestamp() { return timestamp; }
    public void setTimestamp(String timestamp) { this.timestamp = timestamp; }
    public String getTimeout() { return timeout; }
    public void setTimeout(String timeout) { this.timeout = timeout; }
    public String getNonce() { return nonce; }
    public void setNonce(String nonce) { this.nonce = nonce; }
    public String getSignature() { return signature; }
    public void setSignature(String signature) { this.signature = signature; }
    public Integer getMethodVersion() { return methodVersion; }
    public void setMethodVersion(Integer methodVersion) { this.methodVersion = methodVersion; }
    public String getOs() { return os; }
    public void setOs(String os) { this.os = os; }
    public String getPhoneId() { return phoneId; }
    public void setPhoneId(String phoneId) { this.phoneId = phoneId; }
    public String getOpType() { return opType; }
    public void setOpType(String opType) { this.opType = opType; }
    public String getClientAddr() { return clientAddr; }
    public void setClientAddr(String clientAddr) { this.clientAddr = clientAddr; }

    @Override
    public String toString() {
        // Null fields print as the word null, so new ACContext("a") gives majorDomain[a]
        // subDomain[null] userId[null] developerId[null] traceId[null].
        return "majorDomain[" + majorDomainName + "] subDomain[" + subDomainName + "] userId[" + userId +
                "] developerId[" + developerId + "] traceId[" + traceId + "]";
    }
}
