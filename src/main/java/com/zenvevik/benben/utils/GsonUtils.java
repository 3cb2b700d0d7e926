/*
 * Wraps one shared Gson instance for converting objects to JSON, and JSON back to beans, typed
 * lists, lists of maps and maps. The static helpers check the shared instance and return null when
 * it is absent. Because the static block always creates it, they in practice return whatever Gson
 * produces. jsonToList is an instance method that parses an array element by element with its own
 * Gson.
 */
package com.zenvevik.benben.utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.xuexiang.xutil.net.type.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * json 工具类，序列化，反序列化，Gson对象的操作工具类
 */

public final class GsonUtils {
    /**
     * Set only in the static initializer below; no shown code reassigns it.
     */
    private static Gson gson = null;

    static {
        if (gson == null) {
            gson = new Gson();
        }
    }

    /**
     * Private, so the class is not instantiated from outside; callers use the static helpers.
     */
    private GsonUtils() {
    }

    /**
     * 将对象转成json格式
     *
     * @param object
     * @return String
     */
    public static String GsonString(Object object) {
        // For a null object, Gson returns the JSON text null.
        String gsonString = null;
        if (gson != null) {
            gsonString = gson.toJson(object);
        }
        return gsonString;
    }

    /**
     * 将json转成特定的cls的对象
     *
     * @param gsonString
     * @param cls
     * @return
     */
    public static <T> T GsonToBean(String gsonString, Class<T> cls) {
        T t = null;
        if (gson != null) {
            // Gson returns null for null or empty input and throws JsonSyntaxException for
            // malformed JSON.
            t = gson.fromJson(gsonString, cls);
        }
        return t;
    }

    /**
     * 将json的数组 转成 特定的list<cls>
     *
     * @param gsonString
     * @param cls
     * @return
     */
    public static <T> List<T> GsonToList(String gsonString, Class<T> cls) {
        // For example, GsonToList(json, LabInfo.class) asks Gson for List<LabInfo>, so each array
        // element becomes a LabInfo.
        List<T> list = null;
        if (gson != null) {
            // 用 cls 构造元素类型，否则泛型擦除后元素会被解析成 Map
            list = gson.fromJson(gsonString,
                    com.google.gson.reflect.TypeToken.getParameterized(List.class, cls).getType());
        }
        return list;
    }

    /**
     * 转化json数组
     *
     * @param list
     * @param cls
     * @return
     */
    public <T> List<T> jsonToList(String list, Class<T> cls) {
        //创建解析对象
        Gson gson = new Gson();
        //获取一个容器用来装解析完成的数据
        List<T> mList = new ArrayList<>();
        //获取整个json的数组对象
        JsonArray array = new JsonParser().parse(list).getAsJsonArray();
        //获取迭代器 用它来循环遍历
        Iterator<JsonElement> iterator = array.iterator();
        // getAsJsonArray above throws if the text is not a JSON array. Each element is then
        // converted on its own with cls, so every entry is a cls instance.
        while (iterator.hasNext()) {
            JsonElement next = iterator.next();
            mList.add(gson.fromJson(next, cls));
        }
        //返回集合
        return mList;
    }


    /**
     * 将json 转成 特定的 list<maps>
     * 主要用在不知道实体类里面字段的情况下
     *
     * @param gsonString
     * @return
     */
    public static <T> List<Map<String, T>> GsonToListMaps(String gsonString) {
        List<Map<String, T>> list = null;
        if (gson != null) {
            // Uses xutil's TypeToken, not Gson's, to build the Type handed to Gson.
            list = gson.fromJson(gsonString, new TypeToken<List<Map<String, T>>>() {
            }.getType());
        }
        return list;
    }

    /**
     * 将json 转化 成specialMap
     *
     * @param gsonString
     * @return
     */
    public static <T> Map<String, T> GsonToMaps(String gsonString) {
        Map<String, T> map = null;
        if (gson != null) {
            map = gson.fromJson(gsonString, new TypeToken<Map<String, T>>() {
            }.getType());
        }
        return map;
    }
}
