/*
 * Builds a crop request for an image URI and hands back where the cropped image was written.
 * createIntent reads the source MIME type, picks an output URI (the caller's own, a new MediaStore
 * row under DCIM on Android Q and later, or a file in the external cache dir before Q), copies the
 * CropOptions values into extras and, when it inserted a MediaStore row itself, grants access to
 * the apps that can handle the intent. parseResult later returns the output URI kept in an
 * instance field, so one contract instance tracks one launch at a time.
 */
package com.calvatix.sharebox.camera;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvatix.framwork.log.JCLog;

import java.io.File;
import java.util.List;

/**
 * Launches the system crop action. The result is the output URI chosen in createIntent, or null
 * unless the crop app answered RESULT_OK.
 */
public class CropPhotoContract extends ActivityResultContract<CropPhotoContract.CropOptions, Uri> {

    /**
     * Shared between createIntent and parseResult; each createIntent overwrites it, so a second
     * launch before the first result arrives replaces the URI the first result would return.
     */
    private Uri outputUri = null;

    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, CropPhotoContract.CropOptions input) {

        String mimeType = context.getContentResolver().getType(input.sourceUri);
        // Timestamp name with an extension derived from the source MIME type, e.g. image/png gives
        // the millis followed by .png; it serves as both the MediaStore display name and the cache
        // file name.
        String name = System.currentTimeMillis() + "." + MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);

        // True only when this call inserted a MediaStore row itself; a caller-supplied URI or a
        // pre-Q file URI gets no explicit grants.
        boolean createdOutput = false;
        // A caller URI whose string form is empty counts as absent.
        if (input.outputUri != null && !TextUtils.isEmpty(input.outputUri.toString())) {
            outputUri = input.outputUri;
        } else {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {

                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
                outputUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                // insert can return null, in which case the intent carries a null output and no
                // grants are made.
                createdOutput = outputUri != null;
            } else {

                outputUri = Uri.fromFile(new File(context.getExternalCacheDir(), name));
            }
        }

        Intent intent = new Intent("com.android.camera.action.CROP");
        // Lets the crop app read the source URI set as the intent data.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(input.sourceUri, mimeType);
        intent.putExtra("outputX", input.outputX);
        intent.putExtra("outputY", input.outputY);
        intent.putExtra("aspectX", input.aspectX);
        intent.putExtra("aspectY", input.aspectY);
        intent.putExtra("scale", input.scale);
        intent.putExtra("crop", input.crop);
        intent.putExtra("return-data", input.returnData);
        intent.putExtra("noFaceDetection", input.noFaceDetection);
        intent.putExtra("output", outputUri);
        intent.putExtra("outputFormat", input.outputFormat);

        // The crop activity is chosen by the system, so access is granted to every package that
        // could handle this exact intent.
        if (createdOutput) {
            grantOutputToCropApps(context, intent, outputUri);
        }

        return intent;
    }

    private static void grantOutputToCropApps(Context context, Intent intent, Uri uri) {
        // MATCH_DEFAULT_ONLY limits results to activities that accept implicit launches; each
        // matching package gets both write and read access to the output.
        List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo app : apps) {
            context.grantUriPermission(app.activityInfo.packageName, uri,
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }

    @Override
    public Uri parseResult(int resultCode, @Nullable Intent intent) {

        JCLog.d("CropPhotoContract", "crop photo outputUri: " + outputUri);
        // The returned intent is ignored; any result other than RESULT_OK yields null even if the
        // crop app already wrote to the output.
        return resultCode == Activity.RESULT_OK ? outputUri : null;
    }


    /**
     * Caller-set crop parameters copied one-to-one into intent extras; the defaults ask for a 1:1,
     * 250x250 JPEG written to the output URI rather than returned as data.
     */
    public static class CropOptions {

        public Uri sourceUri;

        public int aspectX = 1;
        public int aspectY = 1;
        /**
         * outputX and outputY carry a 0..1080 range annotation, which is only a lint hint; nothing
         * here clamps the values.
         */
        @IntRange(from = 0, to = 1080)
        public int outputX = 250;
        @IntRange(from = 0, to = 1080)
        public int outputY = 250;

        public boolean scale = true;
        public boolean crop = true;
        public boolean noFaceDetection = true;
        public boolean returnData = false;

        public String outputFormat = Bitmap.CompressFormat.JPEG.toString();

        /**
         * Optional destination; null or empty means createIntent picks one.
         */
        public Uri outputUri = null;
    }

}
