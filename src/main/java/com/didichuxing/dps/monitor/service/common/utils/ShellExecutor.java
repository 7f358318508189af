package com.didichuxing.dps.monitor.service.common.utils;

import com.didichuxing.dps.common.support.log.Logs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.apache.commons.exec.LogOutputStream;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The type Shell executor.
 */
public class ShellExecutor {

    private static final Logger LOGGER = LoggerFactory.getLogger(ShellExecutor.class);

    /**
     * 执行shell命令
     *
     * @return 返回shell进程对应的exitValue
     * @throws Exception the exception
     */
    public static int exec(final Logger logger, String... cmd) throws Exception {
        // Each output line, stderr included, is logged at info on the given logger.
        LogOutputStream los = new LogOutputStream() {

            @Override
            protected void processLine(String line, int logLevel) {
                logger.info(line);
            }
        };
        try {
            return exec(los, cmd);
        } finally {
            // closing logs a last line that has no trailing newline
            los.close();
        }
    }

    /**
     * 同步执行shell命令
     *
     * @return execute result
     * @throws Exception the exception
     */
    public static int exec(OutputStream outputStream, String... cmd) throws Exception {
        Logs.info(LOGGER, "execute shell:{}", Arrays.toString(cmd));
        // Arguments go straight to the program; no shell parses them.
        ProcessBuilder pb = new ProcessBuilder(cmd);
        // Merging stderr into stdout lets one copy drain both, so the child cannot stall on a full
        // stderr pipe.
        pb.redirectErrorStream(true);
        Process process = pb.start();
        // Copies until the process closes its output, so the exit wait starts only after that.
        output(process.getInputStream(), outputStream);
        // Blocks until exit and returns the exit code.
        return process.waitFor();
    }

    /**
     * Returns true only if the process exited within the timeout; otherwise a still-running
     * process is destroyed.
     */
    public static boolean
           exec(OutputStream outputStream, long timeout, TimeUnit timeUnit, String... cmd) throws Exception {
        ProcessBuilder pb = new ProcessBuilder(cmd);
        pb.redirectErrorStream(true);
        Process process = pb.start();
        // Copied on its own thread, so the timed wait below runs while the process still writes.
        FutureTask<Void> copier = new FutureTask<>(() -> {
            output(process.getInputStream(), outputStream);
            return null;
        });
        Thread copierThread = new Thread(copier);
        copierThread.setDaemon(true);
        copierThread.start();

        boolean result = false;
        try {
            result = process.waitFor(timeout, timeUnit);
            if (result) {
                // the rest of the output of a process that exited in time; a copy failure is thrown
                copier.get();
            }
        } finally {
            // 检查发现依然活着的话，必须杀死以释放文件句柄资源
            try {
                if (result == false && process.isAlive()) {
                    process.destroy();
                }
            } catch (Exception ex) {
                Logs.error(ex, LOGGER, "destroy process exception");
            }
        }

        return result;
    }

    private static void output(InputStream inputStream, OutputStream outputStream) throws IOException {
        IOUtils.copy(inputStream, outputStream);
    }

}
