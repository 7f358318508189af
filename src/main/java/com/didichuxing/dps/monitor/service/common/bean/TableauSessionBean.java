/*
 * Holds the state of a Tableau web session: the workgroup session id, the XSRF token and the
 * cookies as Selenium Cookie objects. The two-argument constructor fills the id and token and
 * leaves cookies unset.
 */
package com.didichuxing.dps.monitor.service.common.bean;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import org.openqa.selenium.Cookie;

public class TableauSessionBean {

    private String workgroupSessionId;
    private String xsrfToken;
    private Set<Cookie> cookies;

    public TableauSessionBean() {
    }

    public TableauSessionBean(String workgroupSessionId, String xsrfToken) {
        this.workgroupSessionId = workgroupSessionId;
        this.xsrfToken = xsrfToken;
    }

    public String getWorkgroupSessionId() {
        return workgroupSessionId;
    }

    public void setWorkgroupSessionId(String workgroupSessionId) {
        this.workgroupSessionId = workgroupSessionId;
    }

    public String getXsrfToken() {
        return xsrfToken;
    }

    public void setXsrfToken(String xsrfToken) {
        this.xsrfToken = xsrfToken;
    }

    /**
     * Never returns null. While no cookies are set, each call hands back a new empty HashSet, so
     * anything added to that set is not kept in the bean.
     */
    public Set<Cookie> getCookies() {
        return Optional.ofNullable(cookies).orElse(new HashSet<>());
    }

    public void setCookies(Set<Cookie> cookies) {
        this.cookies = cookies;
    }
}
