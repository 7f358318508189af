/*
 * Tests NotifyHelper against an HTTP stub started once per class, which records each request it
 * receives as a map with path, query and body. Before each test the recorded requests are cleared
 * and a TestNotifyContext is installed as the default. After each test Traces is reset, so levels
 * and trace ids do not leak into the next one. The tests expect the following routing: the level
 * robot and the default robot are both posted, mail goes out only when no robot post succeeds, and
 * log-only contexts send nothing. Assertions poll the stub because requests are expected to arrive
 * after the call returns.
 */
package com.didichuxing.dps.common.notify;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.didichuxing.dps.common.notify.NotifyHelper.NotifyContextBuilder;
import com.didichuxing.dps.common.notify.support.CustomLevelContextBuilder;
import com.didichuxing.dps.common.support.context.RequestLevelEnum;
import com.didichuxing.dps.common.support.trace.RequestHolder;
import com.didichuxing.dps.common.support.trace.Traces;
import com.didichuxing.dps.common.utils.TestUtils;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import stubs.HttpStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Runs against the HTTP stand-in, which plays the DingTalk robots and the Feige service: the
 * settings notify.feige.url and notify.dingding.hook point the test context at it.
 */
public class NotifyHelperTest extends TestUtils {

    private static HttpStandIn standIn;
    private static String      standInUrl;

    @BeforeClass
    public static void startStandIn() throws Exception {
        standIn = HttpStandIn.start(0, Paths.get("stubs/http"));
        standInUrl = standIn.url();
        System.setProperty("notify.feige.url", standInUrl);
        // These properties must be set before any TestNotifyContext is built, because its
        // constructor reads them.
        System.setProperty("notify.dingding.hook", standInUrl + "/robot/send?access_token=YOUR_ACCESS_TOKEN");
    }

    @AfterClass
    public static void stopStandIn() {
        standIn.stop();
    }

    @After
    public void resetTrace() {
        Traces.reset();
    }

    @Before
    public void setUp() throws Exception {
        // Clearing first keeps each test's request count independent of earlier tests.
        standIn.clear();
        NotifyHelper.setDefaultContext(new TestNotifyContext());
    }

    /**
     * 钉钉消息推送测试
     */
    @Test
    public void testDingding() throws Exception {
        // Nothing is asserted. The test passes unless sending throws, and the sleep only leaves
        // time for the send.
        NotifyHelper.withDefault().sendDingdingMessage("前方高能，休息一下");
        sleep(3, TimeUnit.SECONDS);
    }

    /**
     * 测试按设置等级推送给对应的联系人
     */
    @Test
    public void testLevelMessage() throws Exception {
        RequestHolder.setLevel(RequestLevelEnum.P0);
        NotifyHelper.withDefault().sendDingdingMessage("不好，狼来了。。");
        sleep(3, TimeUnit.SECONDS);
    }

    @Test
    public void testMail() throws Exception {
        NotifyHelper.withDefault().sendMailMessage("前方高能，休息一下");
    }

    @Test
    public void testFeigeMail() throws Exception {
        NotifyHelper.feige().sendEmail("user1@company.example", "邮件告警", "前方高能，休息一下", null);
        NotifyHelper.feige().sendEmail("user1@global.example", "邮件告警", "前方高能，休息一下", null);
        // The last two calls pass bare names, one with a trailing separator and one with two
        // names. No result is checked.
        NotifyHelper.feige().sendEmail("user1;", "邮件告警", "前方高能，休息一下", null);
        NotifyHelper.feige().sendEmail("user1;user2", "邮件告警", "前方高能，休息一下", null);
    }

    @Test
    public void testErrorReachesDefaultRobot() throws Exception {
        // A trace id is set first so that the message text can be checked for it.
        Traces.setTraceId();
        NotifyHelper.create(NotifyContextBuilder.start().dingdingHook(robot("default")))
                .logAndSendErrorMessage(new IllegalStateException("db down"), "下单失败[{}]", 42);
        Map<String, String> post = awaitRequests(1).get(0);
        // The stub records the query string, so access_token=default identifies which robot
        // received the post.
        assertEquals("access_token=default", post.get("query"));
        JSONObject body = JSON.parseObject(post.get("body"));
        assertEquals("markdown", body.getString("msgtype"));
        String text = body.getJSONObject("markdown").getString("text");
        // This test sets no level, and the text is expected to show Default for it.
        test(text, text.contains("下单失败[42]") && text.contains("db down")
                && text.contains("> **TraceId**: " + Traces.getTraceId()) && text.contains("> **Level**: Default"));
    }

    @Test
    public void testLevelMessageReachesLevelRobot() throws Exception {
        RequestHolder.setLevel(RequestLevelEnum.P0);
        NotifyHelper.create(levelContext(robot("p0"))).sendMessage("P0接口超时");
        // Two posts are expected in order: the P0 level robot first, then the default robot.
        List<Map<String, String>> posts = awaitRequests(2);
        assertEquals("access_token=p0", posts.get(0).get("query"));
        assertEquals("access_token=default", posts.get(1).get("query"));
        test(posts.get(0).get("body"), posts.get(0).get("body").contains("> **Level**: P0"));
    }

    @Test
    public void testMailWhenNoRobot() throws Exception {
        // With no hook configured, the message is expected to go to the mail endpoint. The bare
        // receiver name is expected back in toUsers as a full mail address.
        NotifyHelper.create(NotifyContextBuilder.start().mailTitle("告警").mailReceivers("alice")
                .feigeServiceInfo(standInUrl, "token")).sendMessage("日报生成完成");
        Map<String, String> post = awaitRequests(1).get(0);
        assertEquals("/feige/sendMail", post.get("path"));
        JSONObject body = JSON.parseObject(post.get("body"));
        assertEquals("alice@corp.example", body.getString("toUsers"));
        assertEquals("告警", body.getString("title"));
    }

    @Test
    public void testNoMailWhenDefaultRobotSends() throws Exception {
        NotifyHelper.create(NotifyContextBuilder.start().dingdingHook(robot("default")).mailTitle("告警")
                .mailReceivers("alice").feigeServiceInfo(standInUrl, "token")).sendMessage("日报生成完成");
        // After the single robot post, the extra wait gives any mail request time to arrive. A
        // count of exactly one then shows that none was sent.
        awaitRequests(1);
        sleep(500, TimeUnit.MILLISECONDS);
        assertEquals(1, standIn.requests().size());
    }

    /**
     * The level robot fails (the stand-in has no answer for its path) and there is no default
     * robot, so the message goes to mail.
     */
    @Test
    public void testMailWhenLevelRobotFails() throws Exception {
        RequestHolder.setLevel(RequestLevelEnum.P0);
        AbstractNotifyContext context = levelContext(standInUrl + "/robot/gone?access_token=p0");
        // Clearing the default hook leaves the failing level robot as the only robot. The second
        // recorded request must therefore be the mail.
        context.setDingdingHook(null);
        context.setFeigeServiceUrl(standInUrl);
        context.setDefaultMailReceivers(Collections.singletonList("alice"));
        context.setDefaultMailTitle("告警");
        NotifyHelper.create(context).sendMessage("P0接口超时");
        assertEquals("/feige/sendMail", awaitRequests(2).get(1).get("path"));
    }

    @Test
    public void testLogOnlySendsNothing() throws Exception {
        AbstractNotifyContext context = levelContext(robot("p0"));
        // With logOnly set, neither the level robot nor the default robot may receive anything.
        context.setLogOnly(true);
        NotifyHelper.create(context).logAndSendErrorMessage(new IllegalStateException("db down"), "下单失败");
        sleep(1, TimeUnit.SECONDS);
        assertTrue(standIn.requests().isEmpty());
    }

    private static String robot(String token) {
        return standInUrl + "/robot/send?access_token=" + token;
    }

    /**
     * An anonymous subclass is used because AbstractNotifyContext is abstract. Every context built
     * here posts to the default robot, and to levelHook for P0.
     */
    private static AbstractNotifyContext levelContext(String levelHook) {
        AbstractNotifyContext context = new AbstractNotifyContext() {
        };
        context.setDingdingHook(robot("default"));
        context.addLevelCustomContext(RequestLevelEnum.P0, CustomLevelContextBuilder.start().dingdingHook(levelHook).build());
        return context;
    }

    /**
     * Polls up to 50 times at 100 ms each, about 5 s, until count requests arrive. It then asserts
     * the exact count, so extra requests fail the test too, and the request list serves as the
     * failure message.
     */
    private static List<Map<String, String>> awaitRequests(int count) {
        for (int i = 0; i < 50 && standIn.requests().size() < count; i++) {
            sleep(100, TimeUnit.MILLISECONDS);
        }
        List<Map<String, String>> requests = standIn.requests();
        assertEquals(String.valueOf(requests), count, requests.size());
        return requests;
    }

    /**
     * Any exception, including an interruption, is swallowed, so an interrupted sleep just
     * shortens the wait.
     */
    private static void sleep(long duration, TimeUnit timeUnit) {
        try {
            Thread.sleep(timeUnit.toMillis(duration));
        } catch (Exception e) {

        }
    }

    /**
     * Default context installed in setUp. It takes the stub's URLs from the system properties set
     * in startStandIn, falls back to fixed values when they are absent, and routes P0 to the
     * configured hook.
     */
    public static class TestNotifyContext extends AbstractNotifyContext {

        public TestNotifyContext() {
            // The singleton list is copied into an ArrayList so the stored receiver list can be
            // changed later.
            setDefaultMailReceivers(new ArrayList<>(Collections.singletonList("user1")));
            setDingdingChatId("YOUR_DINGDING_CHAT_ID");
            setDefaultMailTitle("Notify组件测试");
            setFeigeServiceUrl(System.getProperty("notify.feige.url", "http://feige.example/prod_feige_service"));
            setFeigeToken("YOUR_FEIGE_TOKEN");
            addLevelCustomContext(RequestLevelEnum.P0, CustomLevelContextBuilder
                    .start()
                    .dingdingHook(System.getProperty("notify.dingding.hook",
                            "https://oapi.dingtalk.com/robot/send?access_token=YOUR_ACCESS_TOKEN"))
                    .build());
        }

    }

}
