/*
 * Wraps fastjson parsing so that an empty reply, or one that is not JSON, comes back as null
 * instead of throwing, and undoes Java-style escape sequences in text.
 */
package cn.um.ytu.utils;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import org.apache.commons.lang.StringEscapeUtils;

public class JsonUtil {
    public static String formatJson (String Json){

        return StringEscapeUtils.unescapeJava(Json);
    }

    /**
     * 解析服务器的回答；空的或不是JSON的回答（如错误页）得到null
     */
    public static JSONObject parseObject(String json) {
        try {
            return JSONObject.parseObject(json);
        } catch (JSONException e) {
            return null;
        }
    }
}
