/*
 * Opens the system picker for any image MIME type and returns the chosen item's URI from the
 * result intent's data, or null when no intent came back; the result code is not checked.
 */
package com.calvatix.sharebox.camera;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class PickImageContract extends ActivityResultContract<Void, Uri> {

    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, Void v) {
        return new Intent(Intent.ACTION_PICK).setType("image/*");
    }

    @Override
    public Uri parseResult(int resultCode, @Nullable Intent intent) {
        return intent == null ? null : intent.getData();
    }
}
