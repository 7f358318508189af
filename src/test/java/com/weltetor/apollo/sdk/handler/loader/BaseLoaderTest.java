/*
 * Checks two loader failure paths with Mockito mocks for the reader, reporter and scheduler. A
 * reader that throws while listing the toggles space must be reported as a load error, and an
 * IN_MEMORY_USER_GROUP entry with an empty data array must parse to null.
 */
package com.weltetor.apollo.sdk.handler.loader;

import com.weltetor.apollo.sdk.handler.Reader;
import com.weltetor.apollo.sdk.handler.Reporter;
import com.weltetor.apollo.sdk.handler.Scheduler;
import com.weltetor.apollo.sdk.handler.store.ToggleRepository;

import org.junit.Test;

import static org.junit.Assert.assertNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

public class BaseLoaderTest {

    @Test
    public void unreadableSpaceIsReportedAsLoadError() {
        Reader reader = mock(Reader.class);
        when(reader.loadNameAndModifiedTime("toggles")).thenThrow(new IllegalStateException("disk gone"));
        Reporter reporter = mock(Reporter.class);

        // verify follows with no further call, so building the repository must itself trigger the
        // load and its error report.
        new ToggleRepository(new ToggleLoader(null, reader, mock(Scheduler.class)), reporter, "apollo/toggle");

        verify(reporter).reportError("Failed load toggle: toggles");
    }

    @Test
    public void inMemoryUserGroupWithoutDataIsNotBuilt() throws Exception {
        UserGroupLoader loader = new UserGroupLoader(mock(Reader.class), mock(Scheduler.class));

        assertNull(loader.parse("vip", "{\"toggle\": {\"id\": \"vip\", \"type\": \"IN_MEMORY_USER_GROUP\","
                + " \"lastModifyTime\": 1700000000000, \"data\": []}}"));
    }
}
