/*
 * Time helpers that use the default time zone and locale: today's midnight in milliseconds, date
 * formatting of epoch seconds, and checks of "yyyy-[m]m-[d]d hh:mm:ss" strings against the current
 * time. The checks format now to whole seconds and parse both sides with Timestamp.valueOf, and
 * isInRange combines the two one-sided checks.
 */
package cn.m4399.recharge.util;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * 获取当天零点的毫秒数
     */
    public static long getStartOfDayMillis() {
        Calendar c = Calendar.getInstance();
        long now = c.getTimeInMillis();
        int mm = c.get(Calendar.MINUTE);
        int ss = c.get(Calendar.SECOND);
        int hh = c.get(Calendar.HOUR_OF_DAY);
        int ms = c.get(Calendar.MILLISECOND);
        c.clear();
        // Subtracts the elapsed part of today from now; e.g. at 10:30:15.250 it removes
        // (36000+1800+15)*1000+250 = 37815250 ms. The largest product, 86399000, still fits in an
        // int.
        return now - ((hh * 60 * 60) + (mm * 60) + ss) * 1000 - ms;
    }

    /**
     * 把时间格式化为【yyyy-MM-dd】格式
     *
     * @param time 时间中的秒数
     */
    public static String formatDate(long time) {
        // time is in seconds, and Date expects milliseconds, so 1 becomes 1000.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(time * 1000));
    }

    /**
     * 时间日期比较，判断指定时间在现在间的前后，指定时间早于现在时间返回true，否则false。
     * 例如:
     * {@code
     * isAfterNow("2015-2-6 00:00:00");
     * }
     *
     * @param time 时间字符串
     */
    public static boolean isAfterNow(String time) {
        // Formatting now and parsing it back drops the milliseconds, so a time equal to the
        // current second does not count as passed.
        String nowText = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        Timestamp now = Timestamp.valueOf(nowText);

        Timestamp then = parseTimestamp(time);
        // An unparsable time gives null from parseTimestamp, and so false.
        return then != null && now.after(then);
    }

    /**
     * 判断时间是否在指定的时间段内。
     * 例如:
     * {@code
     * isInRange("2015-2-6 00:00:00","2015-3-6 00:00:00");
     * }
     *
     * @param startTime 开始时间
     * @param endTime   结束时间
     */
    public static boolean isInRange(String startTime, String endTime) {
        // True only while start < now < end, compared to the second.
        return isAfterNow(startTime) && isBeforeNow(endTime);
    }

    /**
     * 时间日期比较，判断指定时间在现在间的前后，指定时间晚于现在时间返回true，否则false。
     * 例如:
     * {@code
     * isBeforeNow("2015-2-6 00:00:00");
     * }
     *
     * @param endTime 时间字符串
     */
    public static boolean isBeforeNow(String endTime) {
        String nowText = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        Timestamp now = Timestamp.valueOf(nowText);

        Timestamp end = parseTimestamp(endTime);
        return end != null && now.before(end);
    }

    /**
     * 转换为TimeStamp对象
     */
    private static Timestamp parseTimestamp(String time) {
        Timestamp timestamp = null;
        try {
            // valueOf throws IllegalArgumentException for text that is not in yyyy-[m]m-[d]d
            // hh:mm:ss[.f...] form, and the method then returns null.
            timestamp = Timestamp.valueOf(time);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return timestamp;
    }
}
