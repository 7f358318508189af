/*
 * Maps a key to a bucket by taking SHA-1 of the salt bytes followed by the key bytes, then
 * reducing the whole digest modulo the bucket count. The salt is hashed once in the constructor,
 * and each call works on a clone of that salt-primed digest.
 */
package com.weltetor.apollo.engine.common.hash;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Implement the master logic, which is to convert a string into the group which
 * it belongs to.
 */
public class DefaultSaltedHash implements SaltedHash {

    private MessageDigest md;

    public DefaultSaltedHash(String salt) {
        if (salt == null)
            throw new IllegalArgumentException("salt cannot be null");

        try {
            md = MessageDigest.getInstance("SHA-1");
            md.update(salt.getBytes("UTF8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("SHA-1 not supported by JVM", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("couldn't encode salt as UTF8", e);
        }
    }

    @Override
    public int getGroup(String key, int bucketSize) {
        byte[] sha1hash;

        try {
            // Cloning keeps md holding only the salt, because calling digest() would reset it.
            MessageDigest messageDigest = (MessageDigest)md.clone();
            sha1hash = messageDigest.digest(key.getBytes("UTF8"));
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException("couldn't clone MessageDigest object", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("couldn't encode member_id as UTF8", e);
        }

        // Signum 1 reads the digest as unsigned, so the result lies in 0 to bucketSize - 1; a
        // bucketSize of zero or less makes mod throw ArithmeticException.
        BigInteger bi = new BigInteger(1, sha1hash);
        return bi.mod(BigInteger.valueOf(bucketSize)).intValue();
    }

}
