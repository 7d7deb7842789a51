/*
 * Fixes how TimeUtils formats dates and compares "yyyy-MM-dd HH:mm:ss" strings. The times are
 * parsed with SimpleDateFormat in the default zone, so the checks hold in any zone.
 */
package com.galravex.lib

import com.galravex.lib.util.TimeUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.text.SimpleDateFormat

class TimeUtilsTest {

    @Test
    fun formatsDates() {
        val millis = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-06-01 09:05:07").time
        assertEquals("2024-06-01 09:05:07", TimeUtils.timeMillToDate(millis, "yyyy-MM-dd HH:mm:ss"))
        // millis2String leaves out the seconds: 09:05:07 becomes "09:05".
        assertEquals("2024-06-01 09:05", TimeUtils.millis2String(millis))
        assertEquals(TimeUtils.timeMillToDate(System.currentTimeMillis(), "yyyy-MM-dd"), TimeUtils.getCurrentTime().substring(0, 10))
    }

    @Test
    fun endWithinTwentyFourHoursOfStart() {
        val start = "2024-06-01 09:00:00"
        // judgmentDate is true only when the end is at or after the start and no more than 24
        // hours later. Exactly 24 h still passes. One second more fails, and so does one second
        // before the start.
        assertTrue(TimeUtils.judgmentDate(start, "2024-06-01 10:30:00"))
        assertTrue(TimeUtils.judgmentDate(start, "2024-06-02 09:00:00"))
        assertFalse(TimeUtils.judgmentDate(start, "2024-06-02 09:00:01"))
        assertFalse(TimeUtils.judgmentDate(start, "2024-06-01 08:59:59"))
    }

    @Test
    fun nowIsAfterAPastEndOnly() {
        assertTrue(TimeUtils.comparisonDate("2000-01-01 00:00:00"))
        assertFalse(TimeUtils.comparisonDate("2999-01-01 00:00:00"))
        // Text that cannot be parsed gives false, not an exception.
        assertFalse(TimeUtils.comparisonDate("not a date"))
    }
}
