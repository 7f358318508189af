/*
 * Rotates an experiment through groupCount groups over time. Each day is cut into fixed slices,
 * and the slice number picks the group index, optionally shifted by the days elapsed since a start
 * date. The constructor reads start, slice and switch_days from the single map in the partition's
 * objects list. getIndex reads the injected clock and moves startDate back when the clock is
 * earlier than it.
 */
package com.weltetor.apollo.engine.model.experiment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class TimeSwitchPartition implements Partition {

    private int groupCount;
    private int sliceInSeconds;
    private boolean switchDaily;
    private Date startDate;
    private IDateTimeGenerator dateGenerator;
    private final Pattern datePattern = Pattern.compile("[0-9]{4}-[0-9]{1,2}-[0-9]{1,2}");
    private final int SECONDS_IN_DAY = 60 * 60 * 24;

    public TimeSwitchPartition(Map partition, int groupCount, IDateTimeGenerator dateGen) throws ParseException {
        this.groupCount = groupCount;
        this.dateGenerator = dateGen;
        List objects = (List) partition.get("objects");
        Map partitionRuleMap = tryGetFirstOfList(objects);
        startDate = tryGetStartDate(partitionRuleMap);
        // slice is given in minutes as a string; "30" becomes 1800 seconds.
        sliceInSeconds = Integer.parseInt((String) partitionRuleMap.get("slice")) * 60;
        // Only the exact string "1" turns on daily switching.
        switchDaily = partitionRuleMap.get("switch_days").equals("1");
    }

    private Date tryGetStartDate(Map ruleMap) throws ParseException {
        String start = (String) ruleMap.get("start");
        SimpleDateFormat format;
        // A value with only year, month and day parses as midnight; anything else must also carry
        // a time of day in HH:mm:ss.
        if (datePattern.matcher(start).matches()) {
            format = new SimpleDateFormat("yyyy-MM-dd");
        } else {
            format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
        return format.parse(start);
    }



    private Map tryGetFirstOfList(List objects) {
        if (objects != null && objects.size() == 1) {
            return (Map) objects.get(0);
        } else
            throw new IllegalArgumentException("<objects> in partition are not exactly 1 element.");
    }

    @Override
    public boolean valid() {
        return true;
    }

    @Override
    public int getIndex() {
        Date currentDate = dateGenerator.getCurrentDate();
        if (currentDate.before(startDate)) {
            adjustStartTime(currentDate);
        }
        long patternIndex = 0;
        if (switchDaily) {
            // With groupCount 3, a 3600-second slice and daily switching, a time 1 day 5.5 hours
            // after start gives patternIndex 1 and sliceOfDay 5. The index is then (5 + 1) % 3 =
            // 0; without daily switching it would be 2.
            patternIndex = ((currentDate.getTime() - startDate.getTime()) / 1000 / SECONDS_IN_DAY) % groupCount;
        }
        int sliceOfDay = (int) (((currentDate.getTime() - startDate.getTime()) / 1000) % SECONDS_IN_DAY / sliceInSeconds);
        return (int) ((sliceOfDay + patternIndex) % groupCount);
    }

    // Moves the start back by whole cycles of groupCount days so it lies before the current date
    private void adjustStartTime(Date currentDate) {
        long diffDays = (startDate.getTime() - currentDate.getTime()) / 1000 / SECONDS_IN_DAY;
        // If start is 4.5 days ahead and groupCount is 3, diffDays is 4 and circle is 2, so start
        // moves back 6 days to 1.5 days before now. Moving by whole multiples of groupCount days
        // keeps the daily pattern unchanged.
        long circle = (diffDays + 1) / groupCount + 1;
        Calendar newStart = Calendar.getInstance();
        newStart.setTime(startDate);
        newStart.add(Calendar.DAY_OF_MONTH, (int) -circle * groupCount);
        startDate = newStart.getTime();
    }

}
