package com.didichuxing.dps.monitor.service.common.utils;

import com.didichuxing.dps.common.utils.TestUtils;
import com.didichuxing.dps.monitor.service.common.utils.NotifyHelper.NotifyContextBuilder;
import com.didichuxing.dps.monitor.service.remote.apollo.AdminApolloConfig;
import com.didichuxing.dps.monitor.service.remote.apollo.DpsMonitorCommonConfig;

import java.nio.file.Paths;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import stubs.HttpStandIn;

/**
 * Runs against the HTTP stand-in, which plays the DingTalk robot and the Feige service.
 */
public class NotifyHelperTest extends TestUtils {

    private static HttpStandIn standIn;
    private static String      standInUrl;

    private boolean logOnly;
    private String  hook;
    private String  feigeUrl;

    @BeforeClass
    public static void startStandIn() throws Exception {
        standIn = HttpStandIn.start(0, Paths.get("stubs/http"));
        standInUrl = standIn.url();
    }

    @AfterClass
    public static void stopStandIn() {
        standIn.stop();
    }

    /**
     * The config values are static: a monitor context in this JVM holds its Apollo values there,
     * so they are put back after each test.
     */
    @Before
    public void pointAtStandIn() {
        logOnly = AdminApolloConfig.notify_error_log_only;
        hook = AdminApolloConfig.dingding_hook;
        feigeUrl = DpsMonitorCommonConfig.feige_service_url;
        AdminApolloConfig.notify_error_log_only = false;
        AdminApolloConfig.dingding_hook = standInUrl + "/robot/send?access_token=dps-monitor-admin";
        DpsMonitorCommonConfig.feige_service_url = standInUrl;
        standIn.clear();
    }

    @After
    public void restore() {
        AdminApolloConfig.notify_error_log_only = logOnly;
        AdminApolloConfig.dingding_hook = hook;
        DpsMonitorCommonConfig.feige_service_url = feigeUrl;
    }

    @Test
    public void testAdminNotify() throws Exception {
        // AdminApolloConfig serves as the NotifyContext; the call takes the full send path unless
        // notify_error_log_only is set.
        NotifyHelper notifyHelper = new NotifyHelper(new AdminApolloConfig());
        notifyHelper.error("测试，别鸡冻");
        test(standIn.requests(), "/robot/send".equals(standIn.requests().get(0).get("path")));
    }

    /**
     * Without a webhook a chat id goes to Feige's DingTalk group; with neither, mail goes out.
     */
    @Test
    public void testFeigeFallbacks() throws Exception {
        NotifyHelper.create(NotifyContextBuilder.start().dingdingChatId("chat-1")).error("group");
        NotifyHelper.create(NotifyContextBuilder.start().mailReceivers("dps-admin")).error("mail");
        test(standIn.requests(), standIn.requests().stream().map(r -> r.get("path")).collect(Collectors.toList())
                .equals(Arrays.asList("/feige/sendDingGroup", "/feige/sendMail")));
    }

}
