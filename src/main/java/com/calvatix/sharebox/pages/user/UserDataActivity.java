/*
 * Shows the user's phone number, nickname and round avatar, and lets the user edit the nickname,
 * change the avatar, open the password page or open a web page. Changing the avatar is a chain of
 * callbacks: a click checks storage permission, the pick launcher returns an image Uri, the crop
 * launcher returns a cropped Uri, and uploadHeadImage decodes, scales, encodes and sends it.
 * userEntity, read from the launching intent, is the state that the nickname, avatar and close
 * paths read or update, and it is handed back to the caller when the page closes by the back
 * button or the back key. Both launchers are registered in setContent, before any click can launch
 * them.
 */
package com.calvatix.sharebox.pages.user;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.Nullable;

import app.annotation.Route;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.bean.common.UserEntity;
import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.net.JCNetManager;
import com.calvatix.framwork.net.JCParams;
import com.calvatix.framwork.net.business.response.BaseRsp;
import com.calvatix.framwork.net.business.response.UserEditRsp;
import com.calvatix.framwork.net.callback.RequestCallBack;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.util.BitmapUtil;
import com.calvatix.sharebox.pages.PageRouter;
import com.calvatix.sharebox.camera.CropPhotoContract;
import com.calvatix.sharebox.camera.PickImageContract;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

@Route
public class UserDataActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = "UserDataActivity";
    /**
     * Filled from the "userentity" intent extra in setContent, updated in place by nickname and
     * avatar edits, and returned to the caller on close.
     */
    private UserEntity userEntity;
    private ImageView headImageView;
    private TextView phoneNumberText;
    private TextView nickNameText;
    /**
     * Set to a circle-crop only once showUserInfo gets past its null check on userEntity; the
     * upload success path reuses it for the new avatar.
     */
    private RequestOptions requestOptions;
    /**
     * Refers to this activity, so anonymous callbacks such as onFailed can pass it as a context.
     */
    private UserDataActivity activity = this;

    /**
     * Launched with no input, and only after the storage permission check answers true.
     */
    private ActivityResultLauncher<Void> pickImageLauncher;
    private ActivityResultLauncher<CropPhotoContract.CropOptions> cropImageLauncher;

    /**
     * Reads the file into an array sized by available() and returns it as single-line Base64
     * (NO_WRAP); a null or empty path, or any exception while reading, gives null, and the stream
     * is closed in finally either way.
     */
    public static String imageToBase64(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        FileInputStream is = null;
        byte[] data = null;
        String result = null;
        try {
            is = new FileInputStream(path);
            //创建一个字符流大小的数组。
            data = new byte[is.available()];
            //写入数组
            is.read(data);
            result = Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Compresses the bitmap to JPEG at quality 100 in memory and returns it as Base64 with DEFAULT
     * flags, which wraps the output into lines, unlike imageToBase64; a null bitmap gives null.
     */
    private static String bitmapToBase64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing again is harmless, since close has no effect on a ByteArrayOutputStream.
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Writes the phone and nickname text first, then loads the avatar through Glide as a circle
     * with the default image as placeholder; with no head image, the image view keeps what the
     * layout gave it.
     */
    private void showUserInfo() {
        if (userEntity == null) {
            return;
        } else {
            phoneNumberText.setText(userEntity.getMobile());
            nickNameText.setText(userEntity.getNickName());
        }
        requestOptions = RequestOptions.circleCropTransform();
        if (userEntity.getHeadImg() == null) {
            return;
        }
        Glide.with(this).load(userEntity.getHeadImg()).apply(requestOptions).placeholder(R.mipmap.headim_default).into(headImageView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // edited nickname returned from the nickname page
        if ( requestCode == 200 && resultCode == 100 ) {
            String nickname = data.getStringExtra("result");
            userEntity.setNickName(nickname);
            nickNameText.setText(nickname);
        }
    }

    @Override
    public void onBackPressed() {
        // Returns the possibly edited userEntity before closing, the same way the back button
        // does.
        PageRouter.setResultUserData(this, userEntity);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cv_nick_name: {
                PageRouter.openEditNickName(this, userEntity.getNickName());
                break;
            }
            case R.id.back: {
                PageRouter.setResultUserData(this, userEntity);
                finish();
                break;
            }
            case R.id.cv_icon: {
                // The picker opens only from the permission callback, never straight from the
                // click.
                checkStoragePermission(this::onStoragePermissionResult);
                break;
            }
            case R.id.cv_change_pass:
                PageRouter.openChangePwForResult(activity);
                break;
            case R.id.cv_account:
                PageRouter.openWebPage(activity, "https://www.app.example/cms/publish/18/3f/c6/66.html", "注销账号");
                break;
        }

    }

    private void onStoragePermissionResult(Boolean granted) {
        if(granted) {
            if(pickImageLauncher != null) {
                pickImageLauncher.launch(null);
            }
        }
    }

    private void onImagePicked(Uri uri) {
        // A null Uri means the picker returned nothing, so the crop step is skipped.
        if(uri == null) return;

        if(cropImageLauncher != null) {
            CropPhotoContract.CropOptions options = new CropPhotoContract.CropOptions();
            options.sourceUri = uri;
            cropImageLauncher.launch(options);
        }
    }

    private void onImageCropped(Uri uri) {
        // Only a cropped image with a Uri reaches the upload.
        if(uri == null) {
            return;
        }
        uploadHeadImage(uri);
    }

    private void registerCropLauncher() {
        cropImageLauncher = registerForActivityResult(new CropPhotoContract(), this::onImageCropped);
    }

    private void registerPickLauncher() {
        pickImageLauncher = registerForActivityResult(new PickImageContract(), this::onImagePicked);
    }

    @Override
    protected void setContent(@Nullable Bundle savedInstanceState) {
        // registerForActivityResult is only allowed before the activity is started, so both
        // launchers are registered before anything else here.
        registerPickLauncher();
        registerCropLauncher();

        setContentView(R.layout.activity_userdata);
        userEntity = (UserEntity) getIntent().getSerializableExtra("userentity");
        headImageView = findViewById(R.id.im_photo);
        phoneNumberText = findViewById(R.id.atv_phone_number);
        nickNameText = findViewById(R.id.atv_nick_name);
        findViewById(R.id.cv_nick_name).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.cv_icon).setOnClickListener(this);
        findViewById(R.id.cv_change_pass).setOnClickListener(this);
        findViewById(R.id.cv_account).setOnClickListener(this);
        showUserInfo();
    }

    /**
     * Decodes the cropped image at full size (inSampleSize 1 with a 5120-byte decode buffer),
     * scales it to 120 by 120 pixels and sends its Base64 JPEG as the second argument of
     * requestUserEdit with an empty first argument. The progress dialog shown at the start is
     * closed in onSucceed and in onFailed.
     */
    private void uploadHeadImage(final Uri uri) {
        showProgressDialog(true);
        ContentResolver contentResolver = getContentResolver();
        Bitmap original = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        options.inTempStorage = new byte[5120];
        try {
            // try-with-resources closes the content stream as soon as decoding ends, before the
            // network request begins.
            try (InputStream in = contentResolver.openInputStream(uri)) {
                original = BitmapFactory.decodeStream(in, null, options);
            }
            JCNetManager jcNetManager = new JCNetManager();
            Bitmap scaledBitmap = BitmapUtil.scaleBitmap(original, 120, 120);

            String body = bitmapToBase64(scaledBitmap);
            jcNetManager.requestUserEdit("", body, new RequestCallBack<UserEditRsp>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onFinished() {

                }

                @Override
                public void onProcess(int currentCount, String total, Object object) {

                }

                @Override
                public void onSucceed(JCParams jcParams, BaseRsp<UserEditRsp> response, Object object) {
                    cancelProgressDialog();
                    // The local content Uri, not a server address, becomes the head image and is
                    // saved as the login user, so later loads of this userEntity read the same
                    // local image.
                    userEntity.setHeadImg(uri.toString());
                    JCDbManager.getInstance().insertOrUpdateLoginUser(userEntity);
                    Glide.with(UserDataActivity.this).load(uri.toString()).apply(requestOptions).placeholder(R.mipmap.headim_default).into(headImageView);
                }

                @Override
                public void onFailed(int httpCode, int resultCode, String errMsg, Object object) {
                    cancelProgressDialog();
                    JCLog.i(TAG, "onFailed:resultCode=" + resultCode + " errorMsg=" + errMsg);
                    // The toast is built from the server result code and message, not from the
                    // HTTP code.
                    JCToast.toastError(activity, resultCode, errMsg);
                }

            });
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

}
