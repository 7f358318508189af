/*
 * Holds one parsed change: whether the listed toggles are to be updated or deleted, with the
 * toggle list kept and returned as the same reference it was built with.
 */
package com.weltetor.apollo.engine.parser;

import com.weltetor.apollo.engine.model.toggles.Toggle;

import java.util.List;

public class Action {
    public static enum Type {
        UPDATE, DELETE
    }

    private Type messageType;
    List<Toggle> toggles;

    public Action(Type messageType, List<Toggle> toggles) {
        this.messageType = messageType;
        this.toggles = toggles;
    }

    public Type getActionType() {
        return this.messageType;
    }

    public List<Toggle> getToggles() {
        return this.toggles;
    }
}
