package com.calvatix.sharebox.Constants;

//信令服务常量约定
public class SignalConstants {
    /**
     * ws相关配置
     */
    public final static String SIGNAL_CONNECT_URL = "jcws://jccontroller/v2/signal/connect";
}
