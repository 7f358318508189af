/*
 * Builds an Experiment from the older group-list format, where each group gives a percentage
 * instead of an assignment rule. Percentages are laid end to end as consecutive hundred-bucket
 * ranges in list order. Each group may carry a white_list rule under its rule key. The result uses
 * an EmptyPartition and no i18n parameter names.
 */
package com.weltetor.apollo.engine.parser;

import com.weltetor.apollo.engine.model.api.Assignment;
import com.weltetor.apollo.engine.model.experiment.EmptyPartition;
import com.weltetor.apollo.engine.model.experiment.Experiment;
import com.weltetor.apollo.engine.model.experiment.ExperimentGroup;
import com.weltetor.apollo.engine.model.rules.Rule;
import com.weltetor.apollo.engine.model.rules.atomics.FalseRule;
import com.weltetor.apollo.engine.model.rules.atomics.HundredBucketRule;
import com.weltetor.apollo.engine.model.rules.atomics.WhiteList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Group list format:
 * [
 * {
 * "name": "code_A",
 * "percentage": 50,
 * "params": {
 * "area_id": 328,
 * "code": "A"
 * },
 * "rule": {
 * "verb": "=",
 * "noun": "client_phone",
 * "subject": "white_list",
 * "objects": [
 * "133", "134"
 * ]
 * }
 * },
 * {
 * "name": "code_B",
 * "percentage": 50,
 * "params": {
 * "area_id": 328,
 * "code": "B"
 * },
 * "rule": {
 * "verb": "=",
 * "noun": "client_phone",
 * "subject": "white_list",
 * "objects": [
 * "1"
 * ]
 * }
 * }
 * ]
 */
public class ExperimentParserForRule128 {
    private static Logger logger = LoggerFactory.getLogger(ExperimentParserForRule128.class);

    /**
     * startBucket carries the running total, so groups of 20, 30 and 50 get the ranges [0,20],
     * [20,50] and [50,100]. Each range is given to a HundredBucketRule as its single object, with
     * an empty noun and verb "=".
     */
    public static Experiment parse(String toggleName, List groupList, int version, RuleFactory ruleFactory) throws Exception {
        List<ExperimentGroup> experimentGroups = new ArrayList<>();
        int startBucket = 0;
        for (Object group : groupList) {
            Map theGroup = (Map) group;
            Assignment assignment = parseAssignment(toggleName, version, theGroup);
            Rule whiteListRule = parseWhiteListRule(toggleName, ruleFactory, theGroup);
            // Going through toString accepts both numeric and string percentages; a missing
            // percentage throws NullPointerException and non-integer text throws
            // NumberFormatException.
            int percent = Integer.parseInt(theGroup.get(Schema.EXP_GROUP_PERCENTAGE).toString());
            Rule assignRule = new HundredBucketRule(toggleName);
            List<Integer> bucketValue = new ArrayList<>();
            bucketValue.add(startBucket);
            bucketValue.add(startBucket + percent);
            startBucket = startBucket + percent;
            assignRule.init("", "=", Collections.singletonList(bucketValue));
            experimentGroups.add(new ExperimentGroup(assignment, whiteListRule, assignRule));
        }
        return new Experiment(experimentGroups, new EmptyPartition());
    }

    private static Rule parseWhiteListRule(String toggleName, RuleFactory ruleFactory, Map theGroup) throws Exception {
        // Unlike the newer format, the white list is read from the rule key, and it must use the
        // WhiteList.WHITE_LIST subject or the parse fails after logging.
        Object whiteListObj = theGroup.get(Schema.EXP_RULE);

        if (whiteListObj == null) {
            return new FalseRule();
        }
        Map ruleMap = (Map) whiteListObj;
        String subject = (String) ruleMap.get(Schema.SUBJECT);
        if (!WhiteList.WHITE_LIST.equals(subject)) {
            logger.error("Not support subject {} for experiment_128 whitelist!", subject);
            throw new IllegalArgumentException("Not support rule type:" + subject);
        }
        return ruleFactory.create(ruleMap, toggleName);
    }

    private static Assignment parseAssignment(String toggleName, int version, Map theGroup) {
        String groupName = (String) theGroup.get(Schema.EXP_GROUP_NAME);
        Map argsMap = (Map) theGroup.get(Schema.EXP_GROUP_PARAMS);
        return new Assignment(toggleName, version, groupName, argsMap);
    }

}
