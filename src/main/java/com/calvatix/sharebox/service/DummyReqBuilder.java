/*
 * A ReqBuilder that sends nothing: each of the three fire methods only calls the observer's
 * onFinish, when one was set, while parameter and timeout store nothing and return this so chained
 * calls still work. Unlike ReqBuilder, it never calls onStart, onSuccess or onFailure.
 */
package com.calvatix.sharebox.service;

public class DummyReqBuilder extends ReqBuilder {
    private ReqObserver observer;

    @Override
    public void fire(AliceSession session) {
        if(observer != null){
            observer.onFinish();
        }
    }

    @Override
    public void fireL(AliceSession session) {
        if(observer != null){
            observer.onFinish();
        }
    }

    @Override
    public ReqBuilder observer(ReqObserver observer) {
        this.observer = observer;
        return this;
    }

    @Override
    public void fire() {
        if(observer != null){
            observer.onFinish();
        }
    }


    @Override
    public ReqBuilder parameter(String key, Object val) {
        return this;
    }

    @Override
    public ReqBuilder timeout(int timeoutMilli) {
        return this;
    }
}
