/*
 * Business-entry monitor whose log lines carry the prefix ApiMonitor.
 */
package com.didichuxing.dps.common.trace.monitor;

public class ApiMonitor extends AbstractBizMonitor {
    @Override
    public String getLogPrefix() {
        return "ApiMonitor";
    }
}
