package cn.um.ytu.utils;

import org.apache.commons.lang.StringEscapeUtils;

public class JsonUtil {
    public static String formatJson (String Json){

        return StringEscapeUtils.unescapeJava(Json);
    }
}
