/*
 * Builds one "||"-separated log line for a toggle hit. The line holds a header chosen by toggle
 * type, the local time, the user key, the experiment test key, then each user property as
 * key=value. The constructor captures the toggle and user fields; the timestamp is taken when
 * getLogString runs. An example line is
 * "ws_pbs_apollo_exp||timestamp=...||key=u1||testkey=t1||city=x".
 */
package com.weltetor.apollo.sdk.handler;

import com.weltetor.apollo.engine.model.toggles.Toggle;
import com.weltetor.apollo.sdk.ApolloUser;
import com.weltetor.apollo.sdk.FeatureToggle;

import java.util.Map;

import org.joda.time.DateTime;

public class PublicLog {
    private static final String ABTEST_HEADER = "ws_pbs_apollo_exp";
    private static final String LAUNCH_HEADER = "ws_pbs_apollo_launch";

    private Toggle.ToggleType toggleType;
    private String testKey;

    private Map<String, String> userProperties;

    private String key;

    public PublicLog(FeatureToggle toggle, ApolloUser user) {
        this.testKey = toggle.getExperiment().getTestKey();
        this.toggleType = toggle.getToggleType();
        this.userProperties = user.getMap();
        this.key = user.getId();
    }

    public String getLogString() {
        StringBuilder logBuilder = new StringBuilder();
        // ABTEST and LAUNCH get their own headers, and any other type gets "UNKNOW_TYPE".
        String header = toggleType == Toggle.ToggleType.ABTEST ? ABTEST_HEADER
                : toggleType == Toggle.ToggleType.LAUNCH ? LAUNCH_HEADER : "UNKNOW_TYPE";
        logBuilder.append(header);
        logBuilder.append("||").append("timestamp=" + new DateTime().toString("yyyy-MM-dd HH:mm:ss"));
        logBuilder.append("||").append("key=" + this.key);
        logBuilder.append("||").append("testkey=" + this.testKey);

        Map<String, String> userMap = this.userProperties;
        // Properties appear in the map's iteration order; a null property map throws
        // NullPointerException here.
        for (Map.Entry<String, String> entry : userMap.entrySet()) {
            logBuilder.append("||").append(entry.getKey() + "=" + entry.getValue());
        }
        return logBuilder.toString();
    }

}
