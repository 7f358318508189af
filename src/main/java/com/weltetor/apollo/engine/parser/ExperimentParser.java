/*
 * Turns one experiment's decoded map (a group list, an optional partition and optional i18n
 * parameter names) into an Experiment. parse chooses the partition from the partition subject,
 * then parseExperiment builds one ExperimentGroup per group map, in list order, from its name and
 * params, its optional white list and its assignment rule. Assignment rules become nested trees
 * through parseRule, which handles the two list-rule subjects itself and hands every other subject
 * to the given RuleFactory. Malformed input ends in an exception rather than a partial Experiment.
 */
package com.weltetor.apollo.engine.parser;

import com.weltetor.apollo.engine.model.api.Assignment;
import com.weltetor.apollo.engine.model.experiment.EmptyPartition;
import com.weltetor.apollo.engine.model.experiment.Experiment;
import com.weltetor.apollo.engine.model.experiment.ExperimentGroup;
import com.weltetor.apollo.engine.model.experiment.IDateTimeGenerator;
import com.weltetor.apollo.engine.model.experiment.Partition;
import com.weltetor.apollo.engine.model.experiment.TimeSwitchPartition;
import com.weltetor.apollo.engine.model.rules.ListedRule;
import com.weltetor.apollo.engine.model.rules.MustRule;
import com.weltetor.apollo.engine.model.rules.Rule;
import com.weltetor.apollo.engine.model.rules.ShouldRule;
import com.weltetor.apollo.engine.model.rules.atomics.ClientParameter;
import com.weltetor.apollo.engine.model.rules.atomics.FalseRule;
import com.weltetor.apollo.engine.model.rules.atomics.TrueRule;
import com.weltetor.apollo.message.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 实验中的分组和rule定义见：
 *
 *
{
"partition": {
"slice": 3,
"start": "2018-04-03 10:00:00",
"subject": "time_switching",
"switch_days": 1
},
"groups": [
    {
        "name": "code_B",
        "params": {},
        "rule": {}
    }
]
}
 *
 */
public class ExperimentParser {

    private static Logger logger = LoggerFactory.getLogger(ExperimentParser.class);

    /**
     * No partition map, or subject city_slice, gives an EmptyPartition and requires the first
     * group to carry a rule subject. The subject time_switching gives a TimeSwitchPartition sized
     * by the group count. Any other subject, including a partition map without one, throws.
     */
    public static Experiment parse(String toggleName, Map expMap, int version, RuleFactory ruleFactory) throws Exception {
        List groups = (List) expMap.get(Schema.EXP_GROUPS);
        if (groups.isEmpty()) {
            throw new IllegalArgumentException("Empty group list");
        }
        Map partition = (Map) expMap.get(Schema.EXP_PARTITION);

        if (null == partition) {
            //默认认为ssp_category为city_slice
            ensureConsistentOfAssignCategory(groups);
            return parseExperiment(toggleName, expMap, version, ruleFactory, groups, new EmptyPartition());
        }
        String subject = (String) (partition.get(Schema.SUBJECT));
        if (Schema.SUBJECT_CITY_SLICE.equals(subject)) {
            ensureConsistentOfAssignCategory(groups);
            return parseExperiment(toggleName, expMap, version, ruleFactory, groups, new EmptyPartition());
        } else if (Schema.SUBJECT_TIME_SWITCHING.equals(subject)) {
            // The partition receives the raw partition map, the number of groups and a system date
            // generator; group rule maps are never parsed on this path.
            TimeSwitchPartition timeSwitchPartition = new TimeSwitchPartition(partition, groups.size(), new IDateTimeGenerator.SystemDateGenerator());
            return parseExperiment(toggleName, expMap, version, ruleFactory, groups, timeSwitchPartition);
        } else {
            throw new IllegalArgumentException("experiment partition subject not support: " + subject);
        }
    }

    private static Experiment parseExperiment(String toggleName, Map expMap, int version, RuleFactory ruleFactory, List groups, Partition partition) throws Exception {
        List<ExperimentGroup> experimentGroups = new ArrayList<>();
        boolean isEmptyPartition = partition instanceof EmptyPartition;
        for (Object group : groups) {
            Map theGroup = (Map) group;
            Assignment assignment = parseAssignment(toggleName, version, theGroup);
            Rule whiteListRule = parseWhiteListRule(toggleName, ruleFactory, theGroup);
            // Group rules are parsed only under an EmptyPartition; under any other partition the
            // group's rule map is not read and a TrueRule is used instead.
            Rule assignRule = isEmptyPartition ? parseAssignRule(toggleName, ruleFactory, theGroup) : new TrueRule();
            boolean isContainWhiteList = containWhiteList(theGroup);
            experimentGroups.add(new ExperimentGroup(assignment, whiteListRule, assignRule, isContainWhiteList));
        }
        // Groups keep the order of the input list; the i18n names come from the top-level map, not
        // from any group.
        return new Experiment(experimentGroups, partition, parseI18nParameterNames(expMap));
    }

    /**
     * Parses each entry of the node's objects list as a child rule and appends it in input order,
     * skipping null results; a node without an objects list throws NullPointerException here.
     */
    private static void addChildren(Map map, String toggleName, ListedRule listRule, RuleFactory ruleFactory)
            throws Exception {
        List children = (List) map.get(Schema.OBJECTS);
        for (Object child : children) {
            Map childMap = (Map) child;
            Rule rule = parseRule(childMap, toggleName, ruleFactory);
            if (null != rule) {
                listRule.add(rule);
            }
        }
    }

    /**
     * Recursive descent: a subject equal to ShouldRule.SHOULD or MustRule.MUST becomes that list
     * rule filled with its parsed children, and any other subject becomes a leaf from the factory.
     * For example, a must node whose objects are a city map and a should node holding two
     * white_list maps yields a MustRule holding a CityRule and a ShouldRule with two WhiteList
     * rules.
     */
    private static Rule parseRule(Map map, String toggleName, RuleFactory ruleFactory) throws Exception {
        Rule rule;
        String subject = (String) map.get(Schema.SUBJECT);
        if (ShouldRule.SHOULD.equals(subject)) {
            rule = new ShouldRule();
            addChildren(map, toggleName, (ListedRule) rule, ruleFactory);
        } else if (MustRule.MUST.equals(subject)) {
            rule = new MustRule();
            addChildren(map, toggleName, (ListedRule) rule, ruleFactory);
        } else {
            rule = ruleFactory.create(map, toggleName);
        }
        return rule;
    }

    private static Rule parseAssignRule(String toggleName, RuleFactory ruleFactory, Map theGroup) throws Exception {
        Map ruleMap = (Map) theGroup.get(Schema.EXP_RULE);
        return parseRule(ruleMap, toggleName, ruleFactory);
    }

    /**
     * A missing i18n list gives an empty list; each element goes through toString, so a number 7
     * in the list becomes "7".
     */
    private static List<String> parseI18nParameterNames(Map theExp) {
        List objects = (List) theExp.get(Schema.EXP_I18N_PARAMETERS);
        List<String> ret = new ArrayList<>();
        if (objects == null) {
            return ret;
        }
        for (Object object : objects) {
            ret.add(object.toString());
        }
        return ret;
    }

    private static boolean containWhiteList(Map theGroup) {
        return null != theGroup.get(Schema.EXP_WHITE_LIST);
    }

    /**
     * A group without a white list gets a FalseRule; a white list that is present must use the
     * ClientParameter.CLIENT_PARAMETER subject, or the error is logged and the parse fails.
     */
    private static Rule parseWhiteListRule(String toggleName, RuleFactory ruleFactory, Map theGroup) throws Exception {
        Object whiteListObj = theGroup.get(Schema.EXP_WHITE_LIST);
        if (whiteListObj == null) {
            return new FalseRule();
        }
        Map ruleMap = (Map) whiteListObj;
        String subject = (String) ruleMap.get(Schema.SUBJECT);
        if (!ClientParameter.CLIENT_PARAMETER.equals(subject)) {
            logger.error("Not support subject {} for experiment_129 whitelist!", subject);
            throw new IllegalArgumentException("Not support rule type:" + subject);
        }
        return ruleFactory.create(ruleMap, toggleName);
    }

    /**
     * Name and params are passed through unchecked, so a group missing either yields an Assignment
     * holding null for it.
     */
    private static Assignment parseAssignment(String toggleName, int version, Map theGroup) {
        String groupName = (String) theGroup.get(Schema.EXP_GROUP_NAME);
        Map argsMap = (Map) theGroup.get(Schema.EXP_GROUP_PARAMS);
        return new Assignment(toggleName, version, groupName, argsMap);
    }

    /**
     * Return the subject name
     */
    private static String ensureConsistentOfAssignCategory(List<?> groupList) {
        // Only the first group's rule subject is checked; a blank one rejects the whole
        // experiment.
        String subject = getSubject(groupList, 0);
        if (StringUtil.isBlank(subject)) {
            throw new IllegalArgumentException("Empty subject for experiment_129 rule");
        }

        if (groupList.size() == 1) {
            return subject;
        }

        return subject;
    }

    /**
     * Reads the subject of the group's rule map as a string; a group without a rule map, or a rule
     * without a subject, throws NullPointerException.
     */
    private static String getSubject(List<?> groupList, int index) {
        Map groupMap = (Map) groupList.get(index);
        Map experimentRuleMap = (Map) groupMap.get(Schema.EXP_RULE);
        return experimentRuleMap.get(Schema.SUBJECT)
                .toString();
    }
}
