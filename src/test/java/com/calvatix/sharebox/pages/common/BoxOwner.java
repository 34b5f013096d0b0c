package com.calvatix.sharebox.pages.common;

import static com.calvatix.framwork.box.BoxTestSupport.pumpUntil;

import com.calvatix.framwork.bean.common.UserBoxEntity;
import com.calvatix.framwork.box.BoxTestSupport;
import com.calvatix.framwork.discovery.JcDiscoveryManager;

import org.robolectric.RuntimeEnvironment;

import standin.box.BoxStandIn;
import standin.cloud.CloudStandIn;

/**
 * The box stand-in reached by a user of the cloud stand-in, so box and cloud know one identity (the cloud's token):
 * BoxTestSupport.connected() logs in with a token of its own, which the cloud does not know.
 */
public final class BoxOwner {

    private BoxOwner() {
    }

    /** The phone on the box's Wi-Fi; the app's discovery told the stand-in's UDP port. */
    public static BoxStandIn onLan() throws Exception {
        BoxStandIn box = BoxTestSupport.box();
        BoxTestSupport.onWifi();
        JcDiscoveryManager.init(RuntimeEnvironment.getApplication());
        JcDiscoveryManager.getInstance().addDiscoveryType(JcDiscoveryManager.SERVICE_TYPE_NAME_BOX, 2,
                JcDiscoveryManager.NSD_TYPE_BOX, box.getUdpPort());
        return box;
    }

    /** Logs the mobile in on the cloud and connects the app to the box (its first user is the admin); the app binds it on the cloud. */
    public static BoxStandIn connectedAs(String mobile) throws Exception {
        BoxStandIn box = onLan();
        CloudStandIn cloud = CloudUser.login(mobile);
        UserBoxEntity entity = new UserBoxEntity();
        entity.setCode(BoxTestSupport.BOX_CODE);
        entity.setGroup(UserBoxEntity.GROUP_ADMIN);
        BoxTestSupport.connect(entity);
        pumpUntil(() -> cloud.boxCodesOf(mobile).contains(BoxTestSupport.BOX_CODE), 15_000);
        return box;
    }
}
