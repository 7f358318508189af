/*
 * Looks up degrade settings for a user. getDegradeByName converts the ApolloUser, fetches the
 * named toggle and returns its executeDegrade output together with the toggle's version. Any
 * exception inside the lookup leaves the default degrade result in place; only the side effect
 * differs by kind. A bad user is just logged, a missing toggle makes the reporter ask for it, and
 * anything else is logged and reported as an error. The two report methods publish version status
 * under the "apollo/toggle" space.
 */
package com.weltetor.apollo.sdk.handler;

import com.weltetor.apollo.engine.model.api.User;
import com.weltetor.apollo.engine.model.api.UserException;
import com.weltetor.apollo.engine.model.toggles.Toggle;
import com.weltetor.apollo.sdk.ApolloUser;
import com.weltetor.apollo.sdk.exception.ToggleNotExistedException;
import com.weltetor.apollo.sdk.handler.store.ToggleRepository;
import com.weltetor.apollo.sdk.model.api.DegradeResult;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DegradeHandler {

    private Logger LOGGER = LoggerFactory.getLogger(DegradeHandler.class);

    private Reporter reporter;

    private ToggleRepository toggleRepository;

    private final String SPACE = "apollo/toggle";

    public DegradeHandler(Reporter reporter, ToggleRepository toggleRepository) {
        this.reporter = reporter;
        this.toggleRepository = toggleRepository;
    }

    public DegradeResult getDegradeByName(String name, ApolloUser user) {
        // Starting from the default lets every catch branch fall through to the single return.
        DegradeResult degradeResult = DegradeResult.createDefaultDegradeResult();

        try {
            User u = UserHelper.convert(user);

            Toggle toggle = toggleRepository.get(name);
            if (toggle == null) {
                throw new ToggleNotExistedException(name);
            }

            List<Map<String, Object>> configs = toggle.executeDegrade(u);
            degradeResult = new DegradeResult(configs, toggle.getVersion());

        } catch (UserException e) {
            // User key异常, return default degrade result.
            LOGGER.error("User key is empty, return default degrade result.");

        } catch (ToggleNotExistedException e) {
            // Toggle not exists
            reporter.askToggle(name);

        } catch (Exception e) {
            // 内部未知异常, return default degrade result.
            LOGGER.error("Unknown exception, return default degrade result.", e);
            reporter.reportError("Exception when get toggle by name, errMsg: "
                    + e.getMessage());
        }

        return degradeResult;
    }

    public void reportLoadedVersion(String degradeName, String version) {
        // The current time is reported as the change time of the loaded version.
        reporter.reportRunningStatus(SPACE, degradeName, System.currentTimeMillis(), version);
    }

    public void reportRunningVersion(String degradeName, String version, String group) {
        // Version and group are joined with a hyphen, so version "12" with group "B" is reported
        // as extra "version" = "12-B".
        String group_version = version+"-"+group;
        reporter.addExtra(SPACE, degradeName, "version", group_version);
    }

}
