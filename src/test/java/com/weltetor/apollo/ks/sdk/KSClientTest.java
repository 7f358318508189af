/*
 * Checks that KSClient.empty's batch lookup keeps the requested user as a key mapped to an empty
 * set, rather than dropping that user.
 */
package com.weltetor.apollo.ks.sdk;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class KSClientTest {

    @Test
    public void emptyClientKeepsEveryUserInBatchLookup() {
        Map<String, Set<String>> allowed = KSClient.empty.batchGetAllowedIds(
                Collections.singletonMap("1001", Collections.singletonMap("ks_vip_users", "1001")));
        assertEquals(Collections.singletonMap("1001", Collections.emptySet()), allowed);
    }
}
