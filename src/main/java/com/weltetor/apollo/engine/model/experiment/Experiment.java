/*
 * Maps users to one of several experiment groups. When the partition is valid, assign picks the
 * group at the partition's index for every user. Otherwise groups are tried in list order and the
 * first whose assign rule allows the user wins. assignByWhiteList separately matches users against
 * each group's whitelist rule. Each chosen Assignment is attached to a UserResult together with
 * the experiment's i18n names.
 */
package com.weltetor.apollo.engine.model.experiment;

import com.weltetor.apollo.engine.RequestException;
import com.weltetor.apollo.engine.model.api.Assignment;
import com.weltetor.apollo.engine.model.api.User;
import com.weltetor.apollo.engine.model.api.UserResult;
import com.weltetor.apollo.engine.model.rules.atomics.FalseRule;
import com.weltetor.apollo.engine.model.rules.atomics.TrueRule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class Experiment {
    private List<ExperimentGroup> experimentGroups;
    private Partition partition;
    private List<String> i18nNames;

    public Experiment(List<ExperimentGroup> experimentGroups, Partition partition, List<String> i18nNames) {
        this.experimentGroups = experimentGroups;
        this.partition = partition;
        this.i18nNames = i18nNames;
    }

    public Experiment(List<ExperimentGroup> experimentGroups, Partition partition) {
        this(experimentGroups, partition, Collections.<String>emptyList());
    }

    public List<ExperimentGroup> getExperimentGroups() {
        return experimentGroups;
    }

    /**
     * Builds a placeholder experiment with a single group named "_", so its test key reads like
     * "toggle:3:_". The group has a FalseRule whitelist and a TrueRule assign rule, and the
     * EmptyPartition routes assign to the rules.
     */
    public static Experiment createEmpty(String toggleName, int version) {
        List<ExperimentGroup> experimentGroups = new ArrayList<>();
        Assignment assignment = new Assignment(toggleName, version, "_", new HashMap<String, Object>());
        experimentGroups.add(new ExperimentGroup(assignment, new FalseRule(), new TrueRule()));
        return new Experiment(experimentGroups, new EmptyPartition(), Collections.<String>emptyList());
    }


    public void assign(UserResult result) throws RequestException {
        if (partition.valid()) {
            // The partition index must lie within the group list, otherwise get throws.
            result.assign(experimentGroups.get(partition.getIndex()).getAssignment(), i18nNames);
        } else {
            User user = result.getUser();
            for (ExperimentGroup group : experimentGroups) {
                if (group.allow(user)) {
                    result.assign(group.getAssignment(), i18nNames);
                    return;
                }
            }
            // Reached when no group's assign rule allows the user, so group order and rule
            // coverage decide whether assignment can fail.
            throw new RequestException("Cannot assign user:" + result);
        }
    }

    /**
     * Each user gets at most one result, marked allowed, from the first group whose whitelist
     * allows it. Users matching no group are left out of the list.
     */
    public List<UserResult> assignByWhiteList(List<User> users) {
        List<UserResult> userResults = new ArrayList<>();
        for (User user : users) {
            for (ExperimentGroup group : experimentGroups) {
                if (group.allowByWhiteList(user)) {
                    UserResult userResult = new UserResult(user, true);
                    userResult.assign(group.getAssignment(), i18nNames);
                    userResults.add(userResult);
                    break;
                }
            }
        }
        return userResults;
    }

    /**
     * Reads only the flag each group was built with, not its whitelist rule.
     */
    public boolean containWhiteList(){
        for (ExperimentGroup group : experimentGroups){
            if (group.isContainWhiteList()){
                return true;
            }
        }
        return false;
    }
}
