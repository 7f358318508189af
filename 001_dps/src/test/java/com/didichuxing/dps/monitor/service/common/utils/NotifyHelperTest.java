package com.didichuxing.dps.monitor.service.common.utils;

import com.didichuxing.dps.common.utils.TestUtils;
import com.didichuxing.dps.monitor.service.remote.apollo.AdminApolloConfig;

import org.junit.Test;

public class NotifyHelperTest extends TestUtils {

    @Test
    public void testAdminNotify() throws Exception {
        // AdminApolloConfig serves as the NotifyContext; the call takes the full send path unless
        // notify_error_log_only is set.
        NotifyHelper notifyHelper = new NotifyHelper(new AdminApolloConfig());
        notifyHelper.error("测试，别鸡冻");
    }

}
