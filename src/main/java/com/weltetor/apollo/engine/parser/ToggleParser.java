/*
 * Turns a toggle's JSON into a Toggle in two parts. The toggle rule becomes a tree: "should" and
 * "must" nodes are composites filled recursively from "objects", and any other subject is a leaf
 * built by the shared RuleFactory. The runner creator then wraps that tree in a RuleRunner. The
 * experiment is built separately and sent to one of two group-format parsers, both given the same
 * RuleFactory.
 */
package com.weltetor.apollo.engine.parser;

import com.weltetor.apollo.engine.model.experiment.Experiment;
import com.weltetor.apollo.engine.model.rules.ListedRule;
import com.weltetor.apollo.engine.model.rules.MustRule;
import com.weltetor.apollo.engine.model.rules.Rule;
import com.weltetor.apollo.engine.model.rules.ShouldRule;
import com.weltetor.apollo.engine.model.runner.RuleRunner;
import com.weltetor.apollo.engine.model.runner.RunnerCreator;
import com.weltetor.apollo.engine.model.toggles.Toggle;
import com.weltetor.apollo.message.JsonMapper;
import com.weltetor.apollo.message.ToggleMessage;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ToggleParser {
    private final static Logger log = LoggerFactory.getLogger(ToggleParser.class);
    private RunnerCreator creator;
    private final RuleFactory ruleFactory;

    public ToggleParser(RunnerCreator creator, RuleFactory ruleFactory) {
        this.creator = creator;
        this.ruleFactory = ruleFactory;
    }

    public Toggle parse(String json) throws Exception {
        // Everything after this reads fields through ToggleMessage getters, never from the raw
        // JSON.
        ToggleMessage toggleMessage = JsonMapper.readValue(json, ToggleMessage.class);
        return parseToggle(toggleMessage);
    }

    /**
     * A toggle rule map is required; a null one throws. Any parse failure in the rule or the
     * experiment throws, and no Toggle is returned.
     */
    public Toggle parseToggle(ToggleMessage toggleMessage) throws Exception {
        String namespace = toggleMessage.getNamespace();
        String toggleName = toggleMessage.getName();
        int version = toggleMessage.getVersion();
        int logRate = toggleMessage.getLogRate();
        int cachePlan = toggleMessage.getCachePlan();
        long lastModifyTime = toggleMessage.getLastModifyTime();
        Map ruleMap = toggleMessage.getRule();
        Rule rule = parseRule(ruleMap, toggleName);
        // The toggle rule is parsed and wrapped before the experiment is read, so a bad rule
        // throws before any experiment parsing runs.
        RuleRunner ruleRunner = creator.create(rule);
        Map expMap = toggleMessage.getExperiment();
        List<String> publishedNamespaces = toggleMessage.getPublishedNamespaces();
        return new Toggle(namespace, toggleName, lastModifyTime, logRate, version, cachePlan, ruleRunner,
                createExperiment(expMap, toggleName, version), publishedNamespaces);
    }

    @SuppressWarnings("unchecked")
    private Experiment createExperiment(Map expMap, String toggleName, int version) throws Exception {
        if (expMap == null) {
            // An absent experiment still gives an empty Experiment tagged with this toggle's name
            // and version.
            return Experiment.createEmpty(toggleName, version);
        }
        // A missing "groups" key throws NullPointerException on isEmpty, while an empty list gives
        // an empty Experiment, so ExperimentParser's empty-list check is never reached from here.
        List groupList = (List) expMap.get(Schema.EXP_GROUPS);
        if (groupList.isEmpty()) {
            return Experiment.createEmpty(toggleName, version);
        }
        // The format is chosen from the first group only. If it has "percentage", the whole list
        // is parsed in the older format.
        if (versionBefore129((Map) groupList.get(0))) {
            return ExperimentParserForRule128.parse(toggleName, groupList, version, ruleFactory);
        }

        // The newer format receives the whole experiment map, because it also reads "partition"
        // and "i18n_params" beside "groups".
        return ExperimentParser.parse(toggleName, expMap, version, ruleFactory);
    }

    private boolean versionBefore129(Map map) {
        // Only the key's presence counts, so "percentage": null still selects the older format.
        return map.containsKey(Schema.EXP_GROUP_PERCENTAGE);
    }

    @SuppressWarnings("unchecked")
    private Rule parseRule(Map map, String toggleName) throws Exception {
        Rule rule;
        // A missing subject is null, matches neither composite, and goes to the factory as a leaf.
        String subject = (String) map.get(Schema.SUBJECT);
        if (ShouldRule.SHOULD.equals(subject)) {
            rule = new ShouldRule();
            // For example, {"subject":"should","objects":[a,b]} becomes a ShouldRule holding the
            // two rules built from a and b.
            addChildren(map, toggleName, (ListedRule) rule);
        } else if (MustRule.MUST.equals(subject)) {
            rule = new MustRule();
            addChildren(map, toggleName, (ListedRule) rule);
        } else {
            rule = ruleFactory.create(map, toggleName);
        }
        return rule;
    }

    /**
     * This fills both ShouldRule and MustRule. A missing "objects" list throws, and null children
     * are skipped.
     */
    private void addChildren(Map map, String toggleName, ListedRule listedRule) throws Exception {
        List children = (List) map.get(Schema.OBJECTS);
        for (Object child : children) {
            Map childMap = (Map) child;
            Rule rule = parseRule(childMap, toggleName);
            if (null != rule) {
                listedRule.add(rule);
            }
        }
    }
}
