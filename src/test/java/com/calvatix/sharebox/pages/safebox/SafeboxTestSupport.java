package com.calvatix.sharebox.pages.safebox;

import static com.calvatix.framwork.box.BoxTestSupport.boxFile;
import static com.calvatix.framwork.box.BoxTestSupport.connected;
import static com.calvatix.framwork.box.BoxTestSupport.pumpUntil;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvatix.framwork.JCDirectoryUtil;
import com.calvatix.framwork.imgloader.JCLoadManager;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.pages.HomeActivity;
import com.calvatix.sharebox.pages.common.Screens;
import com.calvatix.sharebox.permission.PermissionConstants;
import com.calvatix.sharebox.util.ActivityStack;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The safebox screen on the box stand-in. One job per test class: the app keeps its folders in statics, so a second
 * test in the same JVM would see the first test's data folder.
 */
final class SafeboxTestSupport {
    private SafeboxTestSupport() {
    }

    /** Connected to the box, storage granted, and the home screen (which the safebox is opened from) on the stack. */
    static void ready() throws Exception {
        connected();
        JCLoadManager.getInstance().init(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionConstants.PermissionGroup.STORAGE);
        // finished downloads are saved through the home screen
        ActivityStack.getInstance().addActivity(Robolectric.buildActivity(HomeActivity.class).get());
    }

    static File local(String name) {
        return new File(JCDirectoryUtil.getSafeboxLocalDir(), name);
    }

    static File phoneFile(String name, String content) throws Exception {
        File f = local(name);
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    static boolean boxHas(String name) {
        try {
            return boxFile("/.safebox/" + name).isFile();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The list row showing this name, or null. */
    static View row(SafeboxListActivity page, String name) {
        RecyclerView list = page.findViewById(R.id.rv_certificate);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.name);
            if (text != null && name.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Ticks the row (which brings up the action bar) and taps one of its actions. */
    static void act(SafeboxListActivity page, String name, int action) throws Exception {
        pumpUntil(() -> row(page, name) != null, 15_000);
        Screens.tap(row(page, name).findViewById(R.id.checkbox));
        View bar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Screens.tap(bar.findViewById(action));
    }

    static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED));
    }
}
