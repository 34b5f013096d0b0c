package com.calvatix.framwork.eventbus;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

/**
 * 消息的 接收对象，采用抽象类的方式，由子类通过 onReceived 处理消息
 */
public abstract class JCEventReceiver<T> {

    /**
     * 在主线程 接收消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(JCEvent  event){
        // Every JCEvent reaches every registered receiver regardless of its type or T, so
        // subclasses must filter by getType().
        onReceived(event);
    }


    /**
     * 子类实现 具体如何处理 消息
     */
    public abstract void onReceived(JCEvent<T> event);
}
