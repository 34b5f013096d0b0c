/*
 * Shows custom toasts at the top of the screen from a shared toast layout, either the layout as it
 * is for a long duration or with caller text for a short one.
 */
package com.calvatix.sharebox.views;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.calvatix.sharebox.R;

public class ToastHelper extends Toast {
    /**
     * Holds the most recent toast from either method; each call replaces the reference without
     * cancelling the previous toast.
     */
    private static Toast currentToast;
    public ToastHelper(Context context) {
        super(context);
    }

    public static void showLayoutToast(Context mContext){
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View mRootView = inflater.inflate(R.layout.layout_toast, null);
        currentToast = new Toast(mContext);
        currentToast.setView(mRootView);
        currentToast.setDuration(Toast.LENGTH_LONG);
        currentToast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);

        // The full-screen layout flag lets the toast content extend under the status bar when it
        // sits at the top.
        mRootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        //让Toast显示出来
        currentToast.show();
    }

    public static void showTextToast(Context mContext, String text){
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View mRootView = inflater.inflate(R.layout.layout_toast, null);
        TextView mTextView = mRootView.findViewById(R.id.tv_content);
        mTextView.setText(text);
        currentToast = new Toast(mContext);

        currentToast.setView(mRootView);
        currentToast.setDuration(Toast.LENGTH_SHORT);
        // Unlike showLayoutToast, this toast is not stretched horizontally.
        currentToast.setGravity(Gravity.TOP, 0, 0);
        currentToast.show();
    }


}
