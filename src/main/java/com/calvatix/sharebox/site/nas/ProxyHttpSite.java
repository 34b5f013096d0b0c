/*
 * Forwards a request to the URL in the target query parameter using an OkHttp client from a
 * DataConnectionHttp, and streams the upstream body back. Incoming headers are copied except host
 * and connection, the call runs asynchronously, and the serving thread waits on a latch for up to
 * 50 seconds for either callback. A timeout cancels the call and gives 408, a failure gives 500
 * with its message, 200 and 206 stream the body chunked as octet-stream, and other codes give a
 * fixed 500 text. Upstream headers are copied onto the reply except content-length and
 * transfer-encoding.
 */
package com.calvatix.sharebox.site.nas;

import com.calvatix.framwork.log.JCLog;
import com.calvatix.sharebox.site.AbstractHttpSite;
import com.calvatix.sharebox.service.session.impl2.DataConnectionHttp;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;
import fi.iki.elonen.NanoHTTPD.ResponseException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class ProxyHttpSite extends AbstractHttpSite {
    private static final String TAG = "CONN.SOCK5.Httpd.ProxyHttpSite";

    private static final int TIMEOUT_SECONDS = 50;

    private DataConnectionHttp connection;
    /**
     * Static, so ids are unique across all instances; they only label log lines.
     */
    private static final AtomicLong requestCounter = new AtomicLong(1);

    public ProxyHttpSite(DataConnectionHttp http) {
        this.connection = http;
    }

    @Override
    public Object respond(IHTTPSession session) throws ResponseException {
        String requestId = String.valueOf(requestCounter.getAndIncrement());

        // newBuilder().build() gives a client per request that shares the base client's pool and
        // settings.
        OkHttpClient okHttpClient = connection.getDefaultHttpClient().newBuilder().build();

        Request.Builder requestBuilder = new Request.Builder();

        // Copy headers.
        Map<String, String> headers = session.getHeaders();
        for (String headerName : headers.keySet()) {
            // Host must name the target rather than this server, and connection is hop-by-hop, so
            // both are left to OkHttp.
            if ("host".equalsIgnoreCase(headerName) || "connection".equalsIgnoreCase(headerName)) {
                continue;
            }
            requestBuilder.addHeader(headerName, headers.get(headerName));
        }

        // Only the first target value is used; without a target the lookup throws
        // NullPointerException, which serve turns into a 500.
        String targetPath = session.getParameters().get("target").get(0);

        JCLog.i(TAG, String.format("Request_%s, REQUEST %s, headers %s", requestId, targetPath, headers.toString()));

        Request request = requestBuilder.url(targetPath).get()
                .build();

        // One-shot latch released by whichever callback runs first.
        final CountDownLatch latch = new CountDownLatch(1);

        // One-element arrays let the callback store results that the waiting thread reads after
        // the latch; countDown and await order those writes before the reads.
        final okhttp3.Response[] callResult = new okhttp3.Response[1];
        final IOException[] callFaliure = new IOException[1];

        final Call httpCall = okHttpClient.newCall(request);
        httpCall.enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                JCLog.i(TAG, "Request_" + requestId + " HttpCall Failed.");
                callFaliure[0] = e;
                latch.countDown();
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull okhttp3.Response response) throws IOException {
                JCLog.i(TAG, "Request_" + requestId + " HttpCall Response.");
                callResult[0] = response;
                latch.countDown();
            }
        });

        try {
            // The boolean result is ignored; a timeout is detected below when both slots are still
            // empty.
            latch.await(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag; an interrupted wait then falls through to the same
            // timeout handling.
            Thread.currentThread().interrupt();
        }

        if (callResult[0] == null) {
            if (callFaliure[0] == null) {
                // Cancels the pending call so it stops running once the 408 is returned.
                httpCall.cancel();
                JCLog.i(TAG, "Request_" + requestId + " HttpCall timeout.");
                throw new ResponseException(Response.Status.REQUEST_TIMEOUT, "time out");
            } else {
                JCLog.i(TAG, "Request_" + requestId + " HttpCall exception. " + callFaliure[0].getMessage());
                throw new ResponseException(Response.Status.INTERNAL_ERROR, callFaliure[0].getMessage());
            }
        } else {
            JCLog.i(TAG, "Request_" + requestId + " HttpCall OK.");
        }

        Response httpResponse = null;

        int serviceResult = callResult[0].code();
        // The upstream body is left open and handed to NanoHTTPD as the reply body.
        if (serviceResult == 200) {
            httpResponse = NanoHTTPD.newChunkedResponse(Response.Status.OK,
                    "application/octet-stream", callResult[0].body().byteStream());
        } else if (serviceResult == 206) {
            httpResponse = NanoHTTPD.newChunkedResponse(Response.Status.PARTIAL_CONTENT,
                    "application/octet-stream", callResult[0].body().byteStream());
        } else {
            httpResponse = NanoHTTPD.newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", "Something wrong.");
            // Other statuses discard the upstream body, so only its headers are relayed.
            callResult[0].close();
        }

        for (String key : callResult[0].headers().names()) {
            // Skipped because NanoHTTPD frames the chunked reply itself, and the upstream length
            // or encoding would conflict with it.
            if ("content-length".equalsIgnoreCase(key) || "transfer-encoding".equalsIgnoreCase(key)) {
                continue;
            }
            // header(key) returns the last value for the name, so a repeated header such as
            // Set-Cookie is sent once.
            String value = callResult[0].header(key);
            httpResponse.addHeader(key, value);
        }

        JCLog.i(TAG, String.format("Response: %s, headers: %s", serviceResult, callResult[0].headers().toString()));
        return httpResponse;
    }
}
