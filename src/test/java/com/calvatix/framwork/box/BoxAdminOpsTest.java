/*
 * Exercises admin calls on a connected box through AliceManager, each wrapped by call and read
 * with data(). It covers the member list with add and remove, the backup config the app stores per
 * box, visit, share, collect and invite codes, safebox copy, list and delete, and IoT device
 * binding, editing, sensor readings, deletion and scanning. Most tests create something, read it
 * back through a list call, delete it and then use findBy to check that the list no longer has it.
 */
package com.calvatix.framwork.box;

import static com.calvatix.framwork.box.BoxTestSupport.BOX_CODE;
import static com.calvatix.framwork.box.BoxTestSupport.USER_ID;
import static com.calvatix.framwork.box.BoxTestSupport.call;
import static com.calvatix.framwork.box.BoxTestSupport.connected;
import static com.calvatix.framwork.box.BoxTestSupport.putFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvatix.framwork.box.bean.UserBoxSyncConfigEntity;
import com.calvatix.framwork.box.converters.BoxDeviceListConverter;
import app.camera.model.DeviceInfo;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** Members, backup config, codes, safebox and IoT devices on a connected box. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = BoxTestSupport.UMENG)
public class BoxAdminOpsTest {

    /**
     * Every test starts from connected(), so each one runs against a box that is already logged
     * in.
     */
    @Before
    public void setUp() throws Exception {
        connected();
    }

    /**
     * Linear search for the first object whose key, read as a string, equals the string form of
     * value; optString gives "" for a missing key, and null comes back when nothing matches, which
     * the tests assert to show a deletion.
     */
    private static JSONObject findBy(JSONArray list, String key, Object value) throws Exception {
        for (int i = 0; i < list.length(); i++) {
            if (String.valueOf(value).equals(list.getJSONObject(i).optString(key))) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void membersListCreateDelete() throws Exception {
        JSONArray list = call(AliceManager::getUserList).data().getJSONArray("users");
        // The logged-in user USER_ID is in group 1, while a member added below is in group 2.
        assertEquals(1, findBy(list, "userId", USER_ID).getInt("userGroup"));

        // The number is built from the clock so repeated runs do not add the same phone twice; a
        // nanoTime ending in 12345678 gives "13912345678".
        String phone = "139" + (System.nanoTime() % 100000000L);
        JSONObject member = call(o -> AliceManager.addBoxUser(phone, o)).data();
        assertEquals(2, member.getInt("userGroup"));
        long memberId = member.getLong("userId");

        call(o -> AliceManager.removeBoxUser(memberId, o)).data();
        assertEquals(null, findBy(call(AliceManager::getUserList).data().getJSONArray("users"), "mobile", phone));
    }

    @Test
    public void backupConfigIsStoredForTheBox() throws Exception {
        // The data is not read; the call is made so the box's config gets saved, which
        // findSyncConfig then returns.
        call(AliceManager::getBackupConfig).data();
        UserBoxSyncConfigEntity config = JCBoxManager.getInstance().findSyncConfig(BOX_CODE);
        assertEquals("/file/相册", config.getRemoteBackupDirByType(1));
        assertEquals("/file/文档", config.getRemoteBackupDirByType(3));
    }

    @Test
    public void visitCodeCreateAndList() throws Exception {
        String code = call(o -> AliceManager.createVisitCode(1, 3, null, o)).data().getString("visitCode");
        JSONArray list = call(o -> AliceManager.listVisitCode(1, o)).data().getJSONArray("list");
        // The 3 passed to createVisitCode comes back as the code's count.
        assertEquals(3, findBy(list, "visitCode", code).getInt("count"));
        call(o -> AliceManager.removeVisitCode(code, o)).data();
        assertEquals(null, findBy(call(o -> AliceManager.listVisitCode(1, o)).data().getJSONArray("list"), "visitCode", code));
    }

    @Test
    public void shareCollectInviteCodes() throws Exception {
        JSONObject share = call(o -> AliceManager.createShareCode(1, 5, "[\"/file/a.jpg\"]", "hi", -1, o)).data();
        assertEquals("hi", share.getString("comment"));
        assertFalse(share.getString("shareCode").isEmpty());
        JSONObject collect = call(o -> AliceManager.createCollectCode("photos", "pw", -1, o)).data();
        // The collect code's folder path ends with the code itself.
        assertTrue(collect.getString("codeDir").endsWith(collect.getString("collectCode")));
        JSONObject invite = call(AliceManager::createInviteCode).data();
        assertFalse(invite.getString("inviteCode").equals(share.getString("shareCode")));
    }

    @Test
    public void safeboxListCopyDelete() throws Exception {
        putFile("/file/private/id-card.jpg", "id");
        call(o -> AliceManager.copySafeBoxList("[\"/file/private/id-card.jpg\"]", o)).data();
        JSONArray list = call(AliceManager::getSafeBoxList).data().getJSONArray("list");
        // Copying into the safebox keeps only the file name and places it under /.safebox.
        assertEquals("/.safebox/id-card.jpg", findBy(list, "name", "id-card.jpg").getString("path"));
        // The safebox entry is removed with the async rmls call on its /.safebox path.
        call(o -> AliceManager.rmlsAsyncReq("[\"/.safebox/id-card.jpg\"]", o)).data();
        assertEquals(null, findBy(call(AliceManager::getSafeBoxList).data().getJSONArray("list"), "name", "id-card.jpg"));
    }

    @Test
    public void iotDeviceBindEditSensorDelete() throws Exception {
        String id = "sensor-" + System.nanoTime();
        call(o -> AliceManager.bindDevice(2, id, o)).data();
        call(o -> AliceManager.editDevice(id, 2, "sensor", "T100", "客厅", o)).data();
        JSONObject dev = findBy(call(AliceManager::deviceList).data().getJSONArray("list"), "deviceId", id);
        assertEquals("客厅", dev.getString("remark"));
        assertEquals("T100", dev.getString("deviceModel"));

        JSONArray readings = call(o -> AliceManager.detailSensorDevice(id, 3600, o)).data().getJSONArray("list");
        // With the 3600 argument, the sensor detail list has exactly seven readings.
        assertEquals(7, readings.length());

        call(o -> AliceManager.deleteDevice(id, o)).data();
        assertEquals(null, findBy(call(AliceManager::deviceList).data().getJSONArray("list"), "deviceId", id));
        // Deleting an id that is already gone answers with code 3002 instead of data.
        assertEquals(3002, call(o -> AliceManager.deleteDevice(id, o)).code);
    }

    @Test
    public void scanFindsUnboundDevicesNearTheBox() throws Exception {
        String id = "cam-" + System.nanoTime();
        // Places an unbound device of type 1 near the box so the scan has something to find.
        BoxTestSupport.box().getState().addNearbyDevice(1, id, "P101", "C1", "127.0.0.7", "02:00:00:00:00:07");
        call(o -> AliceManager.startScan(1, o)).data();
        List<DeviceInfo> found = new BoxDeviceListConverter(new Gson()).convert(call(o -> AliceManager.quertScan(1, o)).resp);
        assertEquals("P101", found.stream().filter(d -> d.getDeviceId().equals(id)).findFirst().get().getDeviceType());
        call(o -> AliceManager.bindDevice(1, id, o)).data();
        // Once the device is bound, it drops out of the scan results.
        assertTrue(new BoxDeviceListConverter(new Gson()).convert(call(o -> AliceManager.quertScan(1, o)).resp).stream()
                .noneMatch(d -> d.getDeviceId().equals(id)));
    }
}
