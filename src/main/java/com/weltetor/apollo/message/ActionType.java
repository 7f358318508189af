/*
 * String constants for action types, compared case-sensitively by the validators.
 */
package com.weltetor.apollo.message;

public class ActionType {
    public final static String UPDATE = "update";
    public final static String DELETE = "delete";

}
