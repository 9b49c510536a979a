/*
 * Builds MD5-signed parameter strings. paraFilter drops null and empty values and the signature,
 * file and signMethod keys. getSign hashes the secret key, then hashes the sorted key=value string
 * with "&" and that hashed key appended. buildReq filters the map, adds the signature and outputs
 * a URL-encoded string in the map's own order. main prints a sample link string and signature.
 */
package rentebex.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SignUtils {
    /**
     * 签名算法
     */
    public static final String SIGN_METHOD = "signMethod";

    /**
     * 请求参数
     */
    public static final String KEY_SIGNATURE = "signature";
    public static final String KEY_FILE = "file";
    /**
     * 编码格式 参数拼接
     */
    public static final String QSTRING_EQUAL = "=";
    public static final String QSTRING_SPLIT = "&";

    public static String buildReq(Map<String, String> map, String md5Key) {

        // paraFilter returns a new HashMap, so the caller's map is not changed, and any old
        // signature entry is removed before signing.
        map = paraFilter(map);
        // The signature is computed before it is put in the map, so it never covers itself.
        map.put(KEY_SIGNATURE, getSign(map, md5Key));// 签名
        // Keys are not sorted here, so their order is the HashMap's iteration order.
        return createLinkString(map, false, true);

    }

    /**
     * 创建待加密串
     */
    public static String createLinkString(Map<String, String> params, boolean isOnlyValueSign, boolean isNeedUrlEncode) {

        // Keys are sorted only when isOnlyValueSign is true, using natural String order, in which
        // uppercase letters come before lowercase.
        List<String> keys = new ArrayList<String>(params.keySet());
        if (isOnlyValueSign) {
            Collections.sort(keys);
        }

        StringBuilder temp = new StringBuilder();
        for (int i = 0; i < keys.size(); i++) {
            String value = params.get(keys.get(i));
            // Keys with null values are skipped and produce no output.
            if (value == null) {
                continue;
            } else {
                if (isNeedUrlEncode) {
                    try {
                        // The value is encoded as UTF-8 form data; for example, a space becomes
                        // "+".
                        value = URLEncoder.encode(value, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                    }
                }
            }
            // For example, sorted {a=1, b=2} gives "a=1&b=2".
            if (i == keys.size() - 1) {// 拼接时，不包括最后一个&字符
                temp.append(keys.get(i)).append(QSTRING_EQUAL).append(value);
            } else {
                temp.append(keys.get(i)).append(QSTRING_EQUAL).append(value).append(QSTRING_SPLIT);
            }
        }

        return temp.toString();
    }

    /**
     * 签名
     * @return String
     */
    public static String getSign(Map<String, String> params, String md5key) {
        // The secret is hashed first, so the string that gets signed ends with its 32-character
        // hex MD5 rather than the raw key.
        return getSignNoMd5key(params, md5Summary(md5key));
    }

    /**
     * 签名-无密钥
     */
    public static String getSignNoMd5key(Map<String, String> params, String signKey) {
        // For example, {b=2, a=1} with signKey K is signed as md5("a=1&b=2&K").
        Map<String, String> temp = paraFilter(params);
        String lString = createLinkString(temp, true, false);
        lString = lString + "&" + signKey;
        return md5Summary(lString);
    }


    /**
     * Demonstrates the flow: it filters a sample map, prints the sorted link string and prints its
     * signature.
     */
    public static void main(String[] args){

        Map<String,String> map=new HashMap<>();
        map.put("token","YOUR_TOKEN");
        map.put("appkey","YOUR_APP_KEY");
        map.put("content","afdasfsfsfsfasfdasfasfasfdsfsadfsa");
        map.put("deviceId","WE123JFDSJ34LJSDFJR35JVB");
        map.put("levelKey","MengSuo");
        map.put("version","1005");

        map = paraFilter(map);

        String linkString = createLinkString(map, true, false);

        System.out.println("linkString : "+linkString);

        String cipherText = getSign(map, "YOUR_MD5_KEY");

        System.out.println("sign : "+cipherText);
    }

    /**
     * 签名字符串
     * @param plainText
     *            需要签名的字符串
     * @return MD5签名结果
     */
    public static String md5Summary(String plainText) {
        // Stays null for null input, so a null plainText returns null.
        String ciphertext = null;
        if (null != plainText) {

            MessageDigest digest;
            try {
                digest = MessageDigest.getInstance("MD5");
                digest.reset();
                digest.update(plainText.getBytes("utf-8"));
            } catch (NoSuchAlgorithmException e) {
                // If MD5 or UTF-8 is unavailable, the plain text is returned unhashed.
                return plainText;
            } catch (UnsupportedEncodingException e) {
                return plainText;
            }

            return toHexString(digest.digest());

        }

        return ciphertext;
    }

    /**
     * 除去数组中的空值和签名参数
     *
     * @param sArray 签名参数组
     * @return 去掉空值与签名参数后的新签名参数组
     */
    public static Map<String, String> paraFilter(Map<String, String> sArray) {
        Map<String, String> result = new HashMap<>();
        // Null or empty input yields a new empty map.
        if (sArray == null || sArray.size() <= 0) {
            return result;
        }

        for (String key : sArray.keySet()) {
            String value = sArray.get(key);
            // signature and file are matched case-insensitively, signMethod only exactly.
            if (value == null || "".equals(value) || KEY_SIGNATURE.equalsIgnoreCase(key)
                    || KEY_FILE.equalsIgnoreCase(key) || SIGN_METHOD.equals(key)) {
                continue;
            }
            result.put(key, value);
        }
        return result;
    }

    /**
     * byte数组转化为16进制串
     *
     * @return String
     */
    private static String toHexString(byte[] bytes) {

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // 0xFF & turns negative bytes into 0 to 255, so -1 becomes "ff", and a single digit is
            // padded, so 10 becomes "0a". MD5 therefore gives 32 hex characters.
            if (Integer.toHexString(0xFF & bytes[i]).length() == 1) {
                sb.append("0").append(Integer.toHexString(0xFF & bytes[i]));
            } else {
                sb.append(Integer.toHexString(0xFF & bytes[i]));
            }
        }
        return sb.toString();
    }
}
