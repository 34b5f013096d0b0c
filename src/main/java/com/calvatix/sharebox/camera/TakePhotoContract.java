/*
 * Starts the camera app with an output URI prepared in createIntent and reports that URI back on
 * success. On Android Q and later the target is a new JPEG row in MediaStore under DCIM; earlier
 * versions get a FileProvider URI for a file in the external cache dir. The URI lives in an
 * instance field, so parseResult returns whatever the latest createIntent on this instance
 * produced.
 */
package com.calvatix.sharebox.camera;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.calvatix.framwork.log.JCLog;

import java.io.File;

/**
 * The camera writes to a URI created here. parseResult returns that URI only when the result is OK.
 */
public class TakePhotoContract extends ActivityResultContract<Void, Uri> {

    private Uri photoUri = null;

    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, Void v) {

        // Millisecond timestamp name, used as the display name and as the pre-Q cache file name.
        String name = System.currentTimeMillis() + ".jpg";

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {

            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
            photoUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        } else {

            // The authority must match a FileProvider declared for this app, otherwise
            // getUriForFile throws.
            photoUri = FileProvider.getUriForFile(context, "com.calvatix.sharebox.fileprovider", new File(context.getExternalCacheDir(), name));
        }
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
    }


    @Override
    public Uri parseResult(int resultCode, @Nullable Intent intent) {
        JCLog.d("TakePhotoContract", "take photo uri: " + photoUri);
        if (resultCode != Activity.RESULT_OK) {
            return null;
        }
        return photoUri;
    }


}
