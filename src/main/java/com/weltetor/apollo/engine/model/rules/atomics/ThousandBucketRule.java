package com.weltetor.apollo.engine.model.rules.atomics;

import com.weltetor.apollo.engine.common.hash.DefaultSaltedHash;
import com.weltetor.apollo.engine.common.hash.SaltedHash;
import com.weltetor.apollo.engine.common.hash.UnifiedSaltedHash;

import org.apache.commons.lang.StringUtils;

/**
 * Splits users into 1000 buckets.
 */
public class ThousandBucketRule extends BucketRule {

    public static final String BUCKET = "bucket";
    private static final int BUCKET_SIZE = 1000;

    public ThousandBucketRule(String toggle) {
        super(toggle, BUCKET_SIZE);
    }

    public ThousandBucketRule(SaltedHash saltedHash) {
        super(saltedHash, BUCKET_SIZE);
    }

    /**
     * A non-blank toggleSalt wins even when unifiedSaltedHash is false. Next comes the unified hash
     * seeded with toggleName plus "bucket". Otherwise the default hash uses toggleName alone.
     */
    public static ThousandBucketRule create(String toggleName, String toggleSalt, boolean unifiedSaltedHash) {
        SaltedHash saltedHash;
        if (!StringUtils.isBlank(toggleSalt)) {
            saltedHash = new UnifiedSaltedHash(toggleSalt);
        } else if (unifiedSaltedHash) {
            saltedHash = new UnifiedSaltedHash(toggleName + BUCKET);
        } else {
            saltedHash = new DefaultSaltedHash(toggleName);
        }
        return new ThousandBucketRule(saltedHash);
    }

    @Override
    public String subject() {
        return BUCKET;
    }
}
