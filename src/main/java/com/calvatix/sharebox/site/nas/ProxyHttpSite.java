package com.calvatix.sharebox.site.nas;

import com.calvatix.framwork.log.JCLog;
import com.calvatix.sharebox.site.AbstractHttpSite;
import com.calvatix.sharebox.service.session.impl2.DataConnectionHttp;

import d.a.a.a_2;
import d.a.a.a_2.m;
import d.a.a.a_2.o;
import d.a.a.a_2.p;

import j.c0;
import j.e0;
import j.e_2;
import j.f_2;
import j.g0;

import l.b.a.d_2;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class ProxyHttpSite extends AbstractHttpSite {
    private static final String TAG = "CONN.SOCK5.Httpd.ProxyHttpSite";

    private static final int TIMEOUT_SECONDS = 50;

    private DataConnectionHttp connection;
    private static final AtomicLong requestCounter = new AtomicLong(1);

    public ProxyHttpSite(DataConnectionHttp http) {
        this.connection = http;
    }

    @Override
    public Object respond(m session) throws p {
        String requestId = String.valueOf(requestCounter.getAndIncrement());

        c0 okHttpClient = connection.getDefaultHttpClient().Y().f();

        e0.a_2 requestBuilder = new e0.a_2();

        // Copy headers.
        Map<String, String> headers = session.a();
        for (String headerName : headers.keySet()) {
            requestBuilder.a(headerName, headers.get(headerName));
        }

        String targetPath = session.getParameters().get("target").get(0);

        JCLog.i(TAG, String.format("Request_%s, REQUEST %s, headers %s", requestId, targetPath, headers.toString()));

        e0 request = requestBuilder.B(targetPath).g()
                .b();

        final CountDownLatch latch = new CountDownLatch(1);

        final g0[] callResult = new g0[1];
        final IOException[] callFaliure = new IOException[1];

        okHttpClient.a(request).enqueue(new f_2() {
            @Override
            public void onFailure(@d_2 e_2 call, @d_2 IOException e) {
                JCLog.i(TAG, "Request_" + requestId + " HttpCall Failed.");
                callFaliure[0] = e;
                latch.countDown();
            }

            @Override
            public void onResponse(@d_2 e_2 call, @d_2 g0 response) throws IOException {
                JCLog.i(TAG, "Request_" + requestId + " HttpCall Response.");
                callResult[0] = response;
                latch.countDown();
            }
        });

        try {
            latch.await(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (callResult[0] == null) {
            if (callFaliure[0] == null) {
                JCLog.i(TAG, "Request_" + requestId + " HttpCall timeout.");
                throw new p(o.d_2.REQUEST_TIMEOUT, "time out");
            } else {
                JCLog.i(TAG, "Request_" + requestId + " HttpCall exception. " + callFaliure[0].getMessage());
                throw new p(o.d_2.INTERNAL_ERROR, callFaliure[0].getMessage());
            }
        } else {
            JCLog.i(TAG, "Request_" + requestId + " HttpCall OK.");
        }

        o httpResponse = null;

        int serviceResult = callResult[0].R();
        if (serviceResult == 200) {
            httpResponse = a_2.B(o.d_2.OK,
                    "application/octet-stream", callResult[0].E().byteStream());
        } else if (serviceResult == 206) {
            httpResponse = a_2.B(o.d_2.PARTIAL_CONTENT,
                    "application/octet-stream", callResult[0].E().byteStream());
        } else {
            httpResponse = a_2.D(o.d_2.INTERNAL_ERROR, "text/plain", "Something wrong.");
        }

        for (String key : callResult[0].l0().j()) {
            String value = callResult[0].e0(key);
            httpResponse.b(key, value);
        }

        JCLog.i(TAG, String.format("Response: %s, headers: %s", serviceResult, callResult[0].l0().toString()));
        return httpResponse;
    }
}
