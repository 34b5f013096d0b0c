/*
 * Produces a content fingerprint for a file. Most files get a full SHA-256 digest in lowercase
 * hex; large video and archive files get a sampled MD5 tagged with a prefix and the file size.
 * computeHash picks the method through isLargeMediaFile, and getHashType tells the two kinds apart
 * by that prefix. computeDigest streams the whole file and backs both the MD5 and SHA-256 helpers.
 */
package com.calvatix.sharebox.util;

import android.text.TextUtils;

import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.utils.CloseUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件特征码计算工具
 * 对于超过设定大小的视频和压缩文件，使用采样Md5
 * 其特征码以 _JC_V01_ 开头
 */
public class FileHasher {
    private static final String LOG_TAG = "JCFileHash";
    public static final int HASH_TYPE_FULL = 0;
    public static final int HASH_TYPE_SAMPLE = 1;

    // 如果文件小于该值，使用 SHA256
    public static final long LARGE_FILE_SIZE = 1024 * 256 * 512;
    private static final String SAMPLE_HASH_PREFIX = "_JC_V01_";
    /**
     * 131,072 bytes per read, so 64 reads make 8 MiB, equal to SAMPLE_TAIL_SIZE. LARGE_FILE_SIZE
     * above is 134,217,728 bytes, which is 128 MiB.
     */
    private static final int BUFFER_SIZE = 1024 * 4 * 32;
    private static final int SAMPLE_TAIL_SIZE = 1024 * 1024 * 8;
    private static final int SAMPLE_BLOCK_COUNT = 64;
    private static final String ALGORITHM_MD5 = "MD5";
    private static final String ALGORITHM_SHA256 = "SHA-256";

    /**
     * Byte[] to HexString
     */
    public static String toHexString(byte[] bytes, boolean toUpper) {
        StringBuilder hexstr = new StringBuilder();
        String temp;
        for (byte aByte : bytes) {
            // Masking yields 0..255 and single hex digits get a leading zero, so 0x0A becomes "0a"
            // and every byte maps to exactly two characters.
            temp = Integer.toHexString(aByte & 0xFF);
            if (temp.length() < 2) {
                hexstr.append("0");
            }
            hexstr.append(temp);
        }

        if (toUpper) {
            return hexstr.toString().toUpperCase();
        } else {
            return hexstr.toString().toLowerCase();
        }
    }

    /**
     * 根据指定的算法计算文件的jcDigest值，可指定转大写或者小写
     *
     * @param file  文件对象
     * @param algorithm 算法
     * @param toUpper 是否需要转大写
     */
    public static String computeDigest(File file, String algorithm, boolean toUpper) {
        // Returns null for a missing path or a directory, and on a read, algorithm or memory
        // failure.
        if (file == null || (!file.exists()) || file.isFile() != true) {
            return null;
        }

        long currentTime = System.currentTimeMillis();
        MessageDigest digest;
        FileInputStream in = null;
        int len;

        try {
            digest = MessageDigest.getInstance(algorithm);
            in = new FileInputStream(file);
            byte buffer[] = new byte[BUFFER_SIZE];
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            return toHexString(digest.digest(), toUpper);
        } catch (IOException | NoSuchAlgorithmException | OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        } finally {
            CloseUtils.closeQuietly(in);
            // The cost is logged in finally, so it is written even when hashing fails.
            JCLog.d(LOG_TAG, "getFileDigest, cost " + (System.currentTimeMillis() - currentTime));
        }
    }

    private static String md5(File file) {
        return computeDigest(file, ALGORITHM_MD5, true);
    }

    public static String sha256(File file) {
        return computeDigest(file, ALGORITHM_SHA256, false);
    }

    public static String computeHash(File f) {
        final String ret;
        if (isLargeMediaFile(f)) {
            ret = sampleMd5(f);
        } else {
            ret = sha256(f);
        }
        return ret;
    }

    /**
     * Head + Hash + file size
     */
    private static final String sampleMd5(File f) {
        JCLog.i(LOG_TAG, "getSampleMd5 for " + f.getName() + "; size: " + f.length());
        RandomAccessFile rf = null;
        try {
            MessageDigest digest = MessageDigest.getInstance(ALGORITHM_MD5);
            rf = new RandomAccessFile(f, "r");
            final long fileSize = f.length();
            // div is fileSize / 16. For a 160 MiB file the 15 sections start at 0, 10, ..., 140
            // MiB and each hashes 8 MiB; the tail then adds the last 8 MiB from 152 MiB, for 128
            // MiB hashed in total.
            final long div = fileSize / (SAMPLE_BLOCK_COUNT >> 2);
            JCLog.v(LOG_TAG, "div size: " + div);
            final byte[] block = new byte[BUFFER_SIZE];

            long loc;
            // Sections cannot overlap, because sampled files are at least 128 MiB, which makes div
            // at least 8 MiB. At exactly 128 MiB the sections and the tail together cover the
            // whole file.
            for (int sectionIndex = 0; sectionIndex < 15; sectionIndex++) {
                loc = sectionIndex * div;
                JCLog.v(LOG_TAG, "Seek: " + loc);
                rf.seek(loc);
                for (int i = 0; i < SAMPLE_BLOCK_COUNT; i++) {
                    rf.readFully(block);
                    digest.update(block);
                }
                JCLog.v(LOG_TAG, "Section end in " + rf.getFilePointer());
            }

            loc = f.length() - SAMPLE_TAIL_SIZE;
            rf.seek(loc);
            JCLog.v(LOG_TAG, "Seek: " + rf.getFilePointer());
            for (int i = 0; i < SAMPLE_BLOCK_COUNT; i++) {
                rf.readFully(block);
                digest.update(block);
            }
            JCLog.v(LOG_TAG, "Section end");

            // The file size is appended, so fingerprints of files with different lengths always
            // differ.
            return SAMPLE_HASH_PREFIX + toHexString(digest.digest(), true) + "_" + fileSize;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CloseUtils.closeQuietly(rf);
        }
        // Any failure yields an empty string rather than null, unlike computeDigest.
        return "";
    }

    /**
     * Returns -1 for null or empty input, HASH_TYPE_SAMPLE for the sampled prefix, and
     * HASH_TYPE_FULL otherwise.
     */
    public static int getHashType(String remoteDigest) {
        if (TextUtils.isEmpty(remoteDigest)) {
            return -1;
        }
        if (remoteDigest.startsWith(SAMPLE_HASH_PREFIX)) {
            return HASH_TYPE_SAMPLE;
        }
        return HASH_TYPE_FULL;
    }

    private static boolean isLargeMediaFile(File f) {
        // Only the video and zip categories reported by FileUtil are sampled; other large files
        // take the full SHA-256.
        if (f.length() < LARGE_FILE_SIZE) {
            return false;
        }
        final String category = FileUtil.getFileCategory(f.getName());
        if (TextUtils.equals(category, "video")) {
            return true;
        }
        if (TextUtils.equals(category, "zip")) {
            return true;
        }
        return false;
    }
}
