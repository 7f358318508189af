/*
 * Divides each day's minutes into a repeating cycle of count slices, each sliceLength minutes
 * long. It tests whether a time falls in the slice numbered index, counting from 1.
 */
package com.weltetor.apollo.engine.common.time;

public class TimeSlice {
    private final int sliceLength;
    private final int count;
    private final int index;

    public TimeSlice(int sliceLength, int count, int index) {
        this.sliceLength = sliceLength;
        this.count = count;
        this.index = index;
    }

    /**
     * Read {@code TimeSlice} from a String.
     * <p>
     * String format is "size,count-index".
     * </p>
     */
    public static TimeSlice readValue(String value) throws IllegalArgumentException {
        // Text such as "30,4-2" means slices of 30 minutes, a cycle of 4 and slice 2. Only an
        // index above count is rejected; bad numbers throw NumberFormatException and missing
        // separators throw ArrayIndexOutOfBoundsException.
        String[] items = value.trim().split(",");
        int length = Integer.parseInt(items[0].trim());
        String[] countIndex = items[1].trim().split("-");
        int count = Integer.parseInt(countIndex[0].trim());
        int index = Integer.parseInt(countIndex[1].trim());
        if (index > count) {
            throw new IllegalArgumentException("Index over count:" + value);
        }
        return new TimeSlice(length, count, index);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TimeSlice timeSlice = (TimeSlice) o;

        if (sliceLength != timeSlice.sliceLength) return false;
        if (count != timeSlice.count) return false;
        return index == timeSlice.index;

    }

    @Override
    public int hashCode() {
        int result = sliceLength;
        result = 31 * result + count;
        result = 31 * result + index;
        return result;
    }

    public boolean contains(HourMinute hourMinute) {
        // Takes the minutes modulo the cycle length, divides by sliceLength and adds one. For
        // example, 10:45 is 645, 645 % 120 = 45 and 45 / 30 = 1, giving slot 2. A zero sliceLength
        // or count throws ArithmeticException.
        int idx = hourMinute.minutes() % (sliceLength * count) / sliceLength + 1;
        return index == idx;
    }
}
