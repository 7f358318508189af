/*
 * Checks CommonUtils' local IP lookup and its two formatting modes.
 */
package com.didichuxing.dps.common.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CommonUtilsTest extends TestUtils {

    @Test
    public void testGetLocalhostIp() throws Exception {
        String ip = CommonUtils.getLocalHostIp();
        // The check passed to test is only that some IP string came back.
        test(ip, ip != null);
    }

    @Test
    public void testFormatString() throws Exception {
        assertEquals("a=1||b=x", CommonUtils.formatString("a={}||b={}", 1, "x"));
        // Without "{}" the format is a String.format pattern, as Logs' positional LOG_FORMAT.
        assertEquals("b||a", CommonUtils.formatString("%2$s||%1$s", "a", "b"));
        // With no arguments the text comes back unchanged, even with a trailing percent sign.
        assertEquals("100%", CommonUtils.formatString("100%"));
    }

}
