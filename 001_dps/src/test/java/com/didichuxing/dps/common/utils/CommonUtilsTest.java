package com.didichuxing.dps.common.utils;

import org.junit.Test;

public class CommonUtilsTest extends TestUtils {

    @Test
    public void testGetLolcalhostIp() throws Exception {
        String ip = CommonUtils.getLocalHostIp();
        // Only checks that some address is returned, not its format.
        test(ip, ip != null);
    }

}
