/*
 * Turns the outcome of one request into callbacks. onResponse lets through only the first of a
 * real reply and the timeout reply, by way of the done flag, cancels the pending timeout, calls
 * onSuccess for code 0 or onFailure otherwise, and always ends with onFinish. setTimeout must run
 * before the request is sent, since it clears done and schedules the timeout reply.
 */
package com.calvatix.sharebox.service;

import com.calvatix.sharebox.Constants.MyApplication;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ReqObserver {

    protected ScheduledFuture<?> timeoutTask;
    protected final AtomicBoolean done = new AtomicBoolean(false);

    protected AliceSession session;

    /** Thread whose doneOrSet completed the request; the timeout task shows its popup only if it did. */
    private volatile Thread doneBy;

    protected boolean doneOrSet(){
        if(!done.compareAndSet(false, true))
            return false;
        doneBy = Thread.currentThread();
        return true;
    }

    public abstract void onSuccess(JSONObject jsonData);
    public abstract void onFailure(int code, String message, JSONObject jsonData);
    public abstract void onStart();

    public abstract void onFinish();

    protected void onResponse(JSONObject resp){
        if(!doneOrSet())
            return;

        if(timeoutTask != null){
            // cancel(false) lets a timeout task that has already started run on; its own
            // onResponse call then returns early at the done check.
            timeoutTask.cancel(false);
        }

        try {
            final int code = resp.getInt("code");

            if(code == 0){
                //连接为好
                MyApplication.getInstance().disConnectError();
                onSuccess(resp);
            } else {
                // message is read with getString, so a failing reply without it ends in the
                // JSONException path and is reported as CODE_RESP_PARSE_ERROR; data is optional
                // and may be null.
                onFailure(code, resp.getString("message"), resp.optJSONObject("data"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onFailure(AliceConstants.CODE_RESP_PARSE_ERROR, "bad response json format",
                    AliceConstants.emptyJson);
        }finally {
            onFinish();
        }
    }

    public void setSession(AliceSession session) {
        this.session = session;
    }

    protected void setTimeout(ScheduledThreadPoolExecutor timer, int timeoutMillis){
        done.set(false);

        if(timer != null && timeoutMillis > 0){
            timeoutTask = timer.schedule(()->{
                this.onResponse(AliceSession.makeResponse(
                        AliceConstants.CODE_TIMEOUT, "连接超时", AliceConstants.emptyJson));
                if(doneBy != Thread.currentThread())
                    return;

                // 连接有问题时弹窗提示
                MyApplication.getInstance().showConnectError();

            }, timeoutMillis, TimeUnit.MILLISECONDS);
        }
    }

}
