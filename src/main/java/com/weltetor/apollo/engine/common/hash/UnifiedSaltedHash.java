/*
 * Buckets a key by SHA-1 hashing the key text followed by the salt text, then reducing only the
 * last four digest bytes modulo the bucket count. Each call uses a fresh clone of the base digest.
 */
package com.weltetor.apollo.engine.common.hash;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class UnifiedSaltedHash implements SaltedHash {

    private String salt;
    private MessageDigest md;

    public UnifiedSaltedHash(String salt) {
        this.salt = salt;
        try {
            this.md = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("SHA-1 not supported by JVM", e);
        }
    }

    @Override
    public int getGroup(String key, int bucketSize) {

        // A null salt is appended as the text "null" by string concatenation.
        String value = key + salt;
        byte[] hashValue;

        try {
            MessageDigest messageDigest = (MessageDigest) md.clone();
            messageDigest.update(value.getBytes("UTF-8"));
            hashValue = messageDigest.digest();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException("couldn't clone MessageDigest object", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("couldn't encode member_id as UTF8", e);
        }

        // The last four of the 20 digest bytes become an unsigned 32-bit value; for example, bytes
        // 00 00 01 2C give 300, which with bucketSize 100 yields 0.
        byte[] bytes = Arrays.copyOfRange(hashValue, hashValue.length - 4, hashValue.length);

        BigInteger bi = new BigInteger(1, bytes);
        return bi.mod(BigInteger.valueOf(bucketSize)).intValue();
    }
}
