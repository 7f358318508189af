/*
 * Base request type holding the caller's user name, with a reflective toString inherited from
 * ToString.
 */
package com.didichuxing.dps.common.request;

import com.didichuxing.dps.common.lang.ToString;

import org.apache.commons.lang.StringUtils;

/**
 * Common parent of request types; carries the calling user's name.
 */
public class BaseRequest extends ToString implements ApiRequest {

    private static final long serialVersionUID = 6260146372416383431L;

    private String userName;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public boolean isUserPresent() {
        // Null, empty and whitespace-only names all count as absent.
        return StringUtils.isNotBlank(userName);
    }
}
