package com.didichuxing.dps.common.notify;

import com.didichuxing.dps.common.notify.support.CustomLevelContextBuilder;
import com.didichuxing.dps.common.support.context.RequestLevelEnum;
import com.didichuxing.dps.common.support.trace.RequestHolder;
import com.didichuxing.dps.common.utils.TestUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;

public class NotifyHelperTest extends TestUtils {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each send reads this test context's receivers, chat id,
        // service url and tokens instead of any default set earlier.
        NotifyHelper.setDefaultContext(new TestNotifyContext());
    }

    /**
     * 钉钉消息推送测试
     */
    @Test
    public void testDingding() throws Exception {
        NotifyHelper.withDefault().sendDingdingMessage("前方高能，休息一下");
        // Waits three seconds before the test returns; a send still running on another thread gets
        // that long to finish.
        sleep(3, TimeUnit.SECONDS);
    }

    /**
     * 测试按设置等级推送给对应的联系人
     */
    @Test
    public void testLevelMessage() throws Exception {
        // Marks the current request as P0 so the send can pick up the P0 entry registered in
        // TestNotifyContext.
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
        // Covers several receiver forms: two full addresses, a bare name with a trailing ';', and
        // two names joined by ';'.
        NotifyHelper.feige().sendEmail("user1@company.example", "邮件告警", "前方高能，休息一下", null);
        NotifyHelper.feige().sendEmail("user1@global.example", "邮件告警", "前方高能，休息一下", null);
        NotifyHelper.feige().sendEmail("user1;", "邮件告警", "前方高能，休息一下", null);
        NotifyHelper.feige().sendEmail("user1;user2", "邮件告警", "前方高能，休息一下", null);
    }

    /**
     * Interrupts and any other exception are swallowed, so the wait may end early without failing
     * the test.
     */
    private static void sleep(long duration, TimeUnit timeUnit) {
        try {
            Thread.sleep(timeUnit.toMillis(duration));
        } catch (Exception e) {

        }
    }

    public static class TestNotifyContext extends AbstractNotifyContext {

        public TestNotifyContext() {
            setDefaultMailReceivers(new ArrayList<>(Collections.singletonList("user1")));
            setDingdingChatId("YOUR_DINGDING_CHAT_ID");
            setDefaultMailTitle("Notify组件测试");
            setFeigeServiceUrl("http://feige.example/prod_feige_service");
            setFeigeToken("YOUR_FEIGE_TOKEN");
            // Only P0 gets a custom context, and it sets a hook but no chat id.
            addLevelCustomContext(RequestLevelEnum.P0, CustomLevelContextBuilder
                    .start()
                    .dingdingHook("https://oapi.dingtalk.com/robot/send?access_token=YOUR_ACCESS_TOKEN")
                    .build());
        }

    }

}
