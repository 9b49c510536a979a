package cn.m4399.recharge.util;

import rentebex.utils.SignUtils;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** s as an int, or def when s is null or no number. */
    public static int toInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * Whether version lies in range, a list like "1-3,8" of numbers and from-to spans. An empty range
     * holds every version; a version that is no number lies in none.
     */
    public static boolean matchesRange(String version, String range) {
        if (isEmpty(range)) {
            return true;
        }
        int v = toInt(version, Integer.MIN_VALUE);
        for (String part : range.split(",")) {
            String[] bounds = part.split("-");
            int from = toInt(bounds[0], Integer.MAX_VALUE);
            int to = bounds.length > 1 ? toInt(bounds[1], Integer.MIN_VALUE) : from;
            if (v >= from && v <= to) {
                return true;
            }
        }
        return false;
    }

    /** The MD5 of s as lower-case hex. */
    public static String md5(String s) {
        return SignUtils.md5Summary(s);
    }
}
