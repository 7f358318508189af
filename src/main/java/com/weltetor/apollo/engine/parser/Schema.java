/*
 * Map keys and subject values the parsers use to read decoded toggle and experiment maps. Rule
 * keys are subject, noun, verb and objects; experiment keys cover groups, partitions and i18n
 * names.
 */
package com.weltetor.apollo.engine.parser;

public class Schema {
    /**
     * RULE and EXP_RULE hold the same key; ExperimentParser reads group rules through EXP_RULE.
     */
    public final static String RULE = "rule";

    public final static String SUBJECT = "subject";
    public final static String NOUN = "noun";
    public final static String OBJECTS = "objects";
    public final static String VERB = "verb";

    public final static String EXP_GROUPS = "groups";
    public final static String EXP_GROUP_NAME = "name";
    public final static String EXP_GROUP_PARAMS = "params";
    /**
     * ToggleParser tests this key to pick the older group format.
     */
    public final static String EXP_GROUP_PERCENTAGE = "percentage";
    public final static String EXP_WHITE_LIST = "white_list";
    public final static String EXP_RULE = "rule";

    // partition
    public final static String EXP_PARTITION = "partition";
    public final static String EXP_I18N_PARAMETERS = "i18n_params";
    /**
     * Keys of the partition map, as in the time_switching example in ExperimentParser.
     */
    public final static String PARTITION_START = "start";
    public final static String PARTITION_SLICE = "slice";
    public final static String PARTITION_SWITCH_DAYS = "switch_days";

    //subjects
    public final static String SUBJECT_TIME_SWITCHING = "time_switching";
    public final static String SUBJECT_CITY_SLICE = "city_slice";
}
