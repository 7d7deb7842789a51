/*
 * Formats timestamps and compares date strings in the yyyy-MM-dd HH:mm:ss pattern; millis2String
 * drops the seconds. Each call builds a new SimpleDateFormat, so no formatter instance is shared
 * between callers.
 */
package com.galravex.lib.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeUtils {

    /**
     * 获取当前日期和时间
     * @return 当前日期和时间，格式：yyyy-MM-dd HH:mm:ss
     */
    @JvmStatic
    fun getCurrentTime(): String {
        // The Long millisecond value is passed straight to format, which accepts a Number and
        // treats it as a time.
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis())
    }

    /**
     * 时间戳转日期
     * @param time 时间戳
     * @param pattern 格式
     */
    @JvmStatic
    fun timeMillToDate(time: Long, pattern: String): String {
        val date = Date(time)
        val sdf = SimpleDateFormat(pattern)
        return sdf.format(date)
    }

    /**
     * 时间对比
     * @param date1 开始时间，格式：yyyy-MM-dd HH:mm:ss
     * @param date2 结束时间，格式：yyyy-MM-dd HH:mm:ss
     * @return 结束时间是否在开始时间之后的24小时内
     */
    @JvmStatic
    fun judgmentDate(date1: String?, date2: String?): Boolean {
        var flag = false
        val formatter =
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        // A null or malformed string makes parse throw, and nothing in this method catches it.
        val startDate = formatter.parse(date1)
        val endDate = formatter.parse(date2)
        val time = endDate.time - startDate.time
        // Example: 10:00 to 09:00 the next day is 23 hours and gives true, exactly 24 also gives
        // true, while 25 leaves flag false.
        val hours = time * 1.0 / (1000 * 60 * 60)
        // A negative gap is handled first because the hours <= 24 test alone would accept it.
        if (time < 0) {
            flag = false
        } else if (hours <= 24) {
            flag = true
        }
        return flag
    }

    /**
     * 时间对比
     * @param endTime 结束时间，格式：yyyy-MM-dd HH:mm:ss
     * @return 当前时间是否晚于结束时间
     */
    @JvmStatic
    fun comparisonDate(endTime: String) :Boolean{
        var flag = false
        val dateFormat =  SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        try {
            // Formatting and reparsing the current time drops its milliseconds, so both dates
            // compare at whole seconds.
            val now: Date = dateFormat.parse(dateFormat.format(System.currentTimeMillis()))
            val endDate = dateFormat.parse(endTime)
            // Equal times give false; only a current time strictly after endTime gives true.
            if (now.compareTo(endDate) > 0) {
                flag = true
            }
        } catch (e: Exception) {
            // On a parse failure the trace is printed and the method returns false.
            e.printStackTrace()
        }
        return flag
    }

    /**
     * As a getter it creates a fresh formatter on every access.
     */
    val withoutSecondFormat: SimpleDateFormat
        get() = SimpleDateFormat("yyyy-MM-dd HH:mm")

    /**
     * 将时间戳转化为设置的格式
     */
    fun millis2String(millis: Long): String = try {
        withoutSecondFormat.format(Date(millis))
    } catch (e: Exception) {
        // Any failure yields an empty string instead of an exception.
        e.printStackTrace()
        ""
    }

}
