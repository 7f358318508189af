/*
 * Unit tests for the BizService template: anonymous subclasses fill in beforeExecute as an
 * argument check and doExecute as the work, then execute() is called and its result is checked.
 * The helper execute(request, exception) builds a service whose doExecute throws the given
 * exception, so each assertion pins down which result code execute() maps one exception type to.
 */
package com.didichuxing.dps.common.test.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.didichuxing.dps.common.exception.ArgsCheckException;
import com.didichuxing.dps.common.exception.DpsServiceException;
import com.didichuxing.dps.common.request.BaseRequest;
import com.didichuxing.dps.common.result.ResultCodes;
import com.didichuxing.dps.common.result.Results;
import com.didichuxing.dps.common.result.SimpleResult;
import com.didichuxing.dps.common.support.template.BizService;
import com.didichuxing.dps.common.utils.TestUtils;

import java.sql.SQLException;

import org.junit.Test;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BizServiceTest extends TestUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(BizServiceTest.class);

    @Test
    public void test() throws Exception {
        UserRequest request = new UserRequest();
        request.setUserName("test");
        BizService<UserRequest, SimpleResult<User>> service = new BizService<UserRequest, SimpleResult<User>>(
                request, Results.newSimpleResult(), LOGGER) {
            @Override
            public void beforeExecute(UserRequest request, SimpleResult<User> result) throws ArgsCheckException, DpsServiceException {
                checkArgs(request.isUserPresent(), "userId require!");
            }

            @Override
            public void doExecute(UserRequest request, SimpleResult<User> result) throws DpsServiceException {
                User testUser = new User();
                testUser.setId(100L);
                testUser.setName("test-user");
                // "test-user" starts with "test", so this always throws and Results.success is
                // never reached; execute() is still expected to hand back a result.
                if (testUser.getName().startsWith("test")) {
                    throw new RuntimeException("fun");
                }
                Results.success(result, testUser);
            }
        };
        SimpleResult<User> result = service.execute();
        // result != null is passed to the inherited TestUtils helper; only the presence of a
        // result is checked here, not its code.
        test(result, result != null);
    }

    @Test
    public void testFailureCodes() throws Exception {
        // beforeExecute's check fails, as the request has no user name
        assertEquals(ResultCodes.ILLEGAL_PARAM.getCode(), execute(new UserRequest(), null).getCode());
        UserRequest request = new UserRequest();
        request.setUserName("test");
        // A DpsServiceException carries its own code, which execute() is expected to copy into the
        // result.
        DpsServiceException notExist = new DpsServiceException(ResultCodes.DATA_NOT_EXIST, "none");
        assertEquals(ResultCodes.DATA_NOT_EXIST.getCode(), execute(request, notExist).getCode());
        // the logged exception keeps where it was thrown
        assertTrue(notExist.getStackTrace().length > 0);
        // An SQLException maps to ERROR_DB and any other exception to EXCEPTION, per these two
        // assertions.
        assertEquals(ResultCodes.ERROR_DB.getCode(), execute(request, new SQLException("db down")).getCode());
        assertEquals(ResultCodes.EXCEPTION.getCode(), execute(request, new RuntimeException("fun")).getCode());
    }

    /**
     * A null exception is only passed where beforeExecute's check fails first; if doExecute were
     * reached with it, throw would raise a NullPointerException instead.
     */
    private static SimpleResult<User> execute(UserRequest request, Exception exception) {
        return new BizService<UserRequest, SimpleResult<User>>(request, Results.newSimpleResult(), LOGGER) {
            @Override
            public void beforeExecute(UserRequest request, SimpleResult<User> result) throws ArgsCheckException, DpsServiceException {
                checkArgs(request.isUserPresent(), "userId require!");
            }

            @Override
            public void doExecute(UserRequest request, SimpleResult<User> result) throws Exception {
                throw exception;
            }
        }.execute();
    }

    /**
     * Declares nothing itself, so setUserName and isUserPresent are inherited from BaseRequest.
     */
    public static class UserRequest extends BaseRequest {
        private static final long serialVersionUID = -5363052768637031384L;
    }

    /**
     * Payload type for the SimpleResult; built only in test(), where the throw stops it from being
     * stored.
     */
    public static class User {
        private String name;
        private Long id;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Long getId() {
            return id;
        }

        public void setId(Long id) {
            this.id = id;
        }
    }
}
