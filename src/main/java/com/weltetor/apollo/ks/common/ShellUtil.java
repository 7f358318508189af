/*
 * Runs an external command and returns its stdout, stderr and exit code in a Result. run reads
 * stdout on the calling thread while a FutureTask on a new thread reads stderr; waitFor and
 * error.get then block until both the process and that thread are done.
 */
package com.weltetor.apollo.ks.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.concurrent.FutureTask;

public class ShellUtil {

    public static Result run(final String cmd) throws Exception {
        // Runtime.exec with a single string splits it on whitespace, so there is no shell quoting,
        // piping or expansion.
        Process process = Runtime.getRuntime().exec(cmd);
        // Both streams are read while the command runs, so neither pipe fills and blocks it.
        FutureTask<String> error = new FutureTask<>(() -> readToString(process.getErrorStream()));
        new Thread(error).start();
        String output = readToString(process.getInputStream());
        int exitCode = process.waitFor();

        // error.get blocks until the stderr thread finishes and wraps a read failure in an
        // ExecutionException.
        return new Result(output, exitCode, error.get());
    }

    private static String readToString(InputStream inputStream) throws IOException {
        StringBuilder builder = new StringBuilder();
        InputStreamReader reader = new InputStreamReader(inputStream);
        LineNumberReader lineNumberReader = new LineNumberReader(reader);

        String line;
        while ((line = lineNumberReader.readLine()) != null) {
            // Each line is prefixed with the platform line separator, so lines a and b give
            // separator+a+separator+b, and empty output gives an empty string.
            builder.append(System.lineSeparator() + line);
        }

        reader.close();
        lineNumberReader.close();
        inputStream.close();

        return builder.toString();
    }

    public static class Result {

        private final String output;
        private final String error;
        private final int exitCode;

        public Result(String output, int exitCode, String error) {
            this.output = output;
            this.exitCode = exitCode;
            this.error = error;
        }

        public int getExitCode() {
            return exitCode;
        }

        public String getOutput() {
            return output;
        }

        public String getError() {
            return error;
        }
    }
}
