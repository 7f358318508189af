/*
 * Contract for evaluating toggles for one user, either singly or as a batch; implementations also
 * release their resources through close.
 */
package com.weltetor.apollo.engine;

import com.weltetor.apollo.engine.model.api.ToggleResult;
import com.weltetor.apollo.engine.model.api.User;
import com.weltetor.apollo.engine.model.toggles.Toggle;

import java.io.Closeable;
import java.util.List;

public interface Engine extends Closeable {

    List<ToggleResult> execute(List<Toggle> toggles, User user) throws Exception;

    ToggleResult execute(Toggle toggle, User user) throws Exception;
}
