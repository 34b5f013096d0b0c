/*
 * Builds one request through chained calls and sends it with AliceSession.standardRequest under a
 * random UUID, which the constructor also writes into the payload as reqNo. fire(AliceSession)
 * attaches the session to the observer, answers at once with CODE_NULL_SESSION when the session is
 * null, and otherwise arms the observer's timeout on one shared scheduler thread before sending.
 * fire() takes another path: it calls onStart and runs any action given to setFireAction, with no
 * session at all.
 */
package com.calvatix.sharebox.service;

import androidx.annotation.NonNull;

import com.calvatix.framwork.log.JCLog;

import java.util.UUID;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public class ReqBuilder{

    /**
     * One scheduler thread serves every builder, so all request timeouts queue on it and a slow
     * timeout callback delays the ones after it.
     */
    private static final ScheduledThreadPoolExecutor timer = new ScheduledThreadPoolExecutor(1);

    private String mVersion= AliceConstants.VERSION_1;
    private String mModule;
    private String mOp;
    private JSONObject payload = new JSONObject();
    private ReqObserver observer;
    private final String id = UUID.randomUUID().toString();

    private int timeout;

    private boolean bNoPending = false;

    private Runnable fireAction;

    public ReqBuilder(){
        try {
            payload.put("reqNo",id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String shrink(String what, int to){
        int cLen = what.length();
        if(cLen <= to)  return what;
        if(to <= 0)     return what.substring(0,1);
        if(to < 5)      return what.substring(0,to);

        // Keeps both ends of a long string for the log. With 100 characters and to = 61: part1Stop
        // = 29, part2Start = 100 - 61 + 29 = 68, giving the first 29 characters, three dots and
        // the last 32, 64 characters in all.
        int part1Stop = (to - 2)/2;
        int part2Start = cLen - to + part1Stop;

        return String.format("%s...%s", what.substring(0, part1Stop), what.substring(part2Start));
    }

    public void fire(AliceSession aliceSession){
        JCLog.i("ReqBuilder", "TEST_HTTP:fire() observer="+ observer +" | session="+aliceSession);
        // Without an observer the request is dropped and never sent.
        if(observer == null)    return;
        observer.setSession(aliceSession);

        if(aliceSession == null){
            observer.onResponse(
                    AliceSession.makeResponse(AliceConstants.CODE_NULL_SESSION,"无法连接", AliceConstants.emptyJson));
            return;
        }

        // The timeout is armed before sending because setTimeout clears the observer's done flag;
        // a reply arriving first would be forgotten and the timeout could then report a second
        // result. A timeout of 0 schedules nothing.
        observer.setTimeout(timer, timeout);
        aliceSession.standardRequest(id, mVersion, mModule, mOp, payload, observer);
    }

    public void fireL(AliceSession aliceSession){
        JCLog.i("REQF", String.format("%s%s", toString(), shrink(payload.toString(), 61)));
        fire(aliceSession);
    }

    public boolean isNoPending() {
        return bNoPending;
    }

    public ReqBuilder module(String module) {
        this.mModule = module;
        return this;
    }

    public ReqBuilder noPending(){
        bNoPending = true;
        return this;
    }

    public ReqBuilder observer(ReqObserver observer) {
        this.observer = observer;
        return this;
    }

    public ReqBuilder op(String op) {
        this.mOp = op;
        return this;
    }

    public ReqBuilder parameter(String key, Object val) {
        try {
            payload.put(key, val);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public ReqBuilder setFireAction(Runnable fireAction) {
        this.fireAction = fireAction;
        return this;
    }

    public void simulateResponse(int code, String message, JSONObject payload){
        observer.onResponse(
                AliceSession.makeResponse(code, message, payload));
    }
    public  ReqBuilder timeout(int timeoutMilli){
        this.timeout = timeoutMilli;
        return this;
    }

    @NonNull
    @Override
    public String toString() {
        return String.format("REQ_%s[%s,%s]", id, mModule, mOp);
    }

    public ReqBuilder version(String mVersion) {
        this.mVersion = mVersion;
        return this;
    }

    public void fire() {
        JCLog.i("REQF", String.format("%s%s", toString(), shrink(payload.toString(), 61)));

        observer.onStart();

        if(fireAction != null){
            fireAction.run();
        }
    }
}
