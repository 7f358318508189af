/*
 * Fixed Group of 1024 buckets that assigns a uuid to a bucket by salted SHA-1 hashing and formats
 * bucket numbers into group IDs. The uuid-based ID methods hash first and then delegate to the
 * bucket-number forms, and the all-ID methods call those forms for each bucket from 0 upward.
 */
package com.weltetor.apollo.ks.common.group;

import com.weltetor.apollo.ks.common.Group;

import java.util.ArrayList;
import java.util.List;

public final class UnmodifiableBucketGroup implements Group {

    private final static int BUCKET_SIZE = 1024;
    /**
     * In the versioned ID only the prefix and bucket sit inside the braces, so under Redis-style
     * hash tags every version of a bucket hashes to the same slot.
     */
    private final static String HASH_SLOT_BEGIN = "{";
    private final static String HASH_SLOT_END = "}";


    /**
     * Not serialized; readResolve rebuilds the instance, which restores it.
     */
    private final transient SaltedHash hash;
    private final int size;

    public UnmodifiableBucketGroup() {
        this.size = BUCKET_SIZE;
        this.hash = SaltedHash.create("apollo-ks");
    }

    /**
     * The salt and size are fixed, so a deserialized group is a new one, with its hash.
     */
    private Object readResolve() {
        return new UnmodifiableBucketGroup();
    }

    @Override
    public int size() {
        return size;
    }

    @Override
    public int doGroup(String uuid) {
        return hash.getGroup(uuid, size);
    }

    @Override
    public String getGroupID(String groupIDPrefix, String uuid, long version) {
        return getGroupID(groupIDPrefix, doGroup(uuid), version);
    }

    @Override
    public String getGroupID(String groupIDPrefix, String uuid) {
        return getGroupID(groupIDPrefix, doGroup(uuid));
    }

    @Override
    public List<String> getAllGroupID(String groupIDPrefix, long version) {
        List<String> groupIDs = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            groupIDs.add(getGroupID(groupIDPrefix, i, version));
        }

        return groupIDs;
    }

    @Override
    public List<String> getAllGroupID(String groupIDPrefix) {
        List<String> groupIDs = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            groupIDs.add(getGroupID(groupIDPrefix, i));
        }

        return groupIDs;
    }

    @Override
    public String getGroupID(String groupIDPrefix, int bucket) {
        // Bucket 7 under prefix p gives p_0007; %04d pads to four digits, enough for buckets up to
        // 1023.
        return String.format("%s_%04d", groupIDPrefix, bucket);
    }

    @Override
    public String getGroupID(String groupIDPrefix, int bucket, long version) {
        // Bucket 7 with version 3 gives {p_0007}3.
        return HASH_SLOT_BEGIN + String.format("%s_%04d", groupIDPrefix, bucket) +
                HASH_SLOT_END +
                version;
    }
}
