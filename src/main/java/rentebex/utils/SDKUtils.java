/*
 * Formats map entries as key:value strings for display.
 */
package rentebex.utils;

import java.util.ArrayList;
import java.util.Map;

public class SDKUtils {

    /**
     * 把 Map 转为 "key:value" 列表（新列表，可修改），供调试弹窗展示；null 返回空列表
     */
    public static ArrayList<String> mapToArrayList(Map<String, ?> map) {
        ArrayList<String> list = new ArrayList<>();
        if (map != null) {
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                // Order follows the map's iteration; a null key or value is printed as the text
                // null.
                list.add(entry.getKey() + ":" + entry.getValue());
            }
        }
        return list;
    }
}
