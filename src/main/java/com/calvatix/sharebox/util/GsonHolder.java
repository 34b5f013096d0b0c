package com.calvatix.sharebox.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Modifier;

/**
 * Both shared instances leave HTML characters unescaped. The default one drops private and
 * transient fields. Setting those modifiers replaces Gson's default exclusion, so static fields
 * are no longer skipped.
 */
public class GsonHolder {
    private static final Gson GSON_EXCLUDING_PRIVATE_TRANSIENT = (new GsonBuilder())
            .disableHtmlEscaping()
            // do not export any fields that are transient or private
            .excludeFieldsWithModifiers(Modifier.PRIVATE, Modifier.TRANSIENT)
            .create();

    private static final Gson GSON_EXPOSE_ONLY = (new GsonBuilder())
            .disableHtmlEscaping()
            // just export fields with @Expose annotation
            .excludeFieldsWithoutExposeAnnotation()
            .create();

    public static Gson getExposeGson() {
        return GSON_EXPOSE_ONLY;
    }

    public static Gson getDefaultGson() {
        return GSON_EXCLUDING_PRIVATE_TRANSIENT;
    }
}
