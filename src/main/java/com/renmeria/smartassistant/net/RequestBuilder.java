/*
 * Builds a JSON request body from two maps. The top-level map holds "action" along with any extra
 * keys from putParam, putSource and putFlavor. The nested data map is created on first use by
 * putData or putPage and is attached under "data" only when toString runs, so calls may come in
 * any order before build.
 */
package com.renmeria.smartassistant.net;

import com.renmeria.smartassistant.BuildConfig;
import com.renmeria.smartassistant.bean.Page;
import com.google.gson.Gson;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class RequestBuilder {
    private HashMap<String, Object> actionMap;
    private HashMap<String, Object> data;
    /**
     * This media type is shared by every body the class creates, so each one is sent as UTF-8
     * JSON.
     */
    private static MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
    public RequestBuilder(String action) {
        actionMap = new HashMap<>();
        actionMap.put("action", action);
    }

    /**
     * Adding a key a second time replaces its earlier value, because the map keeps only one entry
     * per key.
     */
    public RequestBuilder putParam(String key, Object param) {
        actionMap.put(key, param);
        return this;
    }
    public RequestBuilder putData(String key, Object param) {
        if (data == null) {
            data = new HashMap<>();
        }
        data.put(key, param);
        return this;
    }

    public RequestBuilder putPage() {
        if (data == null) {
            data = new HashMap<>();
        }
        data.put("page", Page.createDefult());
        return this;
    }
    /**
     * 填加资源
     */
    public RequestBuilder putSource() {
        actionMap.put("source", "android");
        return this;
    }
    /**
     * 填加appFlavor
     */
    public RequestBuilder putFlavor() {
        actionMap.put("appFrom", BuildConfig.FLAVOR);
        return this;
    }

    public RequestBody build() {
        // build serializes through toString, so it picks up everything that was put before the
        // call.
        return RequestBody.create(mediaType, toString());
    }

    @Override
    public String toString() {
        // Because data is written here at serialization time, any "data" value set through
        // putParam is overwritten by the data map.
        actionMap.put("data", data);
        return new Gson().toJson(actionMap);
    }
}
