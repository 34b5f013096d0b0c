package com.calvatix.sharebox.site.nas;

import android.text.TextUtils;

import com.calvatix.framwork.analysis.JCAnalysis;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.sharebox.site.AbstractHttpSite;
import com.calvatix.sharebox.site.ContentTypes;
import com.calvatix.sharebox.util.FileTypes;
import com.calvatix.sharebox.util.FileUtil;
import com.calvatix.sharebox.util.NumberParseUtils;
import com.calvatix.sharebox.util.UnitUtil;

import d.a.a.a_2;
import d.a.a.a_2.m;
import d.a.a.a_2.o;
import d.a.a.a_2.p;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Map;

/**
 * Serves a registered file by its uuid.
 * <p>
 * Supports a single Range header of the form bytes=start- or bytes=start-end,
 * answered with Accept-Ranges: bytes and 206 status.
 */
public class NasSiteDownload extends AbstractHttpSite {
    private static final String TAG = "Httpd.NasSiteDownload";

    private static final String CONTENT_RANGE_FORMAT = "bytes %s-%s/%s";

    @Override
    public Object respond(m session) throws p {
        Map<String, String> headers = session.a();

        // Search by param 'uuid'.
        String uuid = session.e().get("uuid");

        FileEntry fileEntry = FileIdRegistry.getInstance().getEntry(uuid);
        if (fileEntry == null) {
            throw new p(o.d_2.NOT_FOUND, "No permission to access file." + uuid);
        }

        String filePath = fileEntry.path;
        File file = new File(filePath);

        JCLog.d(TAG, "filePath======"+filePath+"file size" + UnitUtil.formatFileSize(file.length()));
        if (!file.exists()) {
            throw new p(o.d_2.NOT_FOUND, "File not found." + uuid);
        }

        String mimeType = FileUtil.getMimeType(FileTypes.getExtension(filePath));

        if (TextUtils.isEmpty(mimeType)) {
            mimeType = ContentTypes.OCTET_STREAM;
        }

        /*
         * Process Range request.
         */
        String rangeHeader = headers.get("range");

        long startFrom = 0;
        long endAt = -1;

        // Auto skip invalid range strings.
        if (rangeHeader != null) {
            if (rangeHeader.startsWith("bytes=")) {
                rangeHeader = rangeHeader.substring("bytes=".length());
                int minus = rangeHeader.indexOf('-');
                if (minus > 0) {

                    startFrom = NumberParseUtils.parseLongOrDefault(rangeHeader.substring(0, minus), 0);
                    endAt = NumberParseUtils.parseLongOrDefault(rangeHeader.substring(minus + 1), -1);
                    // 204-200
                    if (endAt <= startFrom) {
                        endAt = -1;
                    }
                }
            }
        }

        JCLog.i(TAG, String.format("path: %s; range: %d-%d", uuid, startFrom, endAt));

        try {
            RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r");
            FileRangeStream frStream = new FileRangeStream(randomAccessFile, startFrom, endAt);

            o response = null;

            if (frStream.rangeStart == 0 && frStream.rangeEnd == -1) {
                /* Without range param or open range from zero. */
                response = a_2.B(o.d_2.OK, mimeType, frStream);
            } else {
                response = a_2.B(o.d_2.PARTIAL_CONTENT, mimeType, frStream);

                response.b("Accept-Ranges", "bytes");

                if (frStream.rangeEnd == -1) {
                    response.b("Content-Range", String.format(CONTENT_RANGE_FORMAT, frStream.rangeStart, frStream.fileLength - 1, frStream.fileLength));
                } else {
                    response.b("Content-Range", String.format(CONTENT_RANGE_FORMAT, frStream.rangeStart, frStream.rangeEnd, frStream.fileLength));
                }
            }

            return response;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw new p(o.d_2.NOT_FOUND, "Path not found." + uuid);
        } catch (IOException e) {
            e.printStackTrace();
            throw new p(o.d_2.INTERNAL_ERROR, "Error in create raf." + uuid);
        }
    }

    public static class FileRangeStream extends InputStream {
        private FileChannel channel;

        public long rangeStart;
        public long rangeEnd;

        private long sentBytes = -1;
        public long fileLength = -1;
        private long startTime = -1;

        private FileRangeStream(RandomAccessFile raf, long rangeStart, long rangeEnd) throws IOException {
            this.channel = raf.getChannel();

            this.rangeStart = rangeStart;
            this.rangeEnd = rangeEnd;
            this.sentBytes = rangeStart;
            this.fileLength = raf.length();

            channel.position(sentBytes);
        }

        public long getContentLength() {
            if (rangeEnd == -1) {
                return fileLength - rangeStart;
            } else {
                return rangeEnd - rangeStart + 1;
            }
        }

        @Override
        public int read(byte b[], int off, int len) throws IOException {
            if (startTime == -1) {
                startTime = System.currentTimeMillis();
            }

            if (sentBytes >= fileLength) {
                long elapse = System.currentTimeMillis() - startTime;
                JCAnalysis.getInstance().onHttpdSendFileEvent(elapse == 0 ? 0 : ((sentBytes/1024) / elapse));
                return -1;
            }

            // 1. len > file length.
            if (sentBytes + len > fileLength) {
                len = (int) (fileLength - sentBytes);
            }
            // 2. Already past the range end.
            else if (rangeEnd != -1 && sentBytes > rangeEnd) {
                return -1;
            }

            ByteBuffer buf = ByteBuffer.wrap(b, off, len);
            int ret = channel.read(buf);

            if (ret != -1) {
                sentBytes += ret;

                long elapse = System.currentTimeMillis() - startTime;
                JCLog.d(TAG, String.format("Size: %sKB; cost: %sms; speed: %sKB/s",
                        sentBytes / 1024, elapse,
                        elapse == 0 ? "MAX" : sentBytes / elapse));

            } else {
                JCLog.i(TAG, "End");
                long elapse = System.currentTimeMillis() - startTime;
                JCAnalysis.getInstance().onHttpdSendFileEvent(elapse == 0 ? 0 : ((sentBytes/1024) / elapse));
            }
            return ret;
        }

        @Override
        public int read() throws IOException {
            throw new IOException("Please use \"public int read(byte[] b...\"");
        }
    }
}
