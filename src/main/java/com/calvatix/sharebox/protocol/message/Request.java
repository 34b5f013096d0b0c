package com.calvatix.sharebox.protocol.message;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A request to the box: header is the desc of the packet ({reqNo, uri[, session]}), payload its
 * data. The reply is parsed as responseType and given to callback.
 */
public class Request<T> {
    public final Map<String, Object> header = new LinkedHashMap<>();
    public final Object payload;
    public final RequestCallback<T> callback;
    public final Type responseType;

    public Request(String uri, String session, Object payload, RequestCallback<T> callback, Type responseType) {
        header.put("reqNo", UUID.randomUUID().toString());
        header.put("uri", uri);
        if (session != null) {
            header.put("session", session);
        }
        this.payload = payload;
        this.callback = callback;
        this.responseType = responseType;
    }

    public String getReqNo() {
        return (String) header.get("reqNo");
    }
}
