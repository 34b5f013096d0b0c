/*
 * Maps local file paths to random UUIDs and back, so files can be addressed by id instead of by
 * path. One process-wide instance keeps two maps that point at the same entry objects, and access
 * to both is guarded by locking on the id map. getOrCreateId returns the existing id for a known
 * path or registers a new one, getEntry resolves an id back to its entry, and remove clears both
 * maps together. The static URL helpers build /controller/{id}/{name} paths from a file bean.
 */
package com.calvatix.sharebox.site.nas;

import android.text.TextUtils;

import com.calvatix.sharebox.entity.FileCommonBean;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FileIdRegistry {
    private static final FileIdRegistry INSTANCE = new FileIdRegistry();

    private Map<String/*uuid*/, FileEntry> entriesById = new HashMap<>();
    private Map<String/*path*/, FileEntry> entriesByPath = new HashMap<>();

    public static String getFileUrl(FileCommonBean fileCommonBean) {
        if (fileCommonBean == null) {
            return null;
        }
        String path = fileCommonBean.getPath();

        // A non-empty bean path is returned unchanged; only otherwise is the local path
        // registered, so local file a.mp4 gives /controller/<id>/a.mp4.
        if (!TextUtils.isEmpty(path)) {
            return path;
        }

        path = fileCommonBean.getLocalPath();

        return String.format("/controller/%s/%s",
                FileIdRegistry.getInstance().getOrCreateId(path),
                fileCommonBean.getName());
    }

    public static String getLocalFileUrl(FileCommonBean fileCommonBean) {
        if (fileCommonBean == null) {
            return null;
        }

        String  path = fileCommonBean.getLocalPath();
        // Unlike getFileUrl, a bean without a local path yields null instead of an id for an empty
        // path.
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        return String.format("/controller/%s/%s",
                FileIdRegistry.getInstance().getOrCreateId(path),
                fileCommonBean.getName());
    }

    private FileIdRegistry() {
    }

    public static FileIdRegistry getInstance() {
        return INSTANCE;
    }

    private String generateUuid() {
        String uuid = null;

        synchronized (entriesById) {
            // Draws again on a collision, so each id belongs to exactly one entry.
            do {
                uuid = UUID.randomUUID().toString();
            } while (entriesById.containsKey(uuid));
        }

        return uuid;
    }

    public String getIdForFile(File file) {
        // Keys on the absolute path, so relative and absolute forms of one file share an id.
        return getOrCreateId(file.getAbsolutePath());
    }

    public String getOrCreateId(String path) {
        synchronized (entriesById) {
            FileEntry entry = entriesByPath.get(path);
            if (entry != null) {
                return entry.uuid;
            }
        }

        String uuid = generateUuid();
        FileEntry entry = new FileEntry();
        entry.path = path;
        entry.uuid = uuid;
        synchronized (entriesById) {
            entriesById.put(uuid, entry);
            entriesByPath.put(path, entry);
        }
        return uuid;
    }

    public FileEntry getEntry(String uuid) {
        synchronized (entriesById) {
            return entriesById.get(uuid);
        }
    }

    public void remove(String uuid) {
        synchronized (entriesById) {
            // Removing by id also drops the path key, keeping both maps in step.
            FileEntry entry = entriesById.remove(uuid);
            if (entry != null) {
                entriesByPath.remove(entry.path);
            }
        }
    }
}
