/*
 * Produces an ACSignature for a request. The short genSignature draws 8 random bytes as the nonce,
 * takes the current time in seconds, and passes both to the full genSignature. That method joins
 * the fields into one string and computes HMAC-SHA256 over its UTF-8 bytes, keyed by the secret
 * key. It then hex-encodes the digest and returns it together with the timestamp, timeout and
 * nonce used.
 */
package com.galbetia.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs a request with HMAC-SHA256 over timeout, timestamp, nonce, developer id, domains and
 * message name, keyed by the developer's secret key.
 */
public class ACSigner {
    private static final SecureRandom random = new SecureRandom();
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static ACSignature genSignature(long developerId, String majorDomain, String subDomain,
                                           String msgName, String secretKey, long timeout) {
        byte[] bytes = new byte[8];
        random.nextBytes(bytes);
        // The nonce is the hex form of 8 bytes, so it is always 16 lowercase hex characters.
        return genSignature(developerId, majorDomain, subDomain, msgName, secretKey,
                System.currentTimeMillis() / 1000, timeout, hex(bytes));
    }

    public static ACSignature genSignature(long developerId, String majorDomain, String subDomain,
                                           String msgName, String secretKey, long timestamp,
                                           long timeout, String nonce) {
        // The fields are joined with no separators, so their order decides the signature. A null
        // subDomain adds nothing, while a null majorDomain or msgName is appended as the text
        // "null" by Java string concatenation.
        String text = String.valueOf(timeout) + timestamp + nonce + developerId + majorDomain
                + (subDomain == null ? "" : subDomain) + msgName;
        String signature;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            signature = hex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            // The checked exception is rethrown unchecked, so callers of genSignature need no
            // catch.
            throw new IllegalStateException(e);
        }
        return new ACSignature(timestamp, timeout, nonce, signature);
    }

    private static String hex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // High nibble first. The mask after the shift drops the sign bits that >> copies for
            // negative bytes: byte 0xAB (-85) gives index 10 and then 11, which is "ab".
            out[2 * i] = HEX[(bytes[i] >> 4) & 0xf];
            out[2 * i + 1] = HEX[bytes[i] & 0xf];
        }
        return new String(out);
    }
}
