/*
 * Sends messages as HTTP POSTs to a box endpoint, either straight to a given address or through a
 * SOCKS proxy that reaches it as localhost. Each message goes in the form field request and is
 * answered asynchronously, and a 200 response body becomes a Msg for the observer. start sends a
 * hello request; when it succeeds, the observer is told of the connection and, if allowed, remote
 * control and the UDP client are pointed at the address. close only clears the url, and later
 * requests are then dropped without notice.
 */
package com.calvatix.sharebox.service.session.impl2;

import android.text.TextUtils;

import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.net.okhttp.interceptor.LogInterceptor;
import com.calvatix.sharebox.controller.RemoteControlManager;
import com.calvatix.sharebox.service.session.Connection;
import com.calvatix.sharebox.service.session.JsonUtils;
import com.calvatix.sharebox.service.session.Msg;
import com.calvatix.sharebox.socks5.ProxyLineManager;
import com.calvatix.sharebox.socks5.Socks5ProxyServer;
import com.calvatix.sharebox.udp.UdpClient;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.net.Authenticator;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLContext;

import org.jetbrains.annotations.NotNull;

import org.json.JSONObject;

public class DataConnectionHttp implements Connection {
    private static final String TAG = "CONN.DataConnectionHttp";
    /**
     * Shared counter that gives each proxy credential request its own user id, starting at 10000.
     */
    private static final AtomicInteger BASE_THREAD_ID = new AtomicInteger(10000);
    private static final String PATTEN_THREAD_NAME = "HVR_%s";
    private static final String BOX_URL_HTTP = "http://%s:%s/jcnas";

    private Connection.Observer observer;
    protected OkHttpClient defaultHttpClient = null;
    private String url;
    /**
     * When true, a successful hello also starts remote control and the UDP client for
     * cachedAddress.
     */
    private boolean canUseController;

    private InetAddress cachedAddress = null;

    /**
     * Null selects direct mode; only the proxy constructor sets it, and it does so before the
     * client is built.
     */
    private String proxyAddress = null;
    private int proxyPort = 1033;

    /**
     * Direct mode: proxyAddress is still null here, so buildHttpClient targets the textual host
     * address of address and the given port.
     */
    public DataConnectionHttp(Connection.Observer observer, SSLContext sslContext, InetAddress address, int port, boolean canUseController){
        this.observer = observer;
        this.canUseController = canUseController;

        buildHttpClient(address.getHostAddress(), port);
        cachedAddress = address;
    }

    private void buildHttpClient(String address, int port) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        LogInterceptor logInterceptor = new LogInterceptor();
        logInterceptor.setLevel(LogInterceptor.Level.HEADERS);
        builder.addInterceptor(logInterceptor);
        // Binds the request tag to the local port of the socket carrying it
        builder.addNetworkInterceptor(chain -> {
            // Requests without a tag are passed on without binding.
            Object tag = chain.request().tag();
            if(tag != null) {
                String socksName = "" + chain.connection().socket().getLocalPort();
                ProxyLineManager.getInstance().bindRequest(tag.toString(), socksName);
            }
            return chain.proceed(chain.request());
        });


        // The mode is chosen once, here, when the client is built, so proxyAddress must already be
        // set by this point.
        if(proxyAddress != null) {
            Proxy proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(proxyAddress, proxyPort));
            // Authenticator.setDefault replaces the JVM-wide default authenticator, not one that
            // belongs only to this client.
            Authenticator.setDefault(new Authenticator() {
                @Override
                protected PasswordAuthentication getPasswordAuthentication() {
                    // Each credential request gets a new id, for example HVR_10000 and then
                    // HVR_10001, with a password generated for that id.
                    String id = String.format(PATTEN_THREAD_NAME, BASE_THREAD_ID.getAndIncrement());
                    String password = ProxyLineManager.getInstance().generatePassword(id);

                    JCLog.i(TAG, String.format("Init new line: %s", id));
                    return new PasswordAuthentication(id, password.toCharArray());
                }
            });
            builder.proxy(proxy);
            builder.readTimeout(15L, TimeUnit.SECONDS);
            url = String.format(BOX_URL_HTTP, "localhost", port);
        } else {
            url = String.format(BOX_URL_HTTP, address, port);
        }
        defaultHttpClient = builder.build();
    }

    private void doRequest(final String message, Callback httpCallback) {
        JCLog.d(TAG, "doRequest url=" + url + " | message=" + message);
        // A closed connection has a null url, so the request is dropped and no callback runs.
        if (TextUtils.isEmpty(url))
            return;

        // The message is sent as the single form field request in a POST body.
        Request r = new Request.Builder()
                .url(url)
                .post(new FormBody.Builder()
                        .add("request", message)
                        .build())
                .build();

        JCLog.i(TAG, "Do Request: " + message);
        Call call = defaultHttpClient.newCall(r);

        // enqueue returns at once, and the callback runs later on an OkHttp worker thread.
        call.enqueue(httpCallback);
    }

    /**
     * Does not cancel calls already in flight or release the client; it only stops later requests
     * by clearing url.
     */
    @Override
    public void close() {
        JCLog.i(TAG, "Http connection closed.");
        url = null;
    }

    public OkHttpClient getDefaultHttpClient() {
        return defaultHttpClient;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void send(Msg msg) {
        doRequest(msg.getString(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                JCLog.i(TAG, "Http request failed." + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int code = response.code();
                // Non-200 replies and network failures are only logged, and the observer is not
                // told.
                if(code == 200){
                    // The whole body is read as bytes and decoded with the platform default
                    // charset.
                    Msg msg = new Msg(response.body().bytes());
                    observer.onMessage(msg);
                } else {
                    JCLog.i(TAG, String.format("Http request failed. code: %s; message: %s", code, response.body().string()));
                }
            }
        });
    }

    @Override
    public void start() {
        JCLog.i(TAG, "Try connect to JCNAS. URL: " + url);

        // The hello payload holds the session hello uri, the stored token and requestId 0.
        JSONObject jsonObject = new JSONObject();
        JsonUtils.put(jsonObject, "uri", "jcnas://box/v1/session/hello");
        JsonUtils.put(jsonObject, "token", JCDbManager.getInstance().getJCToken());
        JsonUtils.put(jsonObject, "requestId", 0);

        doRequest(jsonObject.toString(), new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                observer.onDisconnected("Failed hello request.");
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                if(response.code() == 200) {
                    // onConnected is called before onMessage, so the observer learns of the
                    // connection before it gets the hello reply.
                    observer.onConnected();
                    Msg msg = new Msg(response.body().bytes());
                    observer.onMessage(msg);

                    // Remote control and the UDP client are started only after a successful hello.
                    if(canUseController) {
                        RemoteControlManager.setAddress(cachedAddress);
                        UdpClient.getInstance().start(cachedAddress);
                    }
                } else {
                    // The unread body is closed to release the connection before the failure is
                    // reported.
                    response.close();
                    observer.onDisconnected("Failed hello request.");
                }
            }
        });
    }

    /**
     * Direct mode reports http, and proxy mode reports the proxy server's current session id.
     */
    @Override
    public String type() {
        if(proxyAddress == null) {
            return "http";
        } else {
            return Socks5ProxyServer.currentSessionId();
        }
    }

    /**
     * Proxy mode: the proxy fields are set first so that buildHttpClient takes its SOCKS branch
     * and targets localhost on port 8000; remote control is always turned off.
     */
    public DataConnectionHttp(Observer observer, String sockAddr, int sockPort) {
        this.observer = observer;
        this.proxyAddress = sockAddr;
        this.proxyPort = sockPort;

        buildHttpClient("localhost", 8000);
        canUseController = false;
    }
}
