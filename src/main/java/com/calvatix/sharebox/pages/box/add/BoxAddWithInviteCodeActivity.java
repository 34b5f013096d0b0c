/*
 * Lets the user type or paste an invite code for a box, checks it, and connects to the box it
 * names. The connect button strips an optional prefix before ':' from the entered text, decodes
 * the rest with Token.decode and hands the token to AliceManager.connect with a ConnectListener.
 * That listener reports back on the activity's handler: a failure shows an error toast, and a
 * success closes the screen. The paste/clear button keeps its mode in its own label text, which a
 * text watcher on the input switches whenever the input becomes empty or non-empty.
 */
package com.calvatix.sharebox.pages.box.add;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvatix.framwork.box.AliceManager;
import com.calvatix.framwork.box.callback.ConnectCallBack;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.R;
import com.calvatix.framwork.BaseActivity;
import com.calvatix.sharebox.service.Token;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class BoxAddWithInviteCodeActivity extends BaseActivity {
    Context context = this;
    private EditText inviteInput;
    private TextView deleteButton;

    /**
     * Message codes sent to InviteHandler; only MSG_ERROR has a visible effect, and the other two
     * are accepted and ignored.
     */
    private static final int MSG_IDLE = 0;
    private static final int MSG_SUCCESS = 1;
    private static final int MSG_ERROR = 2;

    /**
     * Created along with the activity, so messages are handled on the thread that built the
     * activity. The weak reference lets a late connect result arrive after the screen is gone
     * without keeping the screen alive.
     */
    private InviteHandler handler = new InviteHandler(this);
    String logTag = "BoxAddWithInviteCodeActivity";
    /**
     * Last code parsed by the connect button, that is, the text after the ':' prefix if there is
     * one.
     */
    private String inviteCode;

    private static class InviteHandler extends Handler {
        private final WeakReference<BoxAddWithInviteCodeActivity> activityRef;

        InviteHandler(BoxAddWithInviteCodeActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            // Named context but holds the activity; if the activity has been collected, the
            // message is dropped.
            BoxAddWithInviteCodeActivity context = activityRef.get();
            if (context == null) {
                return;
            }
            switch (msg.what) {
                case MSG_IDLE:
                    break;

                case MSG_SUCCESS:
                    break;

                case MSG_ERROR:
                    JCToast.show(context.getResources().getString(R.string.box_connect_error));
                    break;
            }
        }
    }

    /**
     * Hears the invite-code connect: failure shows the error through the handler; success closes
     * the screen. Holds the activity weakly like the handler.
     */
    private static class ConnectListener implements ConnectCallBack {
        private final WeakReference<BoxAddWithInviteCodeActivity> activityRef;
        private final Token token;

        ConnectListener(BoxAddWithInviteCodeActivity activity, Token token) {
            activityRef = new WeakReference<>(activity);
            this.token = token;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onFinished() {
        }

        @Override
        public void onSucceed(JSONObject result) {
            // The token is kept only so this log line can show the box code being connected.
            JCLog.i("BoxAddWithInviteCodeActivity", "connected to " + token.boxCode);
            BoxAddWithInviteCodeActivity activity = activityRef.get();
            if (activity != null) {
                // MSG_SUCCESS does nothing in the handler, so closing the activity right after is
                // the only visible effect of a success.
                activity.handler.sendEmptyMessage(MSG_SUCCESS);
                activity.finish();
            }
        }

        @Override
        public void onFailed(int errorCode, String errorMsg, JSONObject originData) {
            JCLog.i("BoxAddWithInviteCodeActivity", "connect failed " + errorCode + " " + errorMsg);
            BoxAddWithInviteCodeActivity activity = activityRef.get();
            if (activity != null) {
                activity.handler.sendEmptyMessage(MSG_ERROR);
            }
        }
    }

    /**
     * Returns the text of the first item on the primary clip. It returns "" when the clipboard
     * service, the primary clip or that item's text is missing, so callers never get null.
     */
    private String getClipboardText() {
        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (cm == null) {
            return "";
        }
        ClipData clipData = cm.getPrimaryClip();
        if (clipData == null) {
            return "";
        }

        ClipData.Item item = clipData.getItemAt(0);
        CharSequence text = item.getText();
        if (text == null) {
            return "";
        }
        return text.toString();
    }

    /**
     * Fills the input with the clipboard text only when Token.decode accepts it whole, and
     * otherwise clears the input. Unlike the paste button, this checks the code first and does not
     * strip a ':' prefix. The work goes through runOnUiThread, so it may be called from any
     * thread.
     */
    private void pasteClipboardToInput() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String s = getClipboardText();
                JCLog.i(logTag, "clipBoardContent  " + s);
                Token decode = Token.decode(s);
                if (decode == null) {
                    JCLog.i(logTag, "decode is null");
                    inviteInput.setText("");
                } else {
                    inviteInput.setText(s);
                }
            }
        });
    }

    /**
     * The value 1 puts the button in paste mode (label 粘贴, "paste"), and any other value puts it
     * in clear mode (label 清除, "clear"). The click handler compares against the clear label text,
     * so the two strings must stay identical.
     */
    private void updateActionButton(int flagPaste) {
        if (flagPaste == 1) {
            deleteButton.setText("粘贴");
            deleteButton.setBackground(getResources().getDrawable(R.drawable.paste_selector));
            deleteButton.setTextColor(getResources().getColor(R.color.colorWhite));
        } else {
            deleteButton.setText("清除");
            deleteButton.setBackground(getResources().getDrawable(R.mipmap.button_delete));
            deleteButton.setTextColor(getResources().getColor(R.color.colorWhite));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void setContent(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_invitaion);

        inviteInput = findViewById(R.id.invitation_et);
        deleteButton = findViewById(R.id.invitation_delete);
        ImageView inviteBack = findViewById(R.id.invitation_back);
        RelativeLayout inviteButton = findViewById(R.id.invitation_button);

        inviteInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty input switches the button to paste and any text switches it to clear, so
                // the mode follows every edit, including the setText calls the button makes
                // itself.
                String s = editable.toString();
                if (s.equals("")) {
                    updateActionButton(1);
                } else {
                    updateActionButton(2);
                }
            }
        });


        deleteButton.setOnClickListener(v -> {
            // The label decides the action: in clear mode the input is emptied, and otherwise the
            // raw clipboard text is pasted without being checked.
            if (deleteButton.getText().toString().equals("清除")) {
                inviteInput.setText("");
                updateActionButton(1);
            } else {
                inviteInput.setText(getClipboardText());
                updateActionButton(2);
            }

        });

        inviteBack.setOnClickListener(v -> {
            finish();
        });

        inviteButton.setOnClickListener(v -> {
            // Checks run in order: empty, then length, then prefix split, then decode, and each
            // failure shows its own toast and stops. The first toast reads 请输入邀请码, "please enter
            // an invite code".
            if (inviteInput.getText().toString().equals("")) {
                JCToast.show("请输入邀请码");
                return;
            }

            // Text of 20 characters or fewer is rejected as 无效的邀请码, "invalid invite code"; the
            // length counts the whole entry, including any prefix.
            if (inviteInput.getText().toString().length() <= 20) {
                JCLog.i("BoxAddWithInviteCodeActivity", "code is wrong");
                JCToast.show("无效的邀请码");
                return;
            }

            // The code may carry a prefix separated by ':'
            String[] arr = inviteInput.getText().toString().split(":");
            // "box:ABC" splits into ["box","ABC"], so the code is "ABC", and "ABC" gives one part
            // that is used whole. "a:b:c" gives three parts and is rejected. "ABC:" yields one
            // part, because split drops trailing empty strings, so "ABC" is used.
            if (arr.length == 2) {
                inviteCode = arr[1];
            } else if (arr.length == 1) {
                inviteCode = arr[0];
            } else {
                JCToast.show("无效的邀请码");
                return;
            }
            // A null from decode is reported with 没有找到与此邀请码匹配的盒子, "no box found for this invite
            // code"; only a decoded token reaches AliceManager.connect.
            Token token = Token.decode(inviteCode);
            if (token == null) {
                JCLog.i("BoxAddWithInviteCodeActivity", "decode is null");
                JCToast.show("没有找到与此邀请码匹配的盒子");
            } else {
                AliceManager.connect(token, 2, new ConnectListener(this, token));
            }
        });
    }
}
