/*
 * Marks an interface method with the converter class that parses its response body;
 * GsonConverterFactory reads it at runtime, hence the RUNTIME retention.
 */
package com.calvatix.framwork.net.okhttp.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import okhttp3.ResponseBody;
import retrofit2.Converter;

/**
 * 指定一个接口方法的返回由哪个 converter 解析（见 GsonConverterFactory）。
 * converter 需有一个以 Gson 为参数的构造方法。
 */
@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ResponseConverter {

    /**
     * Needs a public constructor taking Gson, or the factory throws IllegalArgumentException.
     */
    Class<? extends Converter<ResponseBody, ?>> converter();
}
