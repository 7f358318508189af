/*
 * Supplies the current time so partitions can be given a substitute clock. The system
 * implementation reads the wall clock, with getTime in whole seconds since the epoch cast to int.
 */
package com.weltetor.apollo.engine.model.experiment;

import java.util.Date;

public interface IDateTimeGenerator {
    Date getCurrentDate();

    int getTime();

    class SystemDateGenerator implements IDateTimeGenerator{

        @Override
        public Date getCurrentDate(){
            return new Date(System.currentTimeMillis());
        }

        @Override
        public int getTime() {
            return (int) (System.currentTimeMillis() / 1000);
        }
    }
}
