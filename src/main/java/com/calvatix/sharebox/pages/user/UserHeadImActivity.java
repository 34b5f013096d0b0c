/*
 * Lets the user replace their profile picture with an image picked from the device. Creation only
 * asks for the write and read storage permissions; once both are granted the system picker opens.
 * The returned Uri is resolved to a file path through UriPathResolver, the file is Base64-encoded,
 * and the result is sent in a user-edit request. On success the same Base64 string is stored on
 * the local login user, the picked Uri is passed on to update the head display, and the screen
 * closes.
 */
package com.calvatix.sharebox.pages.user;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import app.annotation.Route;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.bean.common.UserEntity;
import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.net.JCNetManager;
import com.calvatix.framwork.net.JCParams;
import com.calvatix.framwork.net.business.response.BaseRsp;
import com.calvatix.framwork.net.business.response.UserEditRsp;
import com.calvatix.framwork.net.callback.RequestCallBack;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.pages.PageNavigator;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

@Route
public class UserHeadImActivity extends BaseActivity {
    /**
     * Request code that ties the picker's result back to onActivityResult; results with any other
     * code are ignored there.
     */
    private static final int REQUEST_PICK_IMAGE = 11101;

    private int pendingValue;

    /**
     * The order matters: onRequestPermissionsResult reads grantResults by position, with index 0
     * for write and index 1 for read.
     */
    String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    private void launchImagePicker() {
        Intent intent;

        // Below API 19 ACTION_OPEN_DOCUMENT is not available, so ACTION_GET_CONTENT is used.
        // UriPathResolver.resolvePath branches on the same threshold, so each kind of returned Uri
        // is resolved the matching way.
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(android.content.Intent.ACTION_GET_CONTENT).setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
        }

        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    /**
     * Opens the file, sizes a buffer from available(), reads into it and encodes it with NO_WRAP,
     * so the string has no line breaks. It returns null for a null or empty path and also when any
     * exception is thrown, so callers treat null as an unusable image.
     */
    public static String imageToBase64(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        InputStream is = null;
        byte[] data = null;
        String result = null;
        try {
            is = new FileInputStream(path);
            //创建一个字符流大小的数组。
            data = new byte[is.available()];
            //写入数组
            is.read(data);
            //用不换行的格式进行编码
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick gives a result other than RESULT_OK and is dropped without a message.
        if (resultCode == Activity.RESULT_OK
                && requestCode == REQUEST_PICK_IMAGE) {
            if (data != null) {

                // The path is null when the Uri cannot be mapped to a file. imageToBase64 then
                // returns null, and the "damaged image" toast below is shown.
                String path = UriPathResolver.resolvePath(this, data.getData());
                String imageBase64 = imageToBase64(path);
                if (imageBase64 == null) {
                    JCToast.show("图片损坏，请重新选择");
                    return;
                }
                final JCNetManager manager = new JCNetManager();
                // The Base64 image is sent as the second argument of the edit request. The
                // callback reports the outcome asynchronously.
                manager.requestUserEdit("", imageBase64, new RequestCallBack<UserEditRsp>() {

                    @Override
                    public void onSucceed(JCParams apiParams, BaseRsp<UserEditRsp> result, Object extra) {

                        // Runs only after the server accepts the edit, so the local record matches
                        // what was uploaded.
                        UserEntity loginUser = JCDbManager.getInstance().getLoginUser();
                        loginUser.setHeadImg(imageBase64);
                        JCDbManager.getInstance().insertOrUpdateLoginUser(loginUser);

                        // The picked Uri's string is passed on here, not the Base64 data that was
                        // saved locally.
                        PageNavigator.updateUserHead(UserHeadImActivity.this, data.getData().toString());
                        finish();
                    }

                    @Override
                    public void onFailed(int httpCode, int resultCode, String msg, Object extra) {
                        // On failure the server message is shown and the activity stays open.
                        JCToast.show(msg);
                    }

                    @Override
                    public void onFinished() {

                    }

                    @Override
                    public void onProcess(int process, String msg, Object extra) {

                    }

                    @Override
                    public void onStart() {

                    }
                });
            } else {
                JCToast.show("图片损坏，请重新选择");
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 100 is the request code used in setContent.
        if (requestCode == 100) {
            // Both permissions must be granted. If grantResults has only one entry, readGranted is
            // false and the picker does not open.
            boolean writeGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            boolean readGranted = grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED;
            if (grantResults.length > 0 && writeGranted && readGranted) {
                launchImagePicker();
            } else {
                Toast.makeText(this, "请设置必要权限", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void setContent(@Nullable Bundle savedInstanceState) {
        // No layout is set. The page's only work starts from this permission request, and the
        // picker opens only from the grant callback.
        ActivityCompat.requestPermissions(this, permissions, 100);
    }

    /**
     * Maps a picked image Uri to a file-system path by reading the MediaStore DATA column, or by
     * taking the path of a file Uri.
     */
    private static class UriPathResolver {

        public static String resolvePath(Context ctx, Uri uri) {
            return Build.VERSION.SDK_INT < 19 ? resolveLegacyPath(ctx, uri) : resolveDocumentPath(ctx, uri);
        }

        @SuppressLint("NewApi")
        private static String resolveDocumentPath(Context ctx, Uri uri) {
            String path = null;

            if (DocumentsContract.isDocumentUri(ctx, uri)) {
                String docId = DocumentsContract.getDocumentId(uri);

                if (isMediaDocument(uri)) {
                    // A media document id has the form "type:id", for example "image:42". The part
                    // after the colon becomes the _ID matched in the images table.
                    String id = docId.split(":")[1];
                    String selectStatement = MediaStore.Images.Media._ID + "=?";
                    String[] selectionArgs = {id};

                    path = queryDataColumn(ctx, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selectStatement, selectionArgs);
                } else if (isDownloadsDocument(uri)) {
                    try {
                        // A downloads document id is parsed as a long and appended to the public
                        // downloads Uri. A non-numeric id throws NumberFormatException, which is
                        // caught below.
                        Uri docUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));

                        path = queryDataColumn(ctx, docUri, null, null);
                    } catch (NumberFormatException e) {
                        // non-numeric ids leave the path null
                    }
                }

            } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                // Content Uris that are not document Uris are queried directly for the DATA
                // column.
                path = queryDataColumn(ctx, uri, null, null);

            } else if ("file".equals(uri.getScheme())) {
                path = uri.getPath();
            }

            return path;
        }

        private static String resolveLegacyPath(Context ctx, Uri uri) {
            return queryDataColumn(ctx, uri, null, null);
        }

        /**
         * Returns the DATA column of the first row, or null when there is no cursor, no row or any
         * exception. The cursor is closed in finally on every path.
         */
        private static String queryDataColumn(Context ctx, Uri uri, String selectStatement, String[] selectionArgs) {
            String[] projection = {MediaStore.MediaColumns.DATA};

            String path = null;
            Cursor cursor = null;

            try {
                cursor = ctx.getContentResolver().query(uri, projection, selectStatement, selectionArgs, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int idx = cursor.getColumnIndexOrThrow(projection[0]);
                    path = cursor.getString(idx);
                }
            } catch (Exception e) {
                // the path stays null when the query fails
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return path;
        }

        private static boolean isDownloadsDocument(Uri uri) {
            return "com.android.providers.downloads.documents".equals(uri.getAuthority());
        }

        private static boolean isMediaDocument(Uri uri) {
            return "com.android.providers.media.documents".equals(uri.getAuthority());
        }
    }
}
