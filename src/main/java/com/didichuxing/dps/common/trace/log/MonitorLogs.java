package com.didichuxing.dps.common.trace.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 监控日志
 */
public final class MonitorLogs {

    /**
     * 入口 access 访问日志
     *
     * @see org.slf4j.Logger
     */
    public static final AbstractMonitorLog Access          = new MonitorAccessLog();

    /**
     * Rpc接口 Stack 调用日志
     *
     * @see org.slf4j.Logger
     */
    public static final AbstractMonitorLog Stack           = new MonitorStackLog();

    /**
     * 异常日志
     *
     * @see org.slf4j.Logger
     */
    public static final AbstractMonitorLog Exception       = new MonitorExceptionLog();

    /**
     * 存储访问日志
     *
     * @see org.slf4j.Logger
     */
    public static final AbstractMonitorLog DAO             = new MonitorDAOLog();


    /**
     * 远端调用 rpc 日志
     *
     * @see org.slf4j.Logger
     */
    public static final AbstractMonitorLog RemoteService   = new MonitorRemoteServiceLog();


    /**
     * All five log kinds share this one logger and differ only by tag. It is declared after the
     * instances above, which is fine because getLogger() reads it only when called, after class
     * initialisation. It is a plain SLF4J logger, not one built by
     * AbstractMonitorLog.getLogger(file, name), so its output follows the host logging
     * configuration.
     */
    private static final Logger            LOGGER          = LoggerFactory.getLogger("monitor-logger");


    /**
     * The type Monitor remote service log.
     */
    public static class MonitorRemoteServiceLog extends AbstractMonitorLog {
        @Override
        public Logger getLogger() {
            return LOGGER;
        }

        @Override
        public String getLogTag() {
            return "remote";
        }
    }


    /**
     * The type Monitor stack log.
     */
    public static class MonitorStackLog extends AbstractMonitorLog {
        @Override
        public Logger getLogger() {
            return LOGGER;
        }

        @Override
        public String getLogTag() {
            return "stack";
        }
    }


    /**
     * The type Monitor access log.
     */
    public static class MonitorAccessLog extends AbstractMonitorLog {
        @Override
        public Logger getLogger() {
            return LOGGER;
        }

        @Override
        public String getLogTag() {
            return "access";
        }
    }


    /**
     * The type Monitor dao log.
     */
    public static class MonitorDAOLog extends AbstractMonitorLog {
        @Override
        public Logger getLogger() {
            return LOGGER;
        }

        @Override
        public String getLogTag() {
            return "dao";
        }
    }

    /**
     * The type Monitor exception log.
     */
    public static class MonitorExceptionLog extends AbstractMonitorLog {
        @Override
        public Logger getLogger() {
            return LOGGER;
        }

        @Override
        public String getLogTag() {
            return "exception";
        }
    }

}
