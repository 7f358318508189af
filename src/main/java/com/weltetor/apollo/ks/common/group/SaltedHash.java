/*
 * Maps a string key to a bucket index: SHA-1 over the salt and then the key, reduced modulo the
 * bucket count. The salt is hashed once in the constructor, and each lookup works on a clone of
 * that primed digest.
 */
package com.weltetor.apollo.ks.common.group;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SaltedHash {

    private MessageDigest md;

    public SaltedHash(String salt) {
        if (salt == null) {
            throw new IllegalArgumentException("salt cannot be null");
        }
        try {
            md = MessageDigest.getInstance("SHA-1");
            md.update(salt.getBytes("UTF8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("SHA-1 not supported by JVM", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("couldn't encode salt as UTF8", e);
        }
    }

    public static SaltedHash create(String salt) {
        return new SaltedHash(salt);
    }

    public int getGroup(String key, int bucketSize) {
        byte[] sha1hash;
        try {
            // Cloning keeps md holding only the salt, because digest resets the object it runs on.
            MessageDigest saltedDigest = (MessageDigest) md.clone();
            sha1hash = saltedDigest.digest(key.getBytes("UTF8"));
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException("couldn't clone MessageDigest object",
                    e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("couldn't encode member_id as UTF8", e);
        }

        BigInteger bi = new BigInteger(1, sha1hash);
        // Reading the digest as unsigned keeps the result in 0..bucketSize-1; for example 1030 mod
        // 1024 gives 6. A bucketSize of zero or less throws ArithmeticException.
        return bi.mod(BigInteger.valueOf(bucketSize)).intValue();
    }
}
