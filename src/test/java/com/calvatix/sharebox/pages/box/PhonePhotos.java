package com.calvatix.sharebox.pages.box;

import static com.calvatix.framwork.box.BoxTestSupport.pumpUntil;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.provider.MediaStore;

import com.calvatix.framwork.db.file.JCFileDataManager;
import com.calvatix.framwork.db.file.JCFileDataManagerTest.FakeMediaStore;
import com.calvatix.sharebox.permission.PermissionNames;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** A phone with one camera photo in its MediaStore, which the app may read. */
public final class PhonePhotos {

    private PhonePhotos() {
    }

    /**
     * Takes a camera photo, grants storage access and waits until the app's index of phone photos (built on a thread
     * of its own from start-up on) lists it as not backed up.
     */
    public static File cameraPhoto(String name) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionNames.Groups.PERMISSION_GROUP_STORAGE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE");
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        camera.mkdirs();
        File photo = new File(camera, name);
        Files.write(photo.toPath(), ("jpeg bytes of " + name).getBytes(StandardCharsets.UTF_8));
        FakeMediaStore.TABLES.put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.getPath(), List.of(photo));
        Robolectric.buildContentProvider(FakeMediaStore.class).create(MediaStore.AUTHORITY);
        pumpUntil(() -> {
            JCFileDataManager.getInstance().queryMergedFileSortByTime("image", true);
            return !JCFileDataManager.getInstance().queryUnBackupFileSortByTime("image").isEmpty();
        }, 10_000);
        return photo;
    }
}
