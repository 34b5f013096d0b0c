package com.calvatix.sharebox.site;

import com.google.gson.Gson;

public class JsonUtil {

    private static final Gson GSON = new Gson();

    /**
     * Serialize the event as a JSON string using GSON.
     */
    public static String toJson(Object event) {
        return GSON.toJson(event);
    }

}
