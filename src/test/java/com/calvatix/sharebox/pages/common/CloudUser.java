package com.calvatix.sharebox.pages.common;

import java.lang.reflect.Method;

import standin.cloud.CloudStandIn;

/**
 * The pages' way to the one cloud stand-in of the run: CloudTestSupport (package-private, in framwork.net) owns it,
 * as request classes read its address once; this hands its cloud() and smsLogin() on.
 */
public final class CloudUser {

    private CloudUser() {
    }

    private static Object run(String name, Class<?>[] types, Object... args) throws Exception {
        Method m = Class.forName("com.calvatix.framwork.net.CloudTestSupport").getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m.invoke(null, args);
    }

    public static CloudStandIn cloud() throws Exception {
        return (CloudStandIn) run("cloud", new Class<?>[0]);
    }

    /** Logs the mobile in through the app (SMS code); the app stores the cloud's token. */
    public static CloudStandIn login(String mobile) throws Exception {
        CloudStandIn cloud = cloud();
        run("smsLogin", new Class<?>[]{String.class}, mobile);
        return cloud;
    }
}
