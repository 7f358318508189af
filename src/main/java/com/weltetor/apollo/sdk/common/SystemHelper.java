/*
 * Reports facts about the process and host. At class load the JVM runtime name, expected in the
 * form "pid@host", is split and its first part parsed as the pid; any other form makes class
 * initialization fail. getHostName tries the external "hostname" command first and falls back to
 * InetAddress when that gives null or empty. getFileStorePathByOS picks a path under /tmp on macOS
 * and under /home everywhere else.
 */
package com.weltetor.apollo.sdk.common;

import com.google.common.base.Strings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemHelper {

    private static Logger logger = LoggerFactory.getLogger(SystemHelper.class);
    public static int pid;

    static {
        String name = ManagementFactory.getRuntimeMXBean().getName();
        pid = Integer.parseInt(name.split("@")[0]);
    }

    public static int getPid() {
        return pid;
    }

    public static String getHostName() {
        // The "unknown" default is overwritten at once, so the result is null if both lookups
        // fail.
        String hostName = "unknown";

        hostName = getHostNameByCommand();
        if (Strings.isNullOrEmpty(hostName)) {
            hostName = getHostNameUsingApi();
        }
        logger.info("get host name: {}", hostName);
        return hostName;
    }

    public static String getFileStorePathByOS() {
        String os = System.getProperty("os.name").toLowerCase();
        if (os.contains("mac")) {
            return "/tmp/weltetor/ep/as/store";
        } else {
            return "/home/weltetor/ep/as/store";
        }
    }

    private static String getHostNameByCommand() {
        String hostName = null;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("hostname");
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
            // Only the first output line is read, and it is null if the command printed nothing.
            // The finally block destroys the process whether or not reading succeeded.
            hostName = bufferedReader.readLine();
        } catch (IOException e) {
            return null;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }

        return hostName;
    }

    private static String getHostNameUsingApi() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            return null;
        }
    }
}
