/*
 * Splits users into 100 buckets through BucketRule, choosing how the salt is formed.
 */
package com.weltetor.apollo.engine.model.rules.atomics;

import com.weltetor.apollo.engine.common.hash.SaltedHash;
import com.weltetor.apollo.engine.common.hash.UnifiedSaltedHash;

public class HundredBucketRule extends BucketRule {

    public static final String EXP_BUCKET = "exp_bucket";
    private static final String MAGIC_SALT = "HUNDRED";
    private static final int BUCKET_SIZE = 100;

    public HundredBucketRule(String toggle) {
        // Prefixes the toggle with HUNDRED, so toggle "x" passes "HUNDREDx" up to BucketRule.
        super(MAGIC_SALT + toggle, BUCKET_SIZE);
    }

    public HundredBucketRule(SaltedHash saltedHash) {
        super(saltedHash, BUCKET_SIZE);
    }

    /**
     * With the unified flag, the hash is seeded with the toggle name plus "exp_bucket", for
     * example "xexp_bucket". Otherwise the HUNDRED-prefixed string constructor is used.
     */
    public static BucketRule create(String toggleName, boolean unifiedSaltedHash) {
        if (unifiedSaltedHash) {
            return new HundredBucketRule(new UnifiedSaltedHash(toggleName + EXP_BUCKET));
        }
        return new HundredBucketRule(toggleName);
    }

    @Override
    public String subject() {
        return EXP_BUCKET;
    }
}
