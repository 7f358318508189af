import com.didichuxing.dps.common.notify.AbstractNotifyContext;
import com.didichuxing.dps.common.notify.NotifyHelper;
import com.didichuxing.dps.common.notify.NotifyHelper.NotifyContextBuilder;
import com.didichuxing.dps.common.notify.support.CustomLevelContextBuilder;
import com.didichuxing.dps.common.support.context.RequestLevelEnum;
import com.didichuxing.dps.common.support.trace.RequestHolder;
import com.didichuxing.dps.common.support.trace.Traces;
import stubs.HttpStandIn;

import java.net.URL;
import java.nio.file.Paths;

/**
 * notify example, run by examples/notify/run.sh. The DingTalk robots and the Feige service are the HTTP stand-in,
 * started here on the port of notify.feige.url; notify.dingding.hook is the robots' webhook, whose access_token
 * names the robot. After each send it prints what the stand-in received.
 */
public class NotifyExample {

    public static void main(String[] args) throws Exception {
        String feigeUrl = System.getProperty("notify.feige.url");
        String hook = System.getProperty("notify.dingding.hook");
        HttpStandIn standIn = HttpStandIn.start(new URL(feigeUrl).getPort(), Paths.get("stubs/http"));
        Traces.setTraceId();
        System.out.println("trace id: " + Traces.getTraceId());

        // An error with its exception goes to the default robot, as markdown with the trace id and level.
        NotifyHelper.create(NotifyContextBuilder.start().dingdingHook(hook + "?access_token=default-robot"))
                .logAndSendErrorMessage(new IllegalStateException("stock service timeout"), "下单失败, orderId[{}]", 42);
        show(standIn, "error, default robot", 1);

        // A P0 request's message goes to the P0 robot, then to the default one.
        AbstractNotifyContext context = new AbstractNotifyContext() {
        };
        context.setDingdingHook(hook + "?access_token=default-robot");
        context.addLevelCustomContext(RequestLevelEnum.P0,
                CustomLevelContextBuilder.start().dingdingHook(hook + "?access_token=p0-robot").build());
        RequestHolder.setLevel(RequestLevelEnum.P0);
        NotifyHelper.create(context).sendMessage("P0接口超时");
        show(standIn, "P0 message, P0 robot and default robot", 2);
        RequestHolder.setLevel(RequestLevelEnum.Default);

        // With no robot set, the message goes by Feige mail to the receivers.
        NotifyHelper.create(NotifyContextBuilder.start().mailTitle("notify示例").mailReceivers("alice", "bob")
                .feigeServiceInfo(feigeUrl, "example-token")).sendMessage("日报已生成");
        show(standIn, "no robot, Feige mail", 1);

        // A log-only context logs the error and sends nothing.
        context.setLogOnly(true);
        NotifyHelper.create(context).logAndSendErrorMessage(new IllegalStateException("stock service timeout"), "下单失败");
        show(standIn, "log only, nothing sent", 0);

        standIn.stop();
        System.exit(0);
    }

    private static void show(HttpStandIn standIn, String what, int count) throws InterruptedException {
        // Sends run on the notify pool: wait for them, or a second when none is expected.
        Thread.sleep(count == 0 ? 1000 : 0);
        for (int i = 0; i < 50 && standIn.requests().size() < count; i++) {
            Thread.sleep(100);
        }
        System.out.println("== " + what + ": " + standIn.requests().size() + " sent");
        standIn.requests().forEach(r -> System.out.println(r.get("path") + "?" + r.get("query") + " " + r.get("body")));
        standIn.clear();
    }
}
