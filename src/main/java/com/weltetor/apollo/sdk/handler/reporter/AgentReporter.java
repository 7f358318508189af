/*
 * Sends SDK telemetry to a local agent as UDP text messages, each framed by ReportProtocol as a
 * numeric tag, a tab and a payload. Access logs, errors and requests for toggles, configs and
 * namespaces go out at once through report; access logs and the three kinds of request must first
 * pass a sampler. Toggle metrics, query metrics and toggle status are only stored by the calling
 * thread in the metric services and the status store. A periodic task, started by the constructor,
 * drains those stores and sends their contents. Public logs go through a second sender, unframed.
 */
package com.weltetor.apollo.sdk.handler.reporter;

import com.weltetor.apollo.sdk.common.SystemHelper;
import com.weltetor.apollo.sdk.handler.AccessLog;
import com.weltetor.apollo.sdk.handler.PublicLog;
import com.weltetor.apollo.sdk.handler.Reporter;
import com.weltetor.apollo.sdk.handler.Sampler;
import com.weltetor.apollo.sdk.handler.Scheduler;
import com.weltetor.apollo.sdk.handler.reporter.metric.query.QueryMetric;
import com.weltetor.apollo.sdk.handler.reporter.metric.query.QueryMetricService;
import com.weltetor.apollo.sdk.handler.reporter.metric.toggle.ToggleMetric;
import com.weltetor.apollo.sdk.handler.reporter.metric.toggle.ToggleMetricService;
import com.weltetor.apollo.sdk.handler.reporter.metric.toggle.ToggleStatus;
import com.weltetor.apollo.sdk.handler.reporter.metric.toggle.ToggleStatusStore;
import com.weltetor.apollo.sdk.handler.scheduler.PeriodicScheduler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AgentReporter implements Reporter {
    /**
     * Milliseconds per second: the divisor that turns millisecond timestamps into second buckets,
     * and both timing arguments of the periodic schedule call.
     */
    private static final int ONE_SECOND = 1000;
    /**
     * Carries every tagged message built by report; publicLogSender only carries raw public log
     * strings.
     */
    private final UDPSender sender;
    private final UDPSender publicLogSender;
    private final Scheduler scheduler = new PeriodicScheduler();
    private final ToggleMetricService toggleMetricService = new ToggleMetricService();
    private final QueryMetricService queryMetricService = new QueryMetricService();
    private final ToggleStatusStore toggleStatusStore = new ToggleStatusStore();
    private final Sampler notifyRequireSampler;
    private final Sampler accessLogSampler;

    public AgentReporter(UDPSender sender, UDPSender publicLogSender, Sampler notifyRequireSampler, Sampler accessLogSampler) {
        this.sender = sender;
        this.publicLogSender = publicLogSender;
        this.notifyRequireSampler = notifyRequireSampler;
        this.accessLogSampler = accessLogSampler;
        // Scheduling from the constructor means metrics and status start being drained as soon as
        // the reporter exists, with no separate start call.
        startPeriodicReportToggleMetric();
    }

    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    @Override
    public void reportAccessLog(AccessLog accessLog) {
        // The sampler is keyed by toggle name, so sampling decisions are made per toggle, not per
        // user or test key.
        if (!accessLogSampler.allow(accessLog.getToggleName())) {
            return;
        }
        List<String> items = new ArrayList<String>();
        items.add("toggle=" + accessLog.getToggleName());
        items.add("allow=" + accessLog.isAllow());
        items.add("testkey=" + accessLog.getTestKey());
        for (String key: accessLog.getUserProperties().keySet()) {
            items.add((key + "=" + accessLog.getUserProperties().get(key)));
        }
        items.add("latency(us)=" + accessLog.getLatency());

        // For toggle a, allowed, test key k and one property p=v this gives
        // "toggle=a||allow=true||testkey=k||p=v||latency(us)=12".
        String log = StringUtils.join(items, "||");
        report(ReportProtocol.ACCESS_TAG, log);
    }

    @Override
    public void reportPublicLog(PublicLog publicLog) {
        try {
            publicLogSender.sendMessage(publicLog.getLogString());
        } catch (Exception e) {
            logger.error("Send public log failed. ", e);
        }
    }

    @Override
    public void reportError(String errorMessage) {
        report(ReportProtocol.ERROR_TAG, errorMessage);
    }

    @Override
    public void askToggle(String name) {
        // All three request kinds share one sampler, so the "toggle:" and "namespace:" prefixes
        // keep a toggle and a namespace of the same name from sharing a sampling key.
        if (!notifyRequireSampler.allow("toggle:" + name)) {
            return;
        }
        report(ReportProtocol.REQUIRE_TOGGLE_TAG, name);
    }

    @Override
    public void askConf(String service, String name) {
        // The tab-joined pair is both the sampling key and the payload sent to the agent.
        String content = String.format("%s\t%s", service, name);
        if (!notifyRequireSampler.allow(content)) {
            return;
        }
        report(ReportProtocol.REQUIRE_CONF_TAG, content);
    }

    @Override
    public void askNamespace(String namespace) {
        if (!notifyRequireSampler.allow("namespace:" + namespace)) {
            return;
        }
        report(ReportProtocol.REQUIRE_NAMESPACE, namespace);
    }


    @Override
    public void appendToggleMetric(long time, String toggleName, boolean allow, String groupName, long latency) {
        // Bucketing happens here on the caller's thread, and the periodic task later collects the
        // bucket by the same key.
        long second = getSecond(time);
        toggleMetricService.inc(second, toggleName, allow, groupName, latency);
    }

    @Override
    public void appendQueryMetric(long time, long latency) {
        long second = getSecond(time);
        queryMetricService.inc(second, latency);
    }

    /**
     * Buckets are keyed one past the event's whole second: a time of 5,400 ms gives 5 + 1 = 6. The
     * task running at 6,100 ms computes lastSecond 6, so it asks for the events stamped in second
     * 5, which has ended.
     */
    private long getSecond(long time) {
        return (time / ONE_SECOND) + 1;
    }

    @Override
    public void reportLoadStatus(String space, String name, long lastLoadTime, long lastLoadVersion) {
        toggleStatusStore.updateLoadedStatus(space, name, lastLoadTime, lastLoadVersion);
    }

    @Override
    public void reportRunningStatus(String space, String name, long ackTime, String ackVersion) {
        toggleStatusStore.updateRunningStatus(space, name, ackTime, ackVersion);
    }

    @Override
    public void addExtra(String space, String name, String key, String value) {
        toggleStatusStore.addExtra(space, name, key, value);
    }

    @Override
    public void close() throws IOException {
        // The scheduler, whose task writes through sender, is closed before either socket.
        scheduler.close();
        sender.close();
        publicLogSender.close();
    }

    /**
     * Only an IOException from the send is caught and logged, so callers of the public report
     * methods never see a send failure.
     */
    private void report(int tag, String message) {
        ReportProtocol protocol = new ReportProtocol(tag, message);
        try {
            sender.sendMessage(protocol.toString());
        } catch (IOException e) {
            logger.warn("Send message to apollo agent failed", e);
        }
    }

    private void startPeriodicReportToggleMetric() {
        scheduler.schedule(ONE_SECOND, ONE_SECOND, new Runnable() {
            @Override
            public void run() {
                try {
                    // With the +1 bucket keys from getSecond, this is the key of the second that
                    // has just ended, not the current one.
                    long lastSecond = System.currentTimeMillis() / ONE_SECOND;
                    reportQueryMetric(lastSecond);
                    Map<String, ToggleMetric> metricMap = toggleMetricService.collect(lastSecond);
                    for (String toggleName : metricMap.keySet()) {
                        ToggleMetric toggleMetric = metricMap.get(toggleName);
                        reportAllowMetric(toggleName, toggleMetric.getAccessCount(), toggleMetric.getAllowCount(), toggleMetric.getMaxLatency());
                        for (String groupName : toggleMetric.getAssignments().keySet()) {
                            reportAssignmentMetric(toggleName, groupName, toggleMetric.getAssignments().get(groupName));
                        }
                    }
                    reportToggleStatus();
                } catch (Exception e) {
                    // Any exception from collecting or sending is logged here instead of
                    // propagating out of run, and the metrics from that pass are not resent.
                    logger.error("Report occur error", e);
                }
            }
        });
    }

    private void reportQueryMetric(long second) {
        QueryMetric metric = queryMetricService.collect(second);
        // An empty second still sends a cost message, and the zero case skips the average, which
        // would otherwise divide by zero.
        String message = "0\t0\t0\t0";
        if (metric.getAccessCount() != 0) {
            // Fields are count, max, min and mean latency; the mean uses integer division, so 3
            // accesses totalling 100 give 33.
            message = String.format("%d\t%d\t%d\t%d", metric.getAccessCount(), metric.getMaxLatency(), metric.getMinLatency(), (metric.getTotalLatency() / metric.getAccessCount()));
        }
        report(ReportProtocol.COST_REPORT_TAG, message);
    }

    private void reportAssignmentMetric(String toggleName, String  groupName, Long count) {
        List<String> items = new ArrayList<String>();
        items.add(toggleName);
        items.add(groupName);
        items.add(String.valueOf(count));
        // Sends one message per toggle and group pair, for example "t1\tgroupA\t42";
        // String.valueOf turns a null count into the text null.
        String metricMessage = StringUtils.join(items, "\t");
        report(ReportProtocol.BATCH_ASSIGN_TAG, metricMessage);
    }

    /**
     * Payload is name, access count, allow count and max latency, tab-separated; this method is
     * protected, so subclasses can override how visit metrics are sent.
     */
    protected void reportAllowMetric(String name, long accessCount, long allowCount, long maxLatency) {
        List<String> items = new ArrayList<String>();
        items.add(name);
        items.add(String.valueOf(accessCount));
        items.add(String.valueOf(allowCount));
        items.add(String .valueOf(maxLatency));
        report(ReportProtocol.BATCH_VISIT_TAG, StringUtils.join(items, "\t"));
    }

    private void reportToggleStatus() {
        // Status is sent for every stored toggle on every pass, whether or not it changed since
        // the previous pass.
        List<ToggleStatus> status = toggleStatusStore.values();
        for (ToggleStatus toggleStatus : status) {
            String space = toggleStatus.getSpace();
            String name = toggleStatus.getName();
            long lastLoadTime = toggleStatus.getLastLoadTime();
            long lastLoadVersion = toggleStatus.getLastLoadVersion();
            long ackTime = toggleStatus.getAckTime();
            String ackVersion = toggleStatus.getAckVersion();
            // Fields are process id, space, name, load time, load version, ack time, ack version
            // and the literal language tag java, in that order.
            String message = String.format("%d\t%s\t%s\t%d\t%d\t%d\t%s\tjava", SystemHelper.getPid(), space, name, lastLoadTime, lastLoadVersion, ackTime, ackVersion);
            String extra = appendExtra(toggleStatus.getExtras());
            // With no extras the join gives an empty string, so nothing is appended and the
            // message has no trailing tab.
            if (!StringUtils.isBlank(extra)) {
                message += "\t" + extra;
            }
            report(ReportProtocol.STATUS_REPORT_TAG, message);
        }
    }

    /**
     * Each extra becomes key:value and the pairs are tab-joined, for example {a=1, b=2} gives
     * "a:1\tb:2" in the map's iteration order.
     */
    private String appendExtra(Map<String, String> extras) {
        List<String> kvs = new ArrayList<String>();
        for (Map.Entry<String, String> entry:extras.entrySet()) {
            kvs.add(entry.getKey() + ":" + entry.getValue());
        }
        return StringUtils.join(kvs, "\t");
    }
}
