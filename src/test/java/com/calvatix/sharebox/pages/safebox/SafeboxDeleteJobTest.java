/*
 * Robolectric test of deleting a safebox item that exists both on the box and on the phone. An
 * empty media provider is registered under the MediaStore authority, so the page's media-index
 * calls reach it and find nothing. After the delete is confirmed, the test waits until the box
 * copy, the local file and the safebox table entry are all gone.
 */
package com.calvatix.sharebox.pages.safebox;

import static com.calvatix.framwork.box.BoxTestSupport.pumpUntil;
import static com.calvatix.framwork.box.BoxTestSupport.putFile;
import static com.calvatix.sharebox.pages.safebox.SafeboxTestSupport.act;
import static com.calvatix.sharebox.pages.safebox.SafeboxTestSupport.boxHas;
import static com.calvatix.sharebox.pages.safebox.SafeboxTestSupport.local;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.calvatix.sharebox.R;
import com.calvatix.sharebox.pages.common.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A confirmed delete removes the item from the box, the phone and the list. */
@RunWith(RobolectricTestRunner.class)
public class SafeboxDeleteJobTest {

    /** The phone's media index, which does not list the app's own folders: removing a safebox file's entry finds none. */
    public static class Media extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * A null cursor means the media index holds no entry for the query.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        /**
         * Returning 0 reports that no rows were removed, as for a file the index never listed.
         */
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void deletesAnItemFromPhoneAndBox() throws Exception {
        SafeboxTestSupport.ready();
        // create(MediaStore.AUTHORITY) registers this provider, so the page's ContentResolver
        // calls for media reach it.
        Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
        putFile("/.safebox/old-card.jpg", "expired");
        SafeboxListActivity page = Robolectric.setupActivity(SafeboxListActivity.class);
        // the item is on both sides once the list has fetched it to the phone
        pumpUntil(() -> page.dataList.stream().anyMatch(b -> "old-card.jpg".equals(b.getName())
                && !TextUtils.isEmpty(b.getLocalPath()) && !TextUtils.isEmpty(b.getPath())), 20_000);
        act(page, "old-card.jpg", R.id.ll_del);
        // btn_right on the latest dialog is the confirming button; nothing is removed before it is
        // tapped.
        Screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_right));
        // All three conditions must hold together, and the test fails if any one of them is still
        // untrue after 15 s.
        pumpUntil(() -> !boxHas("old-card.jpg") && !local("old-card.jpg").exists()
                && SafeBoxTableManager.getInstance().queryFileBeans().stream().noneMatch(b -> "old-card.jpg".equals(b.getName())), 15_000);
    }
}
