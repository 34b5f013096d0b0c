/*
 * Supplies Retrofit with response-body converters. When a method's annotations include
 * ResponseConverter, the named class is built by reflection with the factory's Gson; otherwise a
 * Gson TypeAdapter for the declared return type reads the body. Only the first ResponseConverter
 * found is used, and every converter shares the one Gson instance.
 */
package com.calvatix.framwork.net.okhttp.converter;

import com.calvatix.framwork.net.okhttp.annotations.ResponseConverter;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Retrofit 的 converter 工厂：接口方法带 {@link ResponseConverter} 时用它指定的 converter，
 * 否则按返回类型用 Gson 解析。
 */
public final class GsonConverterFactory extends Converter.Factory {

    private final Gson gson;

    public static GsonConverterFactory create() {
        return new GsonConverterFactory(new Gson());
    }

    private GsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        for (Annotation annotation : annotations) {
            if (annotation instanceof ResponseConverter) {
                Class<? extends Converter<ResponseBody, ?>> cls = ((ResponseConverter) annotation).converter();
                try {
                    // getConstructor finds only a public one-argument Gson constructor; a missing
                    // or failing constructor becomes an IllegalArgumentException naming the class.
                    return cls.getConstructor(Gson.class).newInstance(gson);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalArgumentException("cannot create converter " + cls.getName(), e);
                }
            }
        }
        // Looked up once per method, outside convert, so each body read reuses the same adapter.
        final TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody value) throws IOException {
                JsonReader reader = gson.newJsonReader(value.charStream());
                try {
                    return adapter.read(reader);
                } finally {
                    // Closes the body in finally, so it is released even when parsing throws.
                    value.close();
                }
            }
        };
    }
}
