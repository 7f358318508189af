/*
 * Admin endpoints under /admin. One lists the current runtime values from the Apollo extension
 * manager as a map. The other AES-encrypts a supplied password with the key seed from
 * SecureApolloConfig and returns the ciphertext in a SimpleResult.
 */
package com.didichuxing.dps.monitor.webapi;

import com.didichuxing.dps.common.apollo.ext.core.ApolloExtManager;
import com.didichuxing.dps.common.result.ResultCodes;
import com.didichuxing.dps.common.result.Results;
import com.didichuxing.dps.common.result.SimpleResult;
import com.didichuxing.dps.monitor.service.common.utils.EncryptUtils;
import com.didichuxing.dps.monitor.service.remote.apollo.SecureApolloConfig;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/admin")
public class AdminController {

    @GetMapping("/apollo")
    @ResponseBody
    public Map<String, ?> apolloInfo() {
        return ApolloExtManager.listRuntimeValues();
    }

    @GetMapping(value = "/encrypt-pwd")
    @ResponseBody
    public SimpleResult<String> encryptPwd(@RequestParam(value = "p", required = false) String password) {
        SimpleResult<String> result = Results.newSimpleResult();
        // A null, empty or whitespace-only p fails with ILLEGAL_PARAM before any encryption.
        if (StringUtils.isBlank(password)) {
            Results.fail(result, ResultCodes.ILLEGAL_PARAM, "require[password]");
            return result;
        }

        try {
            // Any exception from encryption becomes an EXCEPTION result with the fixed message
            // "error", so the cause is not returned to the caller.
            Results.success(result, EncryptUtils.encryptWithAes(password, SecureApolloConfig.secure_keyseed));
        } catch (Exception ex) {
            Results.fail(result, ResultCodes.EXCEPTION, "error");
        }
        return result;
    }
}
