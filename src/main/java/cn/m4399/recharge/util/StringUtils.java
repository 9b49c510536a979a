package cn.m4399.recharge.util;

import rentebex.utils.SignUtils;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** s as an int, or def when s is null or no number. */
    public static int toInt(String s, int def) {
        try {
            // Surrounding spaces are allowed (" 12 " gives 12). A null s throws
            // NullPointerException, which is caught like a bad number and gives def.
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
        // Bad input always yields an empty span: a bad version becomes MIN_VALUE, a bad from
        // becomes MAX_VALUE, and a bad to becomes MIN_VALUE. For example, "1-3,8" with version "2"
        // matches 1..3.
        int v = toInt(version, Integer.MIN_VALUE);
        for (String part : range.split(",")) {
            // Since '-' splits the span, bounds can't be negative. A trailing "-" is dropped by
            // split, so "3-" means just 3.
            String[] bounds = part.split("-");
            int from = toInt(bounds[0], Integer.MAX_VALUE);
            int to = bounds.length > 1 ? toInt(bounds[1], Integer.MIN_VALUE) : from;
            if (v >= from && v <= to) {
                return true;
            }
        }
        return false;
    }

    /** The text of src between the first match of startRegex and the next match of endRegex after it; null if either is missing. */
    public static String extractBetween(String src, String startRegex, String endRegex) {
        if (src == null) {
            return null;
        }
        java.util.regex.Matcher start = java.util.regex.Pattern.compile(startRegex).matcher(src);
        if (!start.find()) {
            return null;
        }
        java.util.regex.Matcher end = java.util.regex.Pattern.compile(endRegex).matcher(src);
        // The end pattern is searched only from where the start match ended, so the two matches
        // never overlap.
        return end.find(start.end()) ? src.substring(start.end(), end.start()) : null;
    }

    /** Whether s (which may be null) contains part. */
    public static boolean contains(String s, String part) {
        return s != null && s.contains(part);
    }

    /** s with full-width characters (and the ideographic space) turned into their half-width forms. */
    public static String toHalfWidth(String s) {
        if (s == null) {
            return null;
        }
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == '\u3000') {
                chars[i] = ' ';
            } else if (chars[i] >= '\uFF01' && chars[i] <= '\uFF5E') {
                // 0xFEE0 is the distance from the full-width block FF01–FF5E to ASCII 21–7E; for
                // example, U+FF21 'Ａ' becomes U+0041 'A'.
                chars[i] -= 0xFEE0;
            }
        }
        return new String(chars);
    }

    /** The MD5 of s as lower-case hex. */
    public static String md5(String s) {
        return SignUtils.md5Summary(s);
    }
}
