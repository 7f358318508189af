/*
 * Turns JSON files in the "user_groups" space into UserGroup objects. The "toggle" field is bound
 * to a ToggleMetaMessage whose id must equal the file name. The message is validated, with data
 * required only for the IN_MEMORY_USER_GROUP type. It is then built into an in-memory group or,
 * for any other type, an InKSUserGroup from id and last modify time alone. A failed check is
 * logged and returns null, so BaseLoader skips the entry.
 */
package com.weltetor.apollo.sdk.handler.loader;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.weltetor.apollo.engine.model.meta.UserGroup;
import com.weltetor.apollo.engine.model.meta.usergroup.InKSUserGroup;
import com.weltetor.apollo.engine.model.meta.usergroup.InMemoryUserGroup;
import com.weltetor.apollo.message.JsonMapper;
import com.weltetor.apollo.message.ToggleMetaMessage;
import com.weltetor.apollo.message.Validation;
import com.weltetor.apollo.sdk.handler.Loader;
import com.weltetor.apollo.sdk.handler.Reader;
import com.weltetor.apollo.sdk.handler.Scheduler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserGroupLoader extends BaseLoader<UserGroup> implements Loader<UserGroup> {
    /**
     * This field hides the inherited logger; both use getClass(), so they share the same logger
     * name.
     */
    private final Logger logger = LoggerFactory.getLogger(getClass());

    public UserGroupLoader(Reader reader, Scheduler scheduler) {
        super(reader, "user_groups", scheduler);
    }

    @Override
    protected UserGroup parse(String name, String content) throws Exception {
        // Unlike ToggleLoader, there is no pre-check for the "toggle" field, so a missing field
        // leaves the message null and returns null without an error callback.
        FileUserGroup fileUserGroup = JsonMapper.readValue(content, FileUserGroup.class);
        ToggleMetaMessage toggleMetaMessage = fileUserGroup.getToggleMetaMessage();
        if (toggleMetaMessage == null) {
            return null;
        }
        String userGroupId = toggleMetaMessage.getId();
        if (!validateFileNameAndUGId(name, userGroupId)) {
            logger.error("fileName={} is inconsistent with userGroupId={}", name, userGroupId);
            return null;
        }

        boolean requireData = "IN_MEMORY_USER_GROUP".equals(toggleMetaMessage.getType());

        Validation validation = toggleMetaMessage.validate(requireData);
        if (!validation.isValid()) {
            // The whole file content is written to the log.
            logger.error("Error toggle meta message[{}]", content);
            return null;
        }
        return generateUserGroupByMetaMessage(toggleMetaMessage);
    }

    private boolean validateFileNameAndUGId(String fileName, String userGroupId) {
        return fileName.equals(userGroupId);
    }

    private UserGroup generateUserGroupByMetaMessage(ToggleMetaMessage message) {
        UserGroup userGroup;
        if ("IN_MEMORY_USER_GROUP".equals(message.getType())) {
            userGroup = InMemoryUserGroup.create(message.getId(), message.getLastModifyTime(), message.getData(), message.isEncrypted());
        } else {
            // Any type other than IN_MEMORY_USER_GROUP ends here, and the message's data and
            // encrypted flag are not passed on.
            userGroup = InKSUserGroup.create(message.getId(), message.getLastModifyTime());
        }
        return userGroup;
    }

    private static class FileUserGroup {
        @JsonProperty("toggle")
        private ToggleMetaMessage toggleMetaMessage;

        public ToggleMetaMessage getToggleMetaMessage() {
            return toggleMetaMessage;
        }
    }
}
