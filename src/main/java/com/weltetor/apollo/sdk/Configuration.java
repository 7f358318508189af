/*
 * Mutable holder of a store path, an agent UDP address, port and timeout, and three reporting
 * frequencies. It is filled only through the nested Builder and read through getters. Fields the
 * builder never sets keep Java defaults: null for strings and zero for ints.
 */
package com.weltetor.apollo.sdk;

public class Configuration {

    private String path;
    private String agentAddress;
    private int agentUdpPort;
    private int agentUdpSocketTimeMS;
    private int reportAccessLogFrequency;
    private int reportMetricsFrequency;
    private int reportRequireNotifyFrequency;

    public String getAgentAddress() {
        return agentAddress;
    }

    public int getAgentUdpPort() {
        return agentUdpPort;
    }

    public int getAgentUdpSocketTimeMS() {
        return agentUdpSocketTimeMS;
    }

    public int getReportAccessLogFrequency() {
        return reportAccessLogFrequency;
    }

    public int getReportMetricsFrequency() {
        return reportMetricsFrequency;
    }

    public String getPath() {
        return path;
    }

    /**
     * Returns the value stored by the builder's toggleNotifyPeriod, held in
     * reportRequireNotifyFrequency.
     */
    public int getNotifyRequirePeriod() {
        return reportRequireNotifyFrequency;
    }

    /**
     * Prints every field, including those the builder never set.
     */
    @Override
    public String toString() {
        return "EngineConfiguration{" +
                "path='" + path + '\'' +
                ", agentAddress='" + agentAddress + '\'' +
                ", agentUdpPort=" + agentUdpPort +
                ", agentUdpSocketTimeMS=" + agentUdpSocketTimeMS +
                ", reportAccessLogFrequency=" + reportAccessLogFrequency +
                ", reportMetricsFrequency=" + reportMetricsFrequency +
                ", reportRequireNotifyFrequency=" + reportRequireNotifyFrequency +
                '}';
    }

    /**
     * Writes straight into the one Configuration created in its constructor; each setter returns
     * the builder for chaining.
     */
    public static class Builder{

        private Configuration configuration;

        public Builder() {
            configuration = new Configuration();
        }

        public Builder path(String path) {
            configuration.path = path;
            return this;
        }

        public Builder agentAddress(String agentAddress) {
            configuration.agentAddress = agentAddress;
            return this;
        }

        public Builder agentUdpPort(int agentUdpPort) {
            configuration.agentUdpPort = agentUdpPort;
            return this;
        }

        public Builder agentUdpSocketTimeMS(int agentUdpSocketTimeMS) {
            configuration.agentUdpSocketTimeMS = agentUdpSocketTimeMS;
            return this;
        }

        /**
         * Stores into reportAccessLogFrequency, which getReportAccessLogFrequency returns.
         */
        public Builder accessReportReportFrequency(int accessReportReportFrequency) {
            configuration.reportAccessLogFrequency = accessReportReportFrequency;
            return this;
        }

        public Builder metricReportFrequency(int metricReportFrequency) {
            configuration.reportMetricsFrequency = metricReportFrequency;
            return this;
        }

        public Builder toggleNotifyPeriod(int second) {
            configuration.reportRequireNotifyFrequency = second;
            return this;
        }

        /**
         * Returns the same instance the builder keeps writing to, so setter calls after build
         * still change the built configuration, and a second build returns that same object.
         */
        public Configuration build() {
            return configuration;
        }
    }
}
