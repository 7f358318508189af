/*
 * Holds cookie name constants as shared string fields of an interface.
 */
package com.didichuxing.dps.common.trace.mvc.support;

public interface CookieKeys {
    String DDC_TICKET = "ddc_ticket";

    String USER_NAME = "username";

    String DIDI_LOCALE = "didi_locale";
}
