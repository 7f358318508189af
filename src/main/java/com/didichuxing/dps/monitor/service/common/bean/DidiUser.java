/*
 * Holds a login user name together with its plain password; SecureApolloConfig builds one after
 * decrypting the configured password.
 */
package com.didichuxing.dps.monitor.service.common.bean;

/**
 * 登录用户：用户名和明文密码
 */
public class DidiUser {

    private String userName;
    private String password;

    public DidiUser(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }
}
