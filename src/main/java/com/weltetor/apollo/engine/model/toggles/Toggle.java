/*
 * Holds one feature toggle's settings and evaluates users against it. execute first lets the
 * experiment claim users through its whitelist, runs the remaining users through the rule runner,
 * assigns experiment groups to allowed results, and then returns results in the input order.
 * executeDegrade collects group argument maps for one user without running the rule. The inner
 * helper scans the runner's rule tree and each group's assign rule when it is constructed,
 * recording which user group ids and tag names are referenced.
 */
package com.weltetor.apollo.engine.model.toggles;

import com.weltetor.apollo.engine.RequestException;
import com.weltetor.apollo.engine.model.api.ToggleResult;
import com.weltetor.apollo.engine.model.api.User;
import com.weltetor.apollo.engine.model.api.UserHelper;
import com.weltetor.apollo.engine.model.api.UserResult;
import com.weltetor.apollo.engine.model.experiment.Experiment;
import com.weltetor.apollo.engine.model.experiment.ExperimentGroup;
import com.weltetor.apollo.engine.model.rules.ListedRule;
import com.weltetor.apollo.engine.model.rules.MustRule;
import com.weltetor.apollo.engine.model.rules.Rule;
import com.weltetor.apollo.engine.model.rules.ShouldRule;
import com.weltetor.apollo.engine.model.rules.atomics.ClientParameter;
import com.weltetor.apollo.engine.model.rules.atomics.TagRule;
import com.weltetor.apollo.engine.model.rules.atomics.UserGroupRule;
import com.weltetor.apollo.engine.model.runner.FalseRunner;
import com.weltetor.apollo.engine.model.runner.RuleRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Toggle {
    /**
     * Kind reported with each result; intValue is the numeric code for each constant.
     */
    public enum ToggleType {
        ABTEST (1),
        LAUNCH (2),
        OLD_LAUNCH (3);

        public int intValue;
        ToggleType(int index) {
            this.intValue = index;
        }
    }
    private String namespace;
    private String name;
    private int logRate;
    /**
     * Read only by getToggleType: 1 means LAUNCH, and 0 may mean OLD_LAUNCH depending on the log
     * rate.
     */
    private int version;
    private int cachePlan;
    private RuleRunner runner;  // 访问规则
    private Experiment experiment;  // 实验相关
    private List<String> publishedNamespaces;
    private long lastModifyTime;
    private final ToggleHelper helper;

    public Toggle (String namespace, String name, long lastModifyTime, int logRate, int version, RuleRunner runner, Experiment experiment, List<String> publishedNamespaces) {
        this.namespace = namespace;
        this.name = name;
        this.logRate = logRate;
        this.version = version;
        this.runner = runner;
        this.experiment = experiment;
        this.lastModifyTime = lastModifyTime;
        this.publishedNamespaces = publishedNamespaces;
        // Must be created last, because the helper reads runner and experiment while it is being
        // built.
        this.helper = new ToggleHelper();
    }

    public Toggle (String namespace, String name, long lastModifyTime, int logRate, RuleRunner runner, Experiment experiment) {
        // Defaults version to 0 and published namespaces to null.
        this(namespace, name, lastModifyTime, logRate, 0, runner, experiment, null);
    }

    public Toggle(String namespace, String name, long lastModifyTime, int logRate, int version, int cachePlan,
                  RuleRunner runner, Experiment experiment, List<String> publishedNamespaces) {
        this(namespace, name, lastModifyTime, logRate, version, runner, experiment, publishedNamespaces);
        // The only constructor that sets cachePlan; the others leave it at 0.
        this.cachePlan = cachePlan;
    }

    //将invalid实验配置 默认设置为false
    public Toggle(String namespace, String toggleName) {
        // Toggle with a FalseRunner and an empty experiment; log rate 0 and version 0 make
        // getToggleType report OLD_LAUNCH.
        this(namespace, toggleName, 0, 0, new FalseRunner(), Experiment.createEmpty(toggleName,0));
    }

    public Toggle(String namespace, String toggleName, List<String> publishedNamespaces) {
        this(namespace, toggleName, 0, 0, 0, new FalseRunner(), Experiment.createEmpty(toggleName,0), publishedNamespaces);
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public List<String> getPublishedNamespaces(){
        return this.publishedNamespaces;
    }

    /**
     * Own namespace first, then any published ones; a null published list yields only the own
     * namespace.
     */
    public List<String> getAllNamespaces() {
        List<String> namespaces = new ArrayList<String>();
        namespaces.add(this.namespace);
        if (this.publishedNamespaces != null)
            namespaces.addAll(this.publishedNamespaces);
        return namespaces;
    }

    public RuleRunner getRunner() {
        return runner;
    }

    public Experiment getExperiment() {
        return experiment;
    }

    public ToggleResult execute(List<User> users) throws RequestException {
        // Works on a copy so the caller's list is not changed by the filtering below.
        List<User> todo = new ArrayList(users);
        List<UserResult> allowedByWhitelist = this.experiment.assignByWhiteList(todo);
        UserHelper.filterByResult(todo, allowedByWhitelist);
        // 功能开启
        List<UserResult> results = this.runner.allow(todo);

        // 生成实验分组信息
        for (UserResult result: results) {
            // Only allowed results get an experiment group; denied results pass through unchanged.
            if (!result.isAllow())
                continue;

            this.experiment.assign(result);
        }

        // Whitelist results are appended after the runner's results, so the order is rebuilt
        // below.
        results.addAll(allowedByWhitelist);

        // A single result needs no reordering.
        if (results.size() > 1) {
            results = arrange(results, users);
        }

        return new ToggleResult(this.namespace,this.name, this.logRate, getToggleType(), this.cachePlan, results);
    }

    /**
     * Rebuilds the list in the caller's user order by matching User keys. For users [a, b] with
     * results [b from the runner, a from the whitelist], the output is [a, b]. A user with no
     * result gets a null entry, and duplicate users share the last result stored for them.
     */
    private List<UserResult> arrange(List<UserResult> results, List<User> users) {
        Map<User, UserResult> resultMap = new HashMap<>();
        for (UserResult result : results) {
            resultMap.put(result.getUser(), result);
        }

        List<UserResult> userResults = new ArrayList<>();
        for (User user : users) {
            UserResult result = resultMap.get(user);
            userResults.add(result);
        }

        return userResults;
    }

    public List<Map<String, Object>> executeDegrade(User user) {
        List<Map<String, Object>> configs = new ArrayList<Map<String, Object>>();
        // An empty list means the user was not whitelisted.
        List<UserResult> results = experiment.assignByWhiteList(Collections.singletonList(user));
        // A non-whitelisted user in an experiment that has a whitelist gets the args of the first
        // group that accepts them; every other case returns the args of all groups.
        if (results.isEmpty() && experiment.containWhiteList()) {
            for (ExperimentGroup group : experiment.getExperimentGroups()) {
                if (group.allow(user)) {
                    configs.add(group.getAssignment().getArgs());
                    // At most one config is added in this branch.
                    break;
                }
            }
        } else {
            for (ExperimentGroup group : experiment.getExperimentGroups()) {
                configs.add(group.getAssignment().getArgs());
            }
        }

        return configs;
    }

    /**
     * Needs a non-empty namespace and name and a runner; the experiment is not checked.
     */
    public boolean isValid() {
        return this.namespace != null && !this.namespace.isEmpty()
            && this.name != null && this.runner != null && !this.name.isEmpty();
    }

    public long getLastModifyTime() {
        return lastModifyTime;
    }

    public int logRate() {
        return logRate;
    }

    public int getCachePlan() {
        return cachePlan;
    }

    public String getVersion() {
        // Built from the last modify time, not from the version field.
        return String.valueOf(lastModifyTime);
    }

    /**
     * Version 1 always gives LAUNCH; version 0 with logRate 500 gives OLD_LAUNCH, version 0 with
     * logRate 1000 gives ABTEST, and any other version gives ABTEST.
     */
    public ToggleType getToggleType(){
        ToggleType toggleType = ToggleType.ABTEST;
        if(this.version == 1) {
            toggleType = ToggleType.LAUNCH;
        } else if (this.version == 0 && this.logRate < 1000) {
            toggleType = ToggleType.OLD_LAUNCH;
        }
        return toggleType;
    }

    public ToggleHelper getHelper() {
        return this.helper;
    }

    /**
     * Inner class that reads the enclosing toggle's runner and experiment, so those must be
     * assigned before it is created.
     */
    public class ToggleHelper {
        /**
         * Maps each referenced user group id to its rule's noun; a repeated id keeps the noun from
         * the last rule visited.
         */
        private Map<String, String> usedUserGroupIds = new HashMap<>();
        private Map<String, String> usedTagIds = new HashMap<>();

        public ToggleHelper() {
            // A null runner is skipped, and getExperimentAssignRules returns an empty list for a
            // null experiment.
            if (runner != null) {
                parseAndSetUsedUserGroupIdAndTagIds(runner.getRule());
            }

            for (Rule rule:getExperimentAssignRules()) {
                parseAndSetUsedUserGroupIdAndTagIds(rule);
            }
        }

        private List<Rule> getExperimentAssignRules() {
            List<Rule> assignRules = new ArrayList<>();
            if (experiment == null)
                return assignRules;

            List<ExperimentGroup> groups = experiment.getExperimentGroups();
            for (ExperimentGroup group : groups) {
                assignRules.add(group.getAssignRule());
            }

            return assignRules;
        }

        /**
         * Keys are group names; values are the equality values of each group's whitelist rule, but
         * only when that rule has the client parameter subject.
         */
        public Map<String, Set<String>> getExpGroupWhitelistValues() {
            Map<String, Set<String>> expGroupWhitelistValues = new HashMap<>();
            List<ExperimentGroup> experimentGroupList = experiment.getExperimentGroups();
            // A null or empty group list gives an empty map.
            if (null == experimentGroupList || experimentGroupList.size() == 0) {
                return expGroupWhitelistValues;
            }
            for (ExperimentGroup experimentGroup : experimentGroupList) {
                //只获取clientParameter 类型的 whitelist。
                if (experimentGroup.getWhiteListRule().subject().equals(ClientParameter.CLIENT_PARAMETER)) {
                    ClientParameter clientParameter = (ClientParameter)experimentGroup.getWhiteListRule();
                    Set<String> whitelistValues = clientParameter.getEqualClientParameters();
                    expGroupWhitelistValues.put(experimentGroup.getAssignment().getGroupName(), whitelistValues);
                }
            }

            return expGroupWhitelistValues;
        }

        public Map<String, String> getUsedUserGroupIds() {
            return usedUserGroupIds;
        }

        public Map<String, String> getUsedTagIds() {
            return usedTagIds;
        }

        private void parseAndSetUsedUserGroupIdAndTagIds(Rule rule) {
            // Should and must rules are walked recursively as listed rules, user group and tag
            // rules are recorded, and any other subject is ignored.
            if (ShouldRule.SHOULD.equals(rule.subject()) || MustRule.MUST.equals(rule.subject())) {
                ListedRule listedRule = (ListedRule)rule;
                for (Rule r : listedRule.getRules()) {
                    parseAndSetUsedUserGroupIdAndTagIds(r);
                }
            } else if (UserGroupRule.USER_GROUP.equals(rule.subject())) {
                UserGroupRule userGroupRule = (UserGroupRule)rule;
                List<String> groupIds = userGroupRule.getGroupIDs();
                for (String groupId : groupIds) {
                    usedUserGroupIds.put(groupId, userGroupRule.getNoun());
                }
            } else if (TagRule.TAG.equals(rule.subject())) {
                TagRule tagRule = (TagRule)rule;
                for (String tag : tagRule.getTagNames()) {
                    // A tag used by several rules keeps the noun of the last one visited.
                    usedTagIds.put(tag, tagRule.getNoun());
                }
            }
        }
    }
}
