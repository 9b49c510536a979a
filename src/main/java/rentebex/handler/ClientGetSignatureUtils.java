/*
 * Builds a request signature: paraFilter drops null, empty and "sign" entries, createLinkString
 * joins the rest as sorted key=value pairs separated by "&", and getSign appends "&" plus SALT and
 * returns Utils.encryptionMD5 of the bytes. Any change to the filtering, sorting or joining
 * changes the digest.
 */
package rentebex.handler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rentebex.utils.Utils;

class ClientGetSignatureUtils {
    public static final String SIGNATURE = "sign";
    public static final String QSTRING_EQUAL = "=";
    public static final String QSTRING_SPLIT = "&";
    public static String A = "sa";
    public static String B = "lt";
    public static String C = "example";
    public static String D = ".";
    /**
     * Concatenated once at class load from A, B, D and C; reassigning those fields later does not
     * change it.
     */
    public static String SALT = A + B + D + C;

    public static String createLinkString(Map<String, Object> params, boolean isSorted, boolean isEncode) {
        List<String> keys = new ArrayList<String>(params.keySet());
        // 对key键值按字典升序排序
        if (isSorted) {
            Collections.sort(keys);
        }
        StringBuilder str = new StringBuilder();
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            // String.valueOf turns a null value into "null", which is not blank, so a null entry
            // survives here unless paraFilter removed it first.
            String value = String.valueOf(params.get(key));
            // Whitespace-only values are skipped, so their keys do not appear in the string.
            if (isBlank(value))
                continue;
            if (isEncode) {
                try {
                    // Java always supports UTF-8, so the empty catch below does not run in
                    // practice and the value is always encoded.
                    value = URLEncoder.encode(value, "utf-8");
                } catch (UnsupportedEncodingException e) {
                }
            }
            // Keys a=1 and b=2 give "a=1&b=2"; the separator is left off after the last key only.
            if (i == keys.size() - 1) {
                str.append(key).append(QSTRING_EQUAL).append(value);
            } else {
                str.append(key).append(QSTRING_EQUAL).append(value).append(QSTRING_SPLIT);
            }
        }
        return str.toString();
    }

    public static String getSign(Map<String, Object> params) {
        // getBytes with no charset uses the platform default encoding.
        String src = createLinkString(paraFilter(params), true, false);
        return Utils.encryptionMD5((src + QSTRING_SPLIT + SALT).getBytes());
    }

    public static boolean isBlank(String strValue) {
        boolean isValue = true;
        if (strValue != null) {
            int strLen;
            if ((strLen = strValue.length()) != 0) {
                for (int i = 0; i < strLen; i++) {
                    if (!Character.isWhitespace(strValue.charAt(i)))
                        return false;
                }
            }
        }
        return isValue;
    }

    public static Map<String, Object> paraFilter(Map<String, Object> sArray) {
        Map<String, Object> result = new HashMap<String, Object>();
        if (sArray == null || sArray.size() <= 0)
            return result;
        for (String key : sArray.keySet()) {
            String value = sArray.get(key) == null ? null : String.valueOf(sArray.get(key));
            // The key match ignores case, so both "sign" and "SIGN" are left out of the signed
            // set.
            if (value == null || value.equals("") || key.equalsIgnoreCase(SIGNATURE)) {
                continue;
            }
            result.put(key, value);
        }
        return result;
    }
}
