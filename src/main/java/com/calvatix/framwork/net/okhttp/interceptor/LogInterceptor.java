/*
 * Writes each OkHttp call to JCLog at a level set by setLevel. NONE passes straight through; BASIC
 * logs the request line with body length and the status with elapsed time. HEADERS adds request
 * and response headers, and BODY adds text bodies up to MAX_BODY_LOG bytes after masking
 * credential-like values.
 */
package com.calvatix.framwork.net.okhttp.interceptor;

import com.calvatix.framwork.log.JCLog;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;

/**
 * 把请求和返回写进日志。Level 决定写多少：NONE 不写，BASIC 只写请求行和结果，HEADERS 加上请求头，
 * BODY 再加上文本内容。token、session、auth 类的请求头和 token、pd 类的 JSON/表单值不写出来。
 */
public class LogInterceptor implements Interceptor {

    private static final String TAG = "LogInterceptor";
    /**
     * A request body is logged only when its known length fits this cap; a response body is cut to
     * it.
     */
    private static final long MAX_BODY_LOG = 4096;

    public enum Level {
        NONE, BASIC, HEADERS, BODY
    }

    private volatile Level level = Level.NONE;

    public void setLevel(Level level) {
        this.level = level == null ? Level.NONE : level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Copied once, so a concurrent setLevel cannot change the level partway through one call.
        Level level = this.level;
        Request request = chain.request();
        if (level == Level.NONE) {
            return chain.proceed(request);
        }

        RequestBody requestBody = request.body();
        JCLog.d(TAG, "--> " + request.method() + " " + request.url().encodedPath()
                + (requestBody != null ? " (" + requestBody.contentLength() + "-byte body)" : ""));
        if (level.compareTo(Level.HEADERS) >= 0) {
            logHeaders(request.headers());
        }
        // contentLength is -1 when unknown, so the >= 0 test skips bodies of unknown length as
        // well as large ones.
        if (level == Level.BODY && requestBody != null && isText(requestBody.contentType())
                && requestBody.contentLength() >= 0 && requestBody.contentLength() <= MAX_BODY_LOG) {
            Buffer buffer = new Buffer();
            requestBody.writeTo(buffer);
            JCLog.d(TAG, mask(buffer.readString(charset(requestBody.contentType()))));
        }

        long start = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            JCLog.d(TAG, "<-- HTTP FAILED: " + e);
            throw e;
        }
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
        JCLog.d(TAG, "<-- " + response.code() + " " + request.url().encodedPath() + " (" + tookMs + "ms)");
        if (level.compareTo(Level.HEADERS) >= 0) {
            logHeaders(response.headers());
        }
        ResponseBody body = response.body();
        if (level == Level.BODY && body != null && isText(body.contentType())) {
            BufferedSource source = body.source();
            // Buffers up to the cap without consuming the source; logging reads from a clone, so
            // the caller still receives the whole body.
            source.request(MAX_BODY_LOG);
            Buffer buffer = source.getBuffer().clone();
            // The buffer can hold more than the cap; for example, a 10,000-byte buffered reply
            // still logs only its first 4096 bytes.
            long size = Math.min(buffer.size(), MAX_BODY_LOG);
            JCLog.d(TAG, mask(buffer.readString(size, charset(body.contentType()))));
        }
        return response;
    }

    private void logHeaders(Headers headers) {
        for (int i = 0, n = headers.size(); i < n; i++) {
            String name = headers.name(i);
            String lower = name.toLowerCase(Locale.ROOT);
            // Substring match on the lowercased name, so Authorization, Set-Cookie and
            // X-Session-Id all print masked.
            boolean secret = lower.contains("token") || lower.contains("session") || lower.contains("auth")
                    || lower.contains("cookie");
            JCLog.d(TAG, name + ": " + (secret ? "██" : headers.value(i)));
        }
    }

    private static boolean isText(MediaType type) {
        if (type == null) {
            return false;
        }
        String subtype = type.subtype().toLowerCase(Locale.ROOT);
        return "text".equals(type.type()) || subtype.contains("json") || subtype.contains("x-www-form-urlencoded");
    }

    private static Charset charset(MediaType type) {
        Charset charset = type == null ? null : type.charset(StandardCharsets.UTF_8);
        return charset == null ? StandardCharsets.UTF_8 : charset;
    }

    /**
     * 遮住 token、session、pd 一类的值（JSON 和表单两种写法）
     */
    private static String mask(String text) {
        // The first pass keeps a quoted key and colon and masks its string value, so "token":"abc"
        // becomes "token":"██". The second pass masks form pairs at the start or after &, so
        // pd=x&name=y becomes pd=██&name=y.
        return text.replaceAll("(\"(?:token|session|pd|newPd|oldPd|auth)\"\\s*:\\s*\")[^\"]*\"", "$1██\"")
                .replaceAll("((?:^|&)(?:token|session|pd|newPd|oldPd|auth)=)[^&]*", "$1██");
    }
}
