/*
 * Shows the official-account page with a title, a back button and a save button. Tapping save runs
 * the storage-permission request in saveQrCode. Only once that permission is granted does it
 * decode the bundled QR-code image and hand it to BitmapUtils.saveBitmap.
 */
package com.calvatix.sharebox.pages.settings;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.utils.BitmapUtils;
import com.calvatix.sharebox.utils.ViewUtils;
import com.calvatix.sharebox.permission.PermissionCallback;
import com.calvatix.sharebox.permission.PermissionConstants;
import com.calvatix.sharebox.permission.PermissionDialogs;
import com.calvatix.sharebox.permission.PermissionHelper;

/**
 * 公众号页面
 */
public class OfficalAccountActivity extends BaseActivity {

   @Override
   protected void setContent(@Nullable Bundle savedInstanceState) {
      setContentView(R.layout.activity_official_account);

      RelativeLayout buttonBack = findViewById(R.id.button_back);
      AppCompatTextView titleText = findViewById(R.id.atv_title);
      AppCompatTextView saveButton = findViewById(R.id.atv_button);

      titleText.setText(R.string.mine_official_accounts);

      // The click object is passed through but ignored by both handlers; onSaveClick only starts
      // the permission flow.
      ViewUtils.setOnClick(saveButton, o -> onSaveClick(o));
      ViewUtils.setOnClick(buttonBack, o -> onBackClick(o));
   }


   private void saveQrCode() {
      // The callback methods are the only continuations of this request, so nothing is decoded or
      // written unless onPermissionGranted fires.
      PermissionHelper.with(this)
                      .permissions(PermissionConstants.Group.STORAGE)
                      .callback(new PermissionCallback() {
                         @Override
                         public void onPermissionGranted() {

                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // The image is decoded from the app's own mipmap resource with default
                            // options, not downloaded.
                            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_offical_account_code, options);
                            // The success toast appears only when saveBitmap reports true; a false
                            // result shows nothing.
                            if (BitmapUtils.saveBitmap(OfficalAccountActivity.this, bitmap)) {
                               JCToast.show("保存成功");
                            }
                         }

                         @Override
                         public void onPermissonReject(String[] permissions) {

                            // The reject dialog is given this same callback object, so any retry
                            // it starts reports back through these three methods.
                            PermissionDialogs.showRejectDialog(OfficalAccountActivity.this, this, permissions);
                         }

                         @Override
                         public void shouldShowRational(String[] permissions) {

                            // In the rationale case the user only gets a toast about denied
                            // storage access; no new request is made.
                            JCToast.show(MyApplication.getInstance().getResources().getString(R.string.permission_storage_denied));
                         }
                      })
                      .request();
   }


   /**
    * 保存二维码点击事件处理
    */
   private void onSaveClick(Object o) throws Exception {

      saveQrCode();
   }

   /**
    * 返回点击事件处理
    */
   private void onBackClick(Object o) throws Exception {

      finish();
   }
}
