package com.weltetor.apollo.message;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the error messages of one validate() call; valid while none were added.
 */
public class Validation {

    private List<String> errorMessages = new ArrayList<>();

    public boolean isValid() {
        return errorMessages.isEmpty();
    }

    public void addErrorMessage(String message) {
        errorMessages.add(message);
    }

    public void addMessages(List<String> messages) {
        errorMessages.addAll(messages);
    }

    public List<String> getErrorMessages() {
        return errorMessages;
    }
}
