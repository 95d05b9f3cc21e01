/*
 * Provides thin helpers over one shared Gson instance: parsing JSON into a class, serializing an
 * object, testing whether a JSON object has a key, and flattening a flat object into string
 * values.
 */
package com.prinodex.shanghailuzheng.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * <br>类描述:JSON工具(Gson)
 */
public class JsonUtil {

    private static final Gson gson = new Gson();

    /** 格式错误时抛出JsonSyntaxException，空串返回null */
    public static <T> T parseToObject(String json, Class<T> cls) throws JsonSyntaxException {
        return gson.fromJson(json, cls);
    }

    /** json为对象且含有key时返回true */
    public static boolean isException(String key, String json) {
        try {
            JsonElement element = JsonParser.parseString(json);
            // A parse failure, or input that is not an object (such as an array), gives false
            // instead of an exception.
            return element != null && element.isJsonObject() && element.getAsJsonObject().has(key);
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** 平面对象的每个键值，值按文本 */
    public static Map<String, String> parseToListIterator(String json) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        // Throws if json is not a JSON object; the LinkedHashMap keeps the keys in the order they
        // appear in the input.
        JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : obj.entrySet()) {
            JsonElement value = entry.getValue();
            // Primitives keep their raw text, so {"a":"x","b":1} gives a→x and b→1; nested
            // objects, arrays and JSON null keep their JSON text, so null becomes the string
            // "null".
            map.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
        }
        return map;
    }

    public static String toJsonString(Object obj) {
        return gson.toJson(obj);
    }
}
