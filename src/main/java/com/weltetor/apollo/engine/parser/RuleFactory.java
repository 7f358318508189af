/*
 * Builds one leaf Rule from a rule map by its subject, then initialises it with the map's noun,
 * verb and objects. A factory instance carries one setting, the unified salted hash flag. The flag
 * is passed only to the two bucket rule kinds and affects only rules created after it is set.
 */
package com.weltetor.apollo.engine.parser;

import com.weltetor.apollo.engine.model.experiment.IDateTimeGenerator;
import com.weltetor.apollo.engine.model.rules.Rule;
import com.weltetor.apollo.engine.model.rules.atomics.CityRule;
import com.weltetor.apollo.engine.model.rules.atomics.ClientParameter;
import com.weltetor.apollo.engine.model.rules.atomics.DatePeriodRule;
import com.weltetor.apollo.engine.model.rules.atomics.DateTimePeriodRule;
import com.weltetor.apollo.engine.model.rules.atomics.DayOfWeekRule;
import com.weltetor.apollo.engine.model.rules.atomics.EnableFromRule;
import com.weltetor.apollo.engine.model.rules.atomics.EvenNumberRule;
import com.weltetor.apollo.engine.model.rules.atomics.GeoFenceRule;
import com.weltetor.apollo.engine.model.rules.atomics.HundredBucketRule;
import com.weltetor.apollo.engine.model.rules.atomics.OddNumberRule;
import com.weltetor.apollo.engine.model.rules.atomics.TagRule;
import com.weltetor.apollo.engine.model.rules.atomics.ThousandBucketRule;
import com.weltetor.apollo.engine.model.rules.atomics.TimePeriodRule;
import com.weltetor.apollo.engine.model.rules.atomics.TimeSliceRule;
import com.weltetor.apollo.engine.model.rules.atomics.UserGroupRule;
import com.weltetor.apollo.engine.model.rules.atomics.WhiteList;

import java.util.List;
import java.util.Map;

public class RuleFactory {
    /**
     * Starts false and can only be switched on, through the setter below; nothing turns it back
     * off.
     */
    private boolean usingUnifiedSaltedHash = false;

    public void setUsingUnifiedSaltedHash() {
        usingUnifiedSaltedHash = true;
    }

    @SuppressWarnings("unchecked")
    public Rule create(Map map, String toggleName) throws Exception {
        Rule rule = null;
        String subject = (String) map.get(Schema.SUBJECT);
        String noun = (String) map.get(Schema.NOUN);
        List objects = (List) map.get(Schema.OBJECTS);
        if (objects == null) {
            throw new IllegalArgumentException("objects should not be null!");
        }
        String verb = (String) map.get(Schema.VERB);
        switch (subject) {
            case "bucket":
                // Only this bucket rule also receives the noun at creation; it and the
                // hundred-bucket rule both get the toggle name and the hash flag.
                rule = ThousandBucketRule.create(toggleName, noun, usingUnifiedSaltedHash);
                break;
            case "exp_bucket":
                rule = HundredBucketRule.create(toggleName, usingUnifiedSaltedHash);
                break;
            case "city":
                rule = new CityRule();
                break;
            case "white_list":
                rule = new WhiteList();
                break;
            case "day_of_week":
                rule = new DayOfWeekRule();
                break;
            case "time_period":
                rule = new TimePeriodRule();
                break;
            case "time_slice":
                rule = new TimeSliceRule();
                break;
            case "odd":
                rule = new OddNumberRule();
                break;
            case "even":
                rule = new EvenNumberRule();
                break;
            case "client_parameter":
                rule = new ClientParameter();
                break;
            case "user_group":
                rule = new UserGroupRule();
                break;
            case "geo_fence":
                rule = new GeoFenceRule();
                break;
            case "date_period":
                rule = new DatePeriodRule();
                break;
            case "date_time_period":
                rule = new DateTimePeriodRule();
                break;
            case "tag":
                rule = new TagRule();
                break;
            case "enable_from":
                // Gets a system date generator, the same kind of source ExperimentParser hands to
                // a time-switching partition.
                rule = new EnableFromRule(new IDateTimeGenerator.SystemDateGenerator());
                break;
            default:
                throw new IllegalArgumentException("Unknown subject:" + subject);
        }
        // Every rule, the bucket ones included, is initialised here with the raw noun, verb and
        // objects list.
        rule.init(noun, verb, objects);
        return rule;
    }

}
