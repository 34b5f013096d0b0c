/*
 * Signs in, opens the nickname editor with the extra "old", types a name and taps done. A saved
 * name finishes the screen with a result and updates the stored login user. A name edited while
 * the request runs keeps the text from the moment of the tap. A one-letter name only gets a hint
 * toast.
 */
package com.calvatix.sharebox.pages.user;

import static com.calvatix.sharebox.pages.user.AccountTestSupport.click;
import static com.calvatix.sharebox.pages.user.AccountTestSupport.lastToast;
import static com.calvatix.sharebox.pages.user.AccountTestSupport.type;
import static com.calvatix.sharebox.pages.user.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.sharebox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Change the nickname; the cloud takes it, the stored user and the caller get it. */
@RunWith(RobolectricTestRunner.class)
public class UserEditNickNameActivityTest {

    private UserEditNickNameActivity open() throws Exception {
        AccountTestSupport.signIn("13900000301", null);
        // Every test signs in with the same number, so each one sets the nickname of that same
        // cloud account.
        return Robolectric.buildActivity(UserEditNickNameActivity.class, new Intent().putExtra("nickname", "old")).setup().get();
    }

    @Test
    public void nicknameIsSaved() throws Exception {
        UserEditNickNameActivity screen = open();
        type(screen, R.id.et_name, "Neo2024");
        click(screen, R.id.tv_done);
        // The screen finishes only after the cloud has answered, so the checks below see the saved
        // state.
        waitFor(screen::isFinishing);
        // The result code must be exactly 100, and the intent must carry the new name as "result".
        assertEquals(100, shadowOf(screen).getResultCode());
        assertEquals("Neo2024", shadowOf(screen).getResultIntent().getStringExtra("result"));
        assertEquals("Neo2024", JCDbManager.getInstance().getLoginUser().getNickName());
    }

    @Test
    public void textEditedDuringTheRequestIsNotStored() throws Exception {
        UserEditNickNameActivity screen = open();
        type(screen, R.id.et_name, "Trinity7");
        click(screen, R.id.tv_done);
        ((TextView) screen.findViewById(R.id.et_name)).setText("Morph");   // typed on while the request runs
        // The text is changed after the tap, so the stored name must come from the text as it was
        // at the tap.
        waitFor(screen::isFinishing);
        assertEquals("Trinity7", JCDbManager.getInstance().getLoginUser().getNickName());
    }

    @Test
    public void oneLetterNameShowsHint() throws Exception {
        UserEditNickNameActivity screen = open();
        type(screen, R.id.et_name, "N");
        click(screen, R.id.tv_done);
        // The hint is already shown when click returns, because no cloud answer is awaited for a
        // one-letter name.
        assertEquals(screen.getString(R.string.remark_hint), lastToast());
        // The screen stays open so the user can correct the name.
        assertFalse(screen.isFinishing());
    }
}
