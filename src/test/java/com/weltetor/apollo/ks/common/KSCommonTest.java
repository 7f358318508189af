/*
 * Checks two helpers of the ks common package. ShellUtil.run must read a command's whole output,
 * and a bucket group must give the same lookups after a round trip through Java serialization.
 */
package com.weltetor.apollo.ks.common;

import com.weltetor.apollo.ks.common.group.UnmodifiableBucketGroup;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class KSCommonTest {

    @Test(timeout = 10000)
    public void shellRunReadsOutputLongerThanPipe() throws Exception {
        // seq writes 100000 lines, far more than a pipe buffer holds, so run must drain the output
        // while the process runs; the timeout turns a hang into a failure.
        ShellUtil.Result result = ShellUtil.run("seq 1 100000");
        assertEquals(0, result.getExitCode());
        assertEquals(100000, result.getOutput().trim().split("\\s+").length);
    }

    @Test
    public void bucketGroupSurvivesSerialization() throws Exception {
        Group group = new UnmodifiableBucketGroup();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(group);
        }
        Group copy = (Group) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        // The deserialized copy must give the same group id as the original for the same group
        // name and key.
        assertEquals(group.getGroupID("ks_vip_users", "1001"), copy.getGroupID("ks_vip_users", "1001"));
    }
}
