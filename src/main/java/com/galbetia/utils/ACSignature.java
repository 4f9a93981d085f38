package com.galbetia.utils;

/**
 * The values a signed request carries: timestamp (seconds), timeout, nonce and the signature.
 */
public class ACSignature {
    private long timestamp;
    private long timeout;
    private String nonce;
    private String signature;

    public ACSignature(long timestamp, long timeout, String nonce, String signature) {
        this.timestamp = timestamp;
        this.timeout = timeout;
        this.nonce = nonce;
        this.signature = signature;
    }

    public long getTimestamp() { return timestamp; }
    public long getTimeout() { return timeout; }
    public String getNonce() { return nonce; }
    public String getSignature() { return signature; }
}
