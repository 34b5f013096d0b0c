/*
 * Serializes any object to JSON through one shared Gson instance.
 */
package app.http;

import com.google.gson.Gson;

public class JsonUtils2 {
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
