/*
 * Describes one toggle: namespace, name, version, log rate, cache plan, a rule map, an optional
 * experiment map and target namespaces. These are mapped to snake_case JSON keys. Validation
 * checks the identifiers with regular expressions and then walks the rule tree recursively, where
 * the subjects "should" and "must" nest further rules inside their objects list. Every problem is
 * added to one shared Validation, and experiment groups reuse the same rule checks.
 */
package com.weltetor.apollo.message;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ToggleMessage {

    private String namespace;
    private String name;
    private int version;
    private long lastModifyTime;
    /**
     * These defaults apply when the no-argument constructor is used for JSON reading and the key
     * is absent. The eight- and nine-argument constructors leave cachePlan at 0.
     */
    private int logRate = 1000;
    private int cachePlan = 0;
    /**
     * Raw maps hold the parsed JSON object as nested maps and lists, which is why the validators
     * cast entries to String, List and Map.
     */
    private Map rule;
    private Map experiment;
    private List<String> publishedNamespaces;
    private String schemaVersion;

    public ToggleMessage() {

    }

    public ToggleMessage(String namespace, String name, int version, long lastModifyTime, int logRate, Map rule, Map experiment, String schemaVersion) {
        this.namespace = namespace;
        this.name = name;
        this.version = version;
        this.lastModifyTime = lastModifyTime;
        this.logRate = logRate;
        this.rule = rule;
        this.experiment = experiment;
        this.schemaVersion = schemaVersion;
    }

    public ToggleMessage(String namespace, String name, int version, long lastModifyTime, int logRate, Map rule, Map experiment,
                         List<String> publishedNamespaces, String schemaVersion) {
        this(namespace, name, version, lastModifyTime, logRate, rule, experiment, schemaVersion);
        this.publishedNamespaces = publishedNamespaces;
    }

    public ToggleMessage(String namespace, String name, int version, long lastModifyTime, int logRate, int cachePlan, Map rule, Map experiment, List<String> publishedNamespaces, String schemaVersion) {
        this(namespace, name, version, lastModifyTime, logRate, rule, experiment, schemaVersion);
        this.publishedNamespaces = publishedNamespaces;
        this.cachePlan = cachePlan;
    }


    @JsonProperty("namespace")
    public String getNamespace() {
        return namespace;
    }

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("version")
    public int getVersion() {
        return version;
    }

    /**
     * A value of 0 is left out of the output, so a toggle with no modify time is written without
     * this key.
     */
    @JsonProperty("last_modify_time")
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    public long getLastModifyTime() {
        return lastModifyTime;
    }

    @JsonProperty("log_rate")
    public int getLogRate() {
        return logRate;
    }

    @JsonProperty("cache_plan")
    public int getCachePlan() {
        return cachePlan;
    }

    @JsonProperty("rule")
    public Map getRule() {
        return rule;
    }

    @JsonProperty("experiment")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public Map getExperiment() {
        return experiment;
    }

    /**
     * Left out only when null; an empty list is still written.
     */
    @JsonProperty("publish_to")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public List<String> getPublishedNamespaces() {
        return publishedNamespaces;
    }

    @JsonProperty("schema_version")
    public String getSchemaVersion() {
        return schemaVersion;
    }

    public String writeValueAsString() throws JsonProcessingException {
        return JsonMapper.writeValueAsString(this);
    }

    public static ToggleMessage readValue(String text) throws IOException {
        return JsonMapper.readValue(text, ToggleMessage.class);
    }

    /**
     * The caller passes requireRule from the enclosing action, so a missing rule matters only when
     * it is true. An experiment, when present, is checked in either case.
     */
    public Validation validate(boolean requireRule) {
        Validation validation = new Validation();
        if (!validateNamespace(namespace)) {
            validation.addErrorMessage("Namespace is invalid!");
        }
        if (!validateName(name)) {
            validation.addErrorMessage("Name is invalid");
        }
        if (StringUtil.isBlank(Integer.toString(version))) {
            validation.addErrorMessage("Version is blank");
        }

        if (requireRule) {
            validateRule(rule, validation);
        }
        if (experiment != null) {
            validateExperiment(experiment, validation);
        }
        return validation;
    }

    /**
     * Each non-empty group map may carry a rule, which is checked in full. It may also carry a
     * white list, which is checked as a rule only when its objects list has entries, so a white
     * list with no objects needs no subject or verb.
     */
    private void validateExperiment(Map experiment, Validation validation) {
        List groups = (List) experiment.get("groups");
        Iterator groupIterator = groups.iterator();
        while (groupIterator.hasNext()) {
            Map group = (Map) groupIterator.next();
            if (group != null && !group.isEmpty()) {
                Map rule = (Map) group.get("rule");
                if (rule != null) {
                    validateRule(rule, validation);
                }

                Map white_list = (Map) group.get("white_list");
                if (white_list != null) {
                    List objects = (List) white_list.get("objects");
                    if (objects != null && !objects.isEmpty()) {
                        validateRule(white_list, validation);
                    }
                }
            }

        }
    }

    private boolean validateName(String name) {
        // Allows letters, digits, underscore, dot and hyphen, but not a leading hyphen. For
        // example, "feature.v2" and ".x" match, while "-x" does not.
        return name.matches("[\\w.][\\w.-]*");
    }

    private boolean validateNamespace(String namespace) {
        return validateText(namespace);
    }

    private boolean validateText(String text) {
        // Requires at least two characters that start and end with a word character, with hyphens
        // only in between. For example, "a-b" matches, while "a" and "a-" do not.
        return text.matches("\\w[\\w-]*\\w");
    }

    /**
     * Recursive check in which a null or empty map is reported as blank. Subject and verb must be
     * non-blank and objects must be a list. An empty objects list is allowed only under the
     * subject "should".
     */
    private void validateRule(Map rule, Validation validation) {
        if (rule != null && !rule.isEmpty()) {
            String subject = (String)rule.get("subject");
            if (StringUtil.isBlank(subject)) {
                validation.addErrorMessage("Subject is blank");
            }

            String verb = (String)rule.get("verb");
            if (StringUtil.isBlank(verb)) {
                validation.addErrorMessage("Verb is blank");
            }

            List objects = (List)rule.get("objects");
            if (objects == null) {
                validation.addErrorMessage("Rule has no objects");
            } else if (objects.isEmpty()) {
                if (!"should".equals(subject)) {
                    validation.addErrorMessage("Rule has no objects");
                }
            } else {
                // Entries are judged by their toString, so a number or a nested map passes as long
                // as it is not null and not blank text.
                this.validateEmptyObjects(validation, objects);
                // For "should" and "must", each object is treated as a nested rule map and
                // validated the same way, so errors from any depth land in the same Validation.
                // For example, a "must" with two child rules that both lack a verb adds "Verb is
                // blank" twice.
                if (!StringUtil.isBlank(subject) && (subject.equals("should") || subject.equals("must"))) {
                    Iterator subRuleIterator = objects.iterator();

                    while(subRuleIterator.hasNext()) {
                        Map subRuleMap = (Map)subRuleIterator.next();
                        this.validateRule(subRuleMap, validation);
                    }
                }
            }

        } else {
            validation.addErrorMessage("Rule is blank");
        }
    }

    private void validateEmptyObjects(Validation validation, List objects) {
        Iterator objectIterator = objects.iterator();

        while(objectIterator.hasNext()) {
            Object o = objectIterator.next();
            if (o == null) {
                validation.addErrorMessage("Null is not allowed in objects");
            } else if (StringUtil.isBlank(o.toString())) {
                validation.addErrorMessage("Blank or empty string is not allowed in objects");
            }
        }

    }

}
