/*
 * Formats a single INFO event through AcPatternLayout and checks that %T gives the current
 * thread's name and id joined by a colon, while %t, %m and %n keep their usual log4j meanings.
 */
package com.galbetia.common.aclog;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class AcPatternLayoutTest {
    @Test
    public void threadLetterGivesNameAndIdAndStockLettersKeepTheirMeaning() {
        Thread thread = Thread.currentThread();
        LoggingEvent event = new LoggingEvent(Logger.class.getName(), Logger.getLogger("x"), Level.INFO, "hello", null);
        assertEquals(thread.getName() + "|" + thread.getName() + ":" + thread.getId() + "|hello\n",
                new AcPatternLayout("%t|%T|%m%n").format(event));
    }
}
