/*
 * Pins how DateUtil handles "yyyy-MM-dd HH:mm:ss" strings: adding days rolls over month and year
 * ends and a leap February, and anything that cannot be read gives null.
 */
package com.media.watermarker.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class DateUtilTest {

    @Test
    public void addDaysCrossesMonthAndYear() {
        assertEquals("2027-01-02 10:00:00", DateUtil.addDays("2026-12-30 10:00:00", 3));
        // 2028 is a leap year, so Feb 28 plus two days passes Feb 29 and lands on Mar 1.
        assertEquals("2028-03-01 08:30:00", DateUtil.addDays("2028-02-28 08:30:00", 2));
        assertNull(DateUtil.addDays("not a time", 3));
    }

    @Test
    public void parseServerTimeGivesNullForWhatItCannotRead() {
        assertNull(DateUtil.parseServerTime(null));
        assertNull(DateUtil.parseServerTime(""));
        // Month 13 and hour 99 must give null rather than roll over into later dates, so the parse
        // is strict.
        assertNull(DateUtil.parseServerTime("2026-13-45 99:00:00"));
        assertNotNull(DateUtil.parseServerTime(DateUtil.getCurTime()));
    }
}
