/*
 * Robolectric tests of the invite-from-contacts page. A fake contacts provider, registered under
 * the contacts authority, answers the page's query with two numbers, and the page lists one of
 * them. Tapping that row and confirming must add its number to the box's user list. The second
 * test registers no provider, so the page's query finds nothing to answer it, and it checks that
 * the loading dialog is then dismissed. Contacts permission is granted before the activity starts
 * in both tests.
 */
package com.calvatix.sharebox.pages.invite;

import static com.calvatix.framwork.box.BoxTestSupport.call;
import static com.calvatix.framwork.box.BoxTestSupport.connected;
import static com.calvatix.framwork.box.BoxTestSupport.pumpUntil;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvatix.framwork.box.AliceManager;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.pages.common.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A contact of the phone is invited as a member of the connected box. */
@RunWith(RobolectricTestRunner.class)
public class InviteFromContactsTest {

    /** The phone's contacts: one mobile, one landline (not offered). */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true tells the framework that the provider loaded, so queries are routed
            // to it.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The uri, selection and sort are ignored, so every query gets the same two rows, in
            // the caller's column order.
            MatrixCursor rows = new MatrixCursor(projection);
            // MatrixCursor.addRow throws IllegalArgumentException unless the array length equals
            // the projection length, so the page's query must ask for exactly three columns. The
            // test assumes they are name, number and a third column left null.
            rows.addRow(new Object[]{"Bob", "+86 138 0000 0077", null});
            // The count of 2 awaited below (one letter header plus one contact) is met only if the
            // page drops this number.
            rows.addRow(new Object[]{"Office", "010-5555 0000", null});
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void invitesAContactAsBoxMember() throws Exception {
        connected();
        // The grant comes before the activity starts, so the page can read contacts on creation
        // rather than asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The activity's ContentResolver resolves ContactsContract.AUTHORITY to this class, so its
        // contact query lands in query() above.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        InviteAddActivity page = Robolectric.setupActivity(InviteAddActivity.class);
        RecyclerView list = page.findViewById(R.id.rv_list);
        pumpUntil(() -> list.getAdapter().getItemCount() == 2, 10_000);   // letter B + Bob

        // The row is found by the digits without the country prefix or spaces, which means the
        // page is expected to show the number in that form.
        View bob = Screens.withText(Screens.laidOut(list), "13800000077");
        // The matching view is a text view inside the row, so the loop climbs to the list's direct
        // child and the tap goes to the item view the adapter bound.
        while (bob.getParent() != list) {
            bob = (View) bob.getParent();
        }
        Screens.tap(bob);
        Screens.tapInDialog("确定");
        pumpUntil(() -> {
            try {
                // The number is matched with its surrounding quotes, so only a whole JSON string
                // value counts, not a longer number that contains these digits.
                return call(o -> AliceManager.getUserList(o)).data().toString().contains("\"13800000077\"");
            } catch (InterruptedException e) {
                // The polled lambda cannot throw a checked exception, so an interrupt is rethrown
                // unchecked.
                throw new IllegalStateException(e);
            }
        }, 10_000);
    }

    @Test
    public void failedContactsQueryEndsTheLoading() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupActivity(InviteAddActivity.class);   // no contacts provider answers the query
        // The test needs both conditions: a dialog was shown at all, and it is no longer showing.
        // If loading stays up after the failed query, the wait runs out after 10 s.
        pumpUntil(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing(), 10_000);
    }
}
