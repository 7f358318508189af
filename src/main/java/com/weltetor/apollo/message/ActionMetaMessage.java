/*
 * Carries one toggle meta record with an action type and a time, and reads and writes it as JSON.
 * It validates the record by checking the type and then delegating the rest to the meta record.
 */
package com.weltetor.apollo.message;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.IOException;

public class ActionMetaMessage {

    private String type;
    private long time;
    private ToggleMetaMessage toggleMeta;

    public ActionMetaMessage() {
    }

    public ActionMetaMessage(String type, long time, ToggleMetaMessage toggleMeta) {
        this.type = type;
        this.time = time;
        this.toggleMeta = toggleMeta;
    }

    public static ActionMetaMessage readValue(String text) throws IOException {
        return JsonMapper.readValue(text, ActionMetaMessage.class);
    }

    public String writeValueAsString() throws JsonProcessingException {
        return JsonMapper.writeValueAsString(this);
    }

    /**
     * Data is required for every type except delete, including a blank or unknown type. For
     * example, type "delete" passes requireData false, so an empty data list is accepted. Errors
     * from the nested meta record are merged into this result.
     */
    public Validation validate() {
        Validation validation = new Validation();
        if (StringUtil.isBlank(type)) {
            validation.addErrorMessage("Type is blank");
        }
        boolean requireData = true;
        // The null guard is needed because validation goes on after a blank type has been
        // recorded.
        if (type != null && type.equals(ActionType.DELETE)) {
            requireData = false;
        }
        if (toggleMeta == null) {
            validation.addErrorMessage("toggleMeta is empty");
        } else {
            Validation toggleValidation = toggleMeta.validate(requireData);
            if (!toggleValidation.isValid()) {
                validation.addMessages(toggleValidation.getErrorMessages());
            }
        }
        return validation;
    }

    @JsonProperty("type")
    public String getType() {
        return type;
    }

    @JsonProperty("time")
    public long getTime() {
        return time;
    }

    @JsonProperty("toggleMeta")
    public ToggleMetaMessage getToggleMeta() {
        return toggleMeta;
    }
}
