/*
 * Wraps a batch of toggle messages with an action type and a time, and converts them to and from
 * JSON through the shared mapper. It validates the batch by checking the type and then each
 * toggle, and asks the toggles for rule checks only when the type is update.
 */
package com.weltetor.apollo.message;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.IOException;
import java.util.List;

public class ActionMessage {

    private String type;
    private long time;
    private List<ToggleMessage> toggles;

    public static ActionMessage readValue(String text) throws IOException {
        return JsonMapper.readValue(text, ActionMessage.class);
    }
    public static ActionMessage readValue(byte[] bytes) throws IOException {
        return JsonMapper.readValue(bytes, ActionMessage.class);
    }

    public String writeValueAsString() throws JsonProcessingException {
        return JsonMapper.writeValueAsString(this);
    }

    public ActionMessage() {
    }

    public ActionMessage(String type, long time, List<ToggleMessage> toggles) {
        this.type = type;
        this.time = time;
        this.toggles = toggles;
    }

    @JsonProperty("type")
    public String getType() {
        return type;
    }

    @JsonProperty("time")
    public long getTime() {
        return time;
    }

    @JsonProperty("toggles")
    public List<ToggleMessage> getToggles() {
        return toggles;
    }

    /**
     * Collects every problem instead of stopping at the first one, so a blank type and the
     * messages from each invalid toggle all end up in one result.
     */
    public Validation validate() {
        Validation validation = new Validation();
        if (StringUtil.isBlank(type)) {
            validation.addErrorMessage("Type is blank");
        }

        if (toggles == null || toggles.isEmpty()){
            validation.addErrorMessage("Toggle is empty");
        } else {
            // Computed once before the loop, because it depends only on the action type and not on
            // any single toggle.
            boolean requireRule = isUpdate();
            for (ToggleMessage msg : toggles) {
                Validation toggleValidation = msg.validate(requireRule);
                if (!toggleValidation.isValid()) {
                    validation.addMessages(toggleValidation.getErrorMessages());
                }
            }
        }

        return validation;
    }

    /**
     * The match is case-sensitive, so a type of "UPDATE" is not treated as an update.
     */
    private boolean isUpdate() {
        return type != null && type.equals(ActionType.UPDATE);
    }

}
