/*
 * Holds one process-wide DyeingLogger; log is a no-op until init gets a non-null logger, and
 * init(null) turns it off again.
 */
package com.weltetor.apollo.sdk.log;

public class DyeingLogUtil {
    private static DyeingLogger logger;
    public static void init(DyeingLogger logger) {
        DyeingLogUtil.logger = logger;
    }

    public static boolean isEnabled() {
        return logger != null;
    }

    public static void log(String msg) {
        if (logger != null)
            logger.log(msg);
    }
}
