/*
 * Keeps the robot's login credentials, which Apollo fills from the secure config: the user name in
 * clear and the password as AES ciphertext under the key seed. sessionDidiUser decrypts on every
 * call with EncryptUtils and the current seed. If the seed is changed, the stored password must be
 * encrypted again with the new seed, or decryption will not give it back.
 */
package com.didichuxing.dps.monitor.service.remote.apollo;

import com.didichuxing.dps.common.apollo.ext.spring.annotation.ApolloBean;
import com.didichuxing.dps.common.apollo.ext.spring.annotation.ApolloNamespace;
import com.didichuxing.dps.common.apollo.ext.spring.annotation.ApolloValue;
import com.didichuxing.dps.monitor.service.common.bean.DidiUser;
import com.didichuxing.dps.monitor.service.common.exception.RobotException;
import com.didichuxing.dps.monitor.service.common.utils.EncryptUtils;

import java.security.GeneralSecurityException;

/**
 * 安全配置：加密种子和机器人登录用户，密码存密文（/admin/encrypt-pwd 生成）
 */
@ApolloBean(configName = "secure")
@ApolloNamespace("dps_monitor")
public class SecureApolloConfig {

    @ApolloValue(desc = "AES密钥种子")
    public static String secure_keyseed = "dps-monitor";

    @ApolloValue(desc = "机器人登录用户名")
    public static String session_user_name;

    @ApolloValue(desc = "机器人登录密码密文")
    public static String session_user_password;

    public static DidiUser sessionDidiUser() {
        try {
            return new DidiUser(session_user_name, EncryptUtils.decryptWithAes(session_user_password, secure_keyseed));
        } catch (GeneralSecurityException ex) {
            // A malformed ciphertext or a mismatched seed comes out as an unchecked RobotException
            // that names the user but not the password.
            throw new RobotException(ex, "decrypt session password exception, user[{}]", session_user_name);
        }
    }
}
