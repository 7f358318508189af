/*
 * Encrypts and decrypts text with AES, deriving the key from a seed string on every call so that
 * the same seed gives the same key each time. encryptWithAes encodes the text as UTF-8, encrypts
 * it and returns Base64, and decryptWithAes undoes both steps. Both methods use the JDK's default
 * AES transformation.
 */
package com.didichuxing.dps.monitor.service.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * AES加解密，密钥由种子生成：同一种子总是得到同一密钥
 */
public class EncryptUtils {

    private static final String AES = "AES";

    /**
     * 加密，返回base64密文
     */
    public static String encryptWithAes(String content, String keySeed) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(AES);
        cipher.init(Cipher.ENCRYPT_MODE, aesKey(keySeed));
        return Base64.encodeBase64String(cipher.doFinal(content.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * 解密base64密文
     */
    public static String decryptWithAes(String encrypted, String keySeed) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(AES);
        cipher.init(Cipher.DECRYPT_MODE, aesKey(keySeed));
        // The Base64 text is decoded before decryption, and the plain bytes are read back as UTF-8
        // to match encryptWithAes.
        return new String(cipher.doFinal(Base64.decodeBase64(encrypted)), StandardCharsets.UTF_8);
    }

    private static SecretKeySpec aesKey(String keySeed) throws GeneralSecurityException {
        // SHA1PRNG seeded before first use yields the same bytes for the same seed
        SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
        random.setSeed(keySeed.getBytes(StandardCharsets.UTF_8));
        KeyGenerator generator = KeyGenerator.getInstance(AES);
        // 128 is the key length in bits, and the seeded generator is the only source of
        // randomness, so the key bytes depend on nothing but the seed.
        generator.init(128, random);
        return new SecretKeySpec(generator.generateKey().getEncoded(), AES);
    }
}
