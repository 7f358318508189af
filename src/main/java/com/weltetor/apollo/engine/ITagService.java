/*
 * Appends tag values to users' system attributes, given a map of the tags to fill. The shared
 * empty implementation does nothing for both appending and close.
 */
package com.weltetor.apollo.engine;

import com.weltetor.apollo.engine.model.api.User;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public interface ITagService extends Closeable {

    ITagService empty = new ITagService() {
        @Override
        public void appendAttributes(Map<String, String> usedTags, List<User> users) {
        }

        @Override
        public void close() throws IOException {

        }
    };

    /**
     * 填充标签到用户的系统属性中
     *
     * @param usedTags 要填充的标签
     * @param users    需要填充的用户
     */
    void appendAttributes(Map<String, String> usedTags, List<User> users);
}
