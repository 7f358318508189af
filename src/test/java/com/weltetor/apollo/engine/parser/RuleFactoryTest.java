/*
 * Builds single targeting rules from their JSON form through RuleFactory and checks Rule.allow
 * against users built by the user helper. The tests go subject by subject: hash buckets, user
 * attributes, system groups and tags, geo fences and clock-based rules. One test replaces
 * Namespace's toggle id set while a reader iterates it. The last checks the message raised for a
 * subject the factory does not know.
 */
package com.weltetor.apollo.engine.parser;

import com.weltetor.apollo.engine.model.api.User;
import com.weltetor.apollo.engine.model.namespace.Namespace;
import com.weltetor.apollo.engine.model.rules.Rule;
import com.weltetor.apollo.message.JsonMapper;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RuleFactoryTest {

    /**
     * JUnit 4 builds a new test instance for every test method, so no test sees a factory another
     * test has used.
     */
    private final RuleFactory factory = new RuleFactory();

    // rule from the store's JSON form, single quotes for double
    private Rule rule(String json) throws Exception {
        // Every rule is created under the toggle name demo_toggle. The replace swaps every single
        // quote, so a JSON value written here cannot itself hold an apostrophe.
        return factory.create(JsonMapper.readValue(json.replace('\'', '"'), Map.class), "demo_toggle");
    }

    /**
     * pairs is read two at a time as attribute name then value, so it must hold an even count;
     * with an odd count pairs[i + 1] goes out of bounds.
     */
    private User user(String key, String... pairs) throws Exception {
        User.Builder builder = User.builder().key(key);
        for (int i = 0; i < pairs.length; i += 2) {
            builder.add(pairs[i], pairs[i + 1]);
        }
        return builder.build();
    }

    @Test
    public void bucketRulesSplitUsersIntoDisjointSegments() throws Exception {
        // The two halves of each scale are expected to be disjoint and to cover every key tested,
        // so each of the twenty users must land in exactly one of them.
        Rule lowThousand = rule("{'subject':'bucket','objects':[[0,500]]}");
        Rule highThousand = rule("{'subject':'bucket','objects':[[500,1000]]}");
        Rule lowHundred = rule("{'subject':'exp_bucket','objects':[[0,50]]}");
        Rule highHundred = rule("{'subject':'exp_bucket','objects':[[50,100]]}");
        for (int i = 0; i < 20; i++) {
            User user = user("user" + i);
            // XOR is true only when exactly one of the two rules allows the user.
            assertTrue(lowThousand.allow(user) ^ highThousand.allow(user));
            assertTrue(lowHundred.allow(user) ^ highHundred.allow(user));
        }
        // A single number is accepted as well as a pair: 1000 is expected to let this user through
        // on bucket, while 0 on exp_bucket is not.
        assertTrue(rule("{'subject':'bucket','objects':[1000]}").allow(user("any")));
        assertFalse(rule("{'subject':'exp_bucket','objects':[0]}").allow(user("any")));
    }

    @Test
    public void userAttributeRules() throws Exception {
        // The user carries city, phone and os_type beside key 1001; the rules below read one of
        // these through their subject or their noun.
        User user = user("1001", "city", "1", "phone", "138", "os_type", "ios");
        assertTrue(rule("{'subject':'city','objects':[1,2]}").allow(user));
        assertFalse(rule("{'subject':'city','objects':[3]}").allow(user));
        // Without a noun, white_list compares the key. With noun phone it compares the phone
        // value, so 1001 no longer matches.
        assertTrue(rule("{'subject':'white_list','objects':['1001']}").allow(user));
        assertTrue(rule("{'subject':'white_list','noun':'phone','objects':['138']}").allow(user));
        assertFalse(rule("{'subject':'white_list','noun':'phone','objects':['1001']}").allow(user));
        // With key 1001 and no objects, the test expects odd to pass and even to fail.
        assertTrue(rule("{'subject':'odd','objects':[]}").allow(user));
        assertFalse(rule("{'subject':'even','objects':[]}").allow(user));
        assertTrue(rule("{'subject':'client_parameter','noun':'os_type','objects':['ios']}").allow(user));
        // The != verb inverts the match: ios equals the user's os_type, so the rule fails.
        assertFalse(rule("{'subject':'client_parameter','noun':'os_type','verb':'!=','objects':['ios']}").allow(user));
        // The user has no model attribute, and != is expected to fail rather than pass on the
        // missing value.
        assertFalse(rule("{'subject':'client_parameter','noun':'model','verb':'!=','objects':['x']}").allow(user));
    }

    @Test
    public void systemAttributeRules() throws Exception {
        // A fresh user matches neither rule. Adding the group and tag to the same User object
        // makes both match, so allow must look at the system attributes as they stand when it is
        // called.
        User user = user("1001");
        Rule userGroup = rule("{'subject':'user_group','noun':'uid','objects':['vip']}");
        Rule tag = rule("{'subject':'tag','noun':'passengerid','objects':['new_user']}");
        assertFalse(userGroup.allow(user));
        assertFalse(tag.allow(user));
        user.getSystemAttributes().addUserGroup("vip");
        user.getSystemAttributes().addTag("new_user");
        assertTrue(userGroup.allow(user));
        assertTrue(tag.allow(user));
    }

    @Test
    public void geoFenceRule() throws Exception {
        // 1000 m around a point; the first user is about 140 m away, the second about 8.5 km
        Rule circle = rule("{'subject':'geo_fence','objects':[{'type':'circle','radius':1000,'center':{'lng':116.40,'lat':39.90}}]}");
        // The square spans longitude 116.3 to 116.5 and latitude 39.8 to 40.0. The near user lies
        // inside it, and longitude 116.6 lies east of it.
        Rule polygon = rule("{'subject':'geo_fence','objects':[{'type':'polygon','points':["
                + "{'lng':116.3,'lat':39.8},{'lng':116.5,'lat':39.8},{'lng':116.5,'lat':40.0},{'lng':116.3,'lat':40.0}]}]}");
        User near = user("1", "lng", "116.401", "lat", "39.901");
        User far = user("2", "lng", "116.5", "lat", "39.9");
        assertTrue(circle.allow(near));
        assertFalse(circle.allow(far));
        assertTrue(polygon.allow(near));
        assertFalse(polygon.allow(user("3", "lng", "116.6", "lat", "39.9")));
    }

    @Test
    public void timeRules() throws Exception {
        User user = user("1001");
        // All seven day numbers are listed, so the plain rule holds on whatever day the test runs,
        // and != over them never holds.
        assertTrue(rule("{'subject':'day_of_week','objects':[1,2,3,4,5,6,7]}").allow(user));
        assertFalse(rule("{'subject':'day_of_week','verb':'!=','objects':[1,2,3,4,5,6,7]}").allow(user));
        // A period is accepted both as one start-end string and as a two-element pair.
        assertTrue(rule("{'subject':'time_period','objects':['00:00-23:59']}").allow(user));
        assertTrue(rule("{'subject':'time_period','objects':[['00:00','23:59']]}").allow(user));
        // The two slices are expected to be complementary, so XOR holds whichever slice the
        // current time falls in.
        assertTrue(rule("{'subject':'time_slice','objects':['30,2-1']}").allow(user)
                ^ rule("{'subject':'time_slice','objects':['30,2-2']}").allow(user));
        // The ranges are fixed, so these outcomes depend on the run date lying inside the wide
        // range and after the narrow one.
        assertTrue(rule("{'subject':'date_period','objects':['2000-01-01,2099-12-31']}").allow(user));
        assertFalse(rule("{'subject':'date_period','objects':['2000-01-01,2000-12-31']}").allow(user));
        assertTrue(rule("{'subject':'date_time_period','objects':[['2000-01-01 00:00:00','2099-12-31 23:59:59']]}").allow(user));
        assertFalse(rule("{'subject':'date_time_period','objects':[['2000-01-01 00:00:00','2000-01-01 23:59:59']]}").allow(user));
        // enable_from 0 is expected to pass. A non-numeric object such as later is expected to
        // fail rather than throw.
        assertTrue(rule("{'subject':'enable_from','objects':[0]}").allow(user));
        assertFalse(rule("{'subject':'enable_from','objects':['later']}").allow(user));
    }

    @Test
    public void namespaceResetLeavesReadersSetWhole() {
        Namespace namespace = new Namespace("demo");
        namespace.resetToggle(Arrays.asList(1L, 2L));
        // The ids are replaced while a loop iterates the set getToggleIds returned. The loop must
        // still finish, so that set must stay untouched by a later reset, and afterwards only the
        // last ids remain.
        for (Long id : namespace.getToggleIds()) {
            namespace.resetToggle(Arrays.asList(3L)); // as another thread may while this one reads
        }
        assertEquals(Collections.singleton(3L), namespace.getToggleIds());
    }

    @Test
    public void unknownSubjectIsRejected() throws Exception {
        // The AssertionError thrown inside try is not an IllegalArgumentException, so the catch
        // lets it through and a successful creation fails the test.
        try {
            rule("{'subject':'moon_phase','objects':[]}");
            throw new AssertionError("created a rule of unknown subject");
        } catch (IllegalArgumentException e) {
            assertEquals("Unknown subject:moon_phase", e.getMessage());
        }
    }
}
