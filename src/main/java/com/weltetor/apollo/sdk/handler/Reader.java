package com.weltetor.apollo.sdk.handler;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public interface Reader {

    List<String> loadNames(String space);

    /**
     * Like loadNames, but pairs each name with its modified time.
     */
    Map<String, Long> loadNameAndModifiedTime(String space);

    /**
     * Loads the value of the name.
     *
     * @param space space
     * @param name  name
     * @return content
     */
    String loadContent(String space, String name) throws IOException;

}
