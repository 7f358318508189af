/*
 * Turns JSON toggle files into Toggle objects for BaseLoader. The content must be a JSON object
 * with a "toggle" field. That field is bound to a ToggleMessage whose name must equal the file
 * name, and the message is then handed to the ToggleParser. A null toggle or a mismatched name
 * yields null, so the entry is skipped.
 */
package com.weltetor.apollo.sdk.handler.loader;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.weltetor.apollo.engine.model.toggles.Toggle;
import com.weltetor.apollo.engine.parser.ToggleParser;
import com.weltetor.apollo.message.JsonMapper;
import com.weltetor.apollo.message.ToggleMessage;
import com.weltetor.apollo.sdk.handler.Loader;
import com.weltetor.apollo.sdk.handler.Reader;
import com.weltetor.apollo.sdk.handler.Scheduler;

import java.util.InvalidPropertiesFormatException;
import java.util.Map;

public class ToggleLoader extends BaseLoader<Toggle> implements Loader<Toggle> {

    private final ToggleParser toggleParser;

    public ToggleLoader(ToggleParser toggleParser, Reader reader, Scheduler scheduler) {
        super(reader, "toggles", scheduler);
        this.toggleParser = toggleParser;
    }

    /**
     * Reads the given space instead of the default "toggles".
     */
    public ToggleLoader(ToggleParser toggleParser, Reader reader, Scheduler scheduler, String namespace) {
        super(reader, namespace, scheduler);
        this.toggleParser = toggleParser;
    }

    @Override
    protected Toggle parse(String name, String content) throws Exception {
        // A missing "toggle" field throws, so BaseLoader reports an error for the name; "toggle":
        // null passes this check and returns null below.
        validate(content);

        FileToggle fileToggle = JsonMapper.readValue(content, FileToggle.class);
        ToggleMessage toggleMessage = fileToggle.getToggleMessage();
        if (toggleMessage == null) {
            return null;
        }
        String toggleName = toggleMessage.getName();
        if (!validateFileNameAndToggleName(name, toggleName)) {
            logger.error("fileName={} is inconsistent with toggleName={}", name, toggleName);
            return null;
        }

        return this.toggleParser.parseToggle(toggleMessage);
    }

    private boolean validateFileNameAndToggleName(String fileName, String toggleName) {
        // The match is exact and case-sensitive: file "Feature" with toggle name "feature" is
        // rejected, and a null toggle name never matches.
        return fileName.equals(toggleName);
    }

    private void validate(String content) throws Exception {
        Map<String, Object> values = JsonMapper.readValue(content, Map.class);
        if (!values.containsKey("toggle")) {
            throw new InvalidPropertiesFormatException("No has toggle field");
        }
    }

    private static class FileToggle {
        @JsonProperty("toggle")
        private ToggleMessage toggleMessage;

        public FileToggle() {
        }

        public ToggleMessage getToggleMessage() {
            return toggleMessage;
        }
    }

}
