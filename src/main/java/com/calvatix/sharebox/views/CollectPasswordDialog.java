/*
 * Shows a modal dialog that collects a four-character code, mirroring each typed character of one
 * EditText into one of four display boxes. The constructor sends text changes to onTextChanged and
 * the close icon to onClose. Once the text reaches four characters, onInputComplete runs after a
 * short delay, calling the subclass's onComplete and then dismissing. Subclasses supply both
 * abstract hooks and read the entry through getPassword. show sizes the window in landscape,
 * displays it, and asks for the soft keyboard half a second later.
 */
package com.calvatix.sharebox.views;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.rxbinding3.widget.RxTextView;

import com.calvatix.framwork.log.JCLog;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.util.DeviceUtil2;
import com.calvatix.sharebox.util.UnitUtil;

public abstract class CollectPasswordDialog {
    private static final String TAG = "CollectPasswordInputDialog";
    private Dialog dialog;
    private Context context;
    private EditText inputEdit;
    private TextView titleView;
    private TextView pd1View, pd2View, pd3View, pd4View;
    private View rootView;
    private ImageView closeButton;

    @SuppressLint("CheckResult")
    public CollectPasswordDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context, R.style.Theme_DialogError);
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_collect_password_input, null);
        inputEdit = rootView.findViewById(R.id.et_content);
        titleView = rootView.findViewById(R.id.tv_title);
        pd1View = rootView.findViewById(R.id.tv_pd1);
        pd2View = rootView.findViewById(R.id.tv_pd2);
        pd3View = rootView.findViewById(R.id.tv_pd3);
        pd4View = rootView.findViewById(R.id.tv_pd4);
        closeButton = rootView.findViewById(R.id.iv_close);
        // The boxes are kept in input order, so character i of the text lands in box i;
        // onTextChanged treats the array length as the required code length.
        TextView[] textViews = new TextView[4];
        textViews[0] = pd1View;
        textViews[1] = pd2View;
        textViews[2] = pd3View;
        textViews[3] = pd4View;

        // RxBinding's textChanges emits the current text as soon as it is subscribed, so the boxes
        // are cleared to match the empty field at once and then refreshed on every edit.
        RxTextView.textChanges(inputEdit).subscribe(s -> {
            onTextChanged(textViews, s);
        });
        closeButton.setOnClickListener(v -> {
            // The close icon only notifies the subclass; the dialog stays open unless onClose
            // dismisses it.
            onCloseClick(v);
        });

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(rootView);
    }


    private void onTextChanged(final TextView [] textViews  ,CharSequence charSequence) throws Exception {
        int length = textViews.length;

        JCLog.i(TAG, "etContent textChanges length=" + charSequence.length());
        // Every box is rewritten on each change, so deleting a character also blanks the box it
        // vacated; e.g. text "12" fills boxes 0 and 1 and empties 2 and 3.
        for(int i = 0; i < length; i++){
                if(i < charSequence.length()){
                    textViews[i].setText("" + charSequence.charAt(i));
                    JCLog.i(TAG, "etContent textChanges index=" + i);
                }else{
                    textViews[i].setText("");
                }
        }
        // Completion fires only when the length equals the box count exactly, and each change that
        // lands on four characters posts its own delayed call; the 200 ms delay keeps the fourth
        // character visible briefly before the dialog closes.
        if(textViews.length == charSequence.length()){
            new Handler().postDelayed(this::onInputComplete, 200);
        }
    }

    private void onCloseClick(View view){
        onClose();
    }

    private void onInputComplete(){
        // onComplete runs before the dismiss, while the EditText still holds the full code for
        // getPassword.
        onComplete();
        dismissDialog();
    }

    private void showKeyboard(){
        inputEdit.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.showSoftInput(inputEdit, 0);
        }
    }
    public void dismissDialog(){
        dialog.dismiss();
    }


    public String getPassword(){
        return inputEdit.getText().toString();
    }

    public boolean isDialogShowing(){
        return dialog.isShowing();
    }

    public void setCancelable(boolean cancelable){
        dialog.setCancelable(cancelable);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener){
        dialog.setOnDismissListener(listener);
    }

    public void setTitle(String title){
        titleView.setText(title);
    }

    public void show(){
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.dialog_error_anim);
        window.setGravity(Gravity.CENTER);
        if (DeviceUtil2.isLandscape()) {
            window.setLayout(UnitUtil.dpToPx(320.0F), UnitUtil.dpToPx(160.0F));
        }
        dialog.show();
        // The keyboard request is posted 500 ms after show, once the dialog window has been
        // displayed, because showSoftInput acts on a focused view in an active window.
        inputEdit.postDelayed(this::showKeyboard, 500);
    }

    public abstract void onClose();
    public abstract void onComplete();
}
