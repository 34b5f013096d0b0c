/*
 * A static wrapper over the default greenrobot EventBus. post logs the event type before posting,
 * and register and unregister check the current state first, so repeated calls do nothing.
 */
package com.calvatix.framwork.eventbus;

import com.calvatix.framwork.log.JCLog;

import org.greenrobot.eventbus.EventBus;

/**
 * 传递 消息的管理
 */
public class JCEventManager {

    /**
     * 发送消息
     */
    public static void post(JCEvent data){
        // A null event, or an event whose type was set to null, throws here before anything is
        // posted.
        JCLog.d("JCEventManager","post "+data.getType().name());
        EventBus.getDefault().post(data);
    }

    public static void  register(JCEventReceiver receiver){
       if (!EventBus.getDefault().isRegistered(receiver)){
           EventBus.getDefault().register(receiver);
       }
    }

    public static void  unRegister(JCEventReceiver receiver){
       if (EventBus.getDefault().isRegistered(receiver)){
           EventBus.getDefault().unregister(receiver);
       }
    }
}
