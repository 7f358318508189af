/*
 * Holds the result of evaluating one toggle for one user. allow() returns the stored decision and,
 * as side effects, may write a dyeing log line and hand a PublicLog to the Reporter; hit() returns
 * the same decision with no side effects. Experiment, type, log rate and cache plan are fixed at
 * construction, and user must be non-null for getUserId and the dyeing log.
 */
package com.weltetor.apollo.sdk.model.api;

import com.weltetor.apollo.engine.model.toggles.Toggle;
import com.weltetor.apollo.sdk.ApolloUser;
import com.weltetor.apollo.sdk.Experiment;
import com.weltetor.apollo.sdk.FeatureToggle;
import com.weltetor.apollo.sdk.handler.PublicLog;
import com.weltetor.apollo.sdk.handler.Reporter;
import com.weltetor.apollo.sdk.log.DyeingLogUtil;

import java.util.Map;

import org.joda.time.DateTime;

/**
 * FeatureToggle api return value implementation class
 */
public class FeatureToggleImpl implements FeatureToggle {
    private static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private String toggleName;
    private ApolloUser user;
    private final boolean allow;
    private final Experiment experiment;
    private final int logRate;
    private final Toggle.ToggleType toggleType;
    private final int cachePlan;
    private Reporter reporter;

    public FeatureToggleImpl(String toggleName, ApolloUser user, boolean allow, Experiment experiment,
                             int logRate, Toggle.ToggleType toggleType, int cachePlan, Reporter reporter) {
        this.toggleName = toggleName;
        this.user = user;
        this.allow = allow;
        this.logRate = logRate;
        this.cachePlan = cachePlan;
        this.experiment = experiment;
        this.toggleType = toggleType;
        this.reporter = reporter;
    }

    @Override
    public String getUserId() {
        return this.user.getId();
    }

    @Override
    public String getToggleName() {
        return this.toggleName;
    }

    /**
     * The side effects happen on every call, so calling allow() twice logs and reports twice.
     */
    @Override
    public boolean allow() {
        // Written only for an allowed user while DyeingLogUtil has a logger, as
        // pbs_apollo||timestamp=...||testkey=...||key=<user id>|| followed by one attr=value||
        // pair per user attribute.
        if (this.allow && DyeingLogUtil.isEnabled()) {
            StringBuffer log = new StringBuffer().append("pbs_apollo").append("||")
                    .append("timestamp=").append(new DateTime().toString(DEFAULT_FORMAT)).append("||")
                    .append("testkey=").append(this.experiment.getTestKey()).append("||")
                    .append("key=").append(this.user.getId()).append("||");

            for (Map.Entry<String, String> entry : this.user.getMap().entrySet()) {
                log.append(entry.getKey()).append("=").append(entry.getValue()).append("||");
            }
            DyeingLogUtil.log(log.toString());
        }
        if (this.shouldSendPublicLog()) {
            // 上报该实验相关信息到公共日志中
            PublicLog publicLog = new PublicLog(this, this.user);
            // With a null reporter the report is skipped, but the PublicLog is still built.
            if (this.reporter != null) {
                this.reporter.reportPublicLog(publicLog);
            }
        }

        return allow;

    }

    /*
    * 若为分流实验，只有在流量命中时上报。若为开关实验，每次开关均上报
    * */
    private boolean shouldSendPublicLog() {
        // Toggle types other than ABTEST and LAUNCH never send a public log.
        return (toggleType == Toggle.ToggleType.ABTEST && this.allow) || toggleType == Toggle.ToggleType.LAUNCH;
    }

    @Override
    public Experiment getExperiment() {
        return experiment;
    }

    @Override
    public boolean hit() {
        return allow;
    }

    public int getLogRate() {
        return logRate;
    }

    @Override
    public Toggle.ToggleType getToggleType() {
        return toggleType;
    }

    @Override
    public int getCachePlan() {
        return cachePlan;
    }
}
