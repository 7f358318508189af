/*
 * Indexes toggles two ways: by name in nameIndex, and by namespace in namespaceIndex, where each
 * namespace maps to a list of toggle beans. put and remove take updateLock so writers change both
 * maps together, while reads use the concurrent maps without the lock and can briefly see one map
 * updated before the other. put rejects invalid toggles and new names beyond 10000, then replaces
 * the name entry and moves the bean between namespace lists; remove drops it from both.
 */
package com.weltetor.apollo.sdk.handler.store;

import com.weltetor.apollo.engine.model.toggles.Toggle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ToggleIndex {
    private static final Logger logger = LoggerFactory.getLogger(ToggleIndex.class);
    private static final int MAX_TOGGLE_SIZE = 10000;
    private ConcurrentHashMap<String, Bean<Toggle>> nameIndex;
    /**
     * CopyOnWriteArrayList lets getByNamespace copy a list while a put replaces or appends
     * elements in it.
     */
    private ConcurrentHashMap<String, CopyOnWriteArrayList<Bean<Toggle>>> namespaceIndex;
    private final transient ReentrantLock updateLock;

    public ToggleIndex() {
        this.nameIndex = new ConcurrentHashMap<String, Bean<Toggle>>();
        this.namespaceIndex = new ConcurrentHashMap<String, CopyOnWriteArrayList<Bean<Toggle>>>();
        this.updateLock = new ReentrantLock();
    }

    public Toggle get(String name) {
        // Null or empty names return early because ConcurrentHashMap rejects a null key.
        if (nullOrEmpty(name)) {
            return null;
        }
        Bean<Toggle> toggleBean = nameIndex.get(name);
        return Bean.convert(toggleBean);
    }

    public List<Toggle> getByNamespace(String namespace) {
        if (nullOrEmpty(namespace)) {
            return new ArrayList<Toggle>();
        }

        CopyOnWriteArrayList<Bean<Toggle>> beans = namespaceIndex.get(namespace);
        // An unknown namespace gives null, unlike the empty list returned for a null or empty
        // namespace.
        return Bean.convert(beans);
    }

    public boolean put(Toggle toggle) {
        if (toggle.isValid() == false) {
            logger.warn("invalid toggle: " + toggle.getName());
            return false;
        }
        // Once 10000 names are held, put stores no new name; a name already held is still updated.
        if (nameIndex.size() >= MAX_TOGGLE_SIZE && !nameIndex.containsKey(toggle.getName())) {
            logger.error("Error, toggles reach max limit:{}, new toggle will be ignored!", MAX_TOGGLE_SIZE);
            return false;
        }

        updateLock.lock();
        try {
            Bean<Toggle> oldToggleBean = nameIndex.get(toggle.getName());
            // The stored version is the toggle's last modify time, and the load time is now.
            LoadStatus loadStatus = new LoadStatus(System.currentTimeMillis(), toggle.getLastModifyTime());
            Bean<Toggle> toggleBean = new Bean<Toggle>(loadStatus, toggle);
            nameIndex.put(toggle.getName(), toggleBean);
            // Runs under the same lock as the nameIndex put, so oldToggleBean is exactly the bean
            // just replaced.
            updateNamespaceIndex(oldToggleBean, toggleBean);
        } finally {
            updateLock.unlock();
        }
        return true;
    }

    private void updateNamespaceIndex(Bean<Toggle> oldToggleBean, Bean<Toggle> toggleBean) {
        // Only namespaces dropped from the published list lose the old bean; kept ones have it
        // replaced in place. Old published [22, 11] and new [22]: 11's list loses the old bean,
        // and 22's entry is swapped by updateToggleList.
        if (oldToggleBean!= null) {
            List<String> deletedNamespaces = getDeletedNamespaces(oldToggleBean, toggleBean);
            removeToggleBeanFromNamespaceIndex(oldToggleBean, deletedNamespaces);
        }
        Toggle toggle = toggleBean.getObject();
        for (String ns : toggle.getAllNamespaces()) {
            CopyOnWriteArrayList<Bean<Toggle>> toggles = namespaceIndex.get(ns);
            // The check-then-put is not atomic on its own; every caller holds updateLock, so no
            // other writer creates the same list at once.
            if (toggles == null) {
                toggles = new CopyOnWriteArrayList<Bean<Toggle>>();
                namespaceIndex.put(ns, toggles);
            }
            updateToggleList(toggleBean, toggles);
        }
    }

    private List<String> getDeletedNamespaces(Bean<Toggle> oldToggleBean, Bean<Toggle> toggleBean) {
        List<String> deletedNamespaces = new ArrayList<String>();
        // A null old list means nothing to delete; a null new list means every old published
        // namespace counts as deleted.
        if (oldToggleBean == null || oldToggleBean.getObject().getPublishedNamespaces() == null) {
            return deletedNamespaces;
        }
        List<String> oldNamespaces = oldToggleBean.getObject().getPublishedNamespaces();
        if (toggleBean == null || toggleBean.getObject().getPublishedNamespaces() == null) {
            return oldNamespaces;
        }
        List<String> newNamespaces = toggleBean.getObject().getPublishedNamespaces();

        for (String oldNamespace : oldNamespaces) {
            if (!newNamespaces.contains(oldNamespace)) {
                deletedNamespaces.add(oldNamespace);
            }
        }
        return deletedNamespaces;
    }

    private void updateToggleList(Bean<Toggle> toggleBean, CopyOnWriteArrayList<Bean<Toggle>> toggles) {
        // Matches by name rather than by bean, so the toggle keeps its position in the list; with
        // no match the bean is appended.
        for (int i = 0; i< toggles.size(); i++) {
            Bean<Toggle> t = toggles.get(i);
            if (t.getObject().getName().equals(toggleBean.getObject().getName())) {
                toggles.set(i, toggleBean);
                return;
            }
        }
        toggles.add(toggleBean);
    }

    private void removeToggleBeanFromNamespaceIndex(Bean<Toggle> removed, List<String> namespaces) {
        // remove toggle from namespace index, filter deleted namespace eg: 22->11->22 should remove '11' from namespace index
        for (String ns : namespaces) {
            CopyOnWriteArrayList<Bean<Toggle>> toggles = namespaceIndex.get(ns);
            if (toggles == null) {
                logger.warn("Toggles not found when remove, names:{}", removed.getObject().getNamespace());
                // return, not continue, so namespaces after a missing list are left as they are.
                return;
            }
            // Bean does not override equals, so only the exact bean instance stored earlier is
            // removed.
            toggles.remove(removed);
        }
    }

    public void remove(String name) {
        if (nullOrEmpty(name)) {
            return;
        }

        updateLock.lock();
        try {
            // The removed bean is used below to find which namespace lists held it.
            Bean<Toggle> removed = nameIndex.remove(name);
            if (removed == null) {
                logger.warn("Toggle not found when remove, name:{}", name);
                return;
            }

            // All namespaces, not only published ones, since the toggle leaves every list it was
            // added to.
            removeToggleBeanFromNamespaceIndex(removed, removed.getObject().getAllNamespaces());

        } finally {
            updateLock.unlock();
        }
    }

    private boolean nullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public List<Toggle> toggles() {
        Collection<Bean<Toggle>> toggleBeans = nameIndex.values();
        // Returns a new list built from a weakly consistent view of nameIndex, in no fixed order.
        return Bean.convert(toggleBeans);
    }

    public List<Bean<Toggle>> getAllBeans() {
        // Returns the beans with their load status, copied into a new list.
        return new ArrayList<Bean<Toggle>>(nameIndex.values());
    }

    public int count() {
        return nameIndex.size();
    }
}
