/*
 * Keeps a group's members in a hash set and answers membership checks from it. For an encrypted
 * group, contains hashes the queried id with encryptUser before the lookup; otherwise ids are
 * compared as given. create fills the set, since the constructor leaves it empty.
 */
package com.weltetor.apollo.engine.model.meta.usergroup;

import com.weltetor.apollo.engine.model.meta.UserGroup;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

public class InMemoryUserGroup extends UserGroup {

    public static final String TYPE = "IN_MEMORY_USER_GROUP";
    /**
     * Duplicate input values collapse, so size counts distinct entries.
     */
    private final HashSet<String> values = new HashSet<>();
    /**
     * Prototype SHA-1 digest, created only for encrypted groups and null otherwise; encryptUser
     * clones it on each call, so the shared instance is never updated.
     */
    private MessageDigest md;

    public InMemoryUserGroup(String id, long lastModifyTime, boolean isEncrypted) {
        super(id, InMemoryUserGroup.TYPE, lastModifyTime, isEncrypted);
        if (isEncrypted) {
            try {
                md = MessageDigest.getInstance("SHA-1");
            } catch (NoSuchAlgorithmException e) {
                throw new RuntimeException("SHA-1 not supported by JVM", e);
            }
        }
    }

    public static InMemoryUserGroup create(String id, long lastModifyTime, List<String> data, boolean isEncrypted) {
        InMemoryUserGroup inMemoryUserGroup = new InMemoryUserGroup(id, lastModifyTime, isEncrypted);
        // Values are added verbatim; for an encrypted group they must already be in encryptUser's
        // form, or contains never finds them.
        inMemoryUserGroup.values.addAll(data);
        return inMemoryUserGroup;
    }

    public int size() {
        return values.size();
    }

    public boolean contains(String userId) {
        if (!isEncrypted) {
            return values.contains(userId);
        }
        return values.contains(encryptUser(userId));
    }

    // Base64 of the last 9 bytes of SHA-1(userId + group id)
    private String encryptUser(String userId) {
        final String toEncrypt = userId + getId();
        try {
            // The clone gives each call its own digest state, so concurrent contains calls don't
            // mix their input.
            final MessageDigest messageDigest = (MessageDigest) md.clone();
            messageDigest.update(toEncrypt.getBytes("UTF-8"));
            final byte[] hashValue = messageDigest.digest();
            // A SHA-1 digest is 20 bytes, so bytes 11 through 19 are kept, and 9 bytes encode to
            // 12 Base64 characters with no padding.
            return Base64.encodeBase64String(
                    Arrays.copyOfRange(hashValue, hashValue.length - 9, hashValue.length));
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException("couldn't clone MessageDigest object", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("couldn't encode member_id as UTF8", e);
        }
    }

}
