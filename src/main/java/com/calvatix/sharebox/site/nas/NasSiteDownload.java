/*
 * Answers a download request by resolving the uuid query parameter through FileIdRegistry to a
 * path and streaming that file, optionally from a byte range. The Range header is parsed into a
 * start and an optional end, which FileRangeStream uses to position a file channel and to cap each
 * read. The stream also logs throughput and reports the average speed to analytics when it reaches
 * the end. A request without a usable range gets 200; otherwise it gets 206 with Accept-Ranges and
 * Content-Range, and both are sent as chunked bodies. Missing entries or files map to 404 and open
 * failures to 500.
 */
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

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;
import fi.iki.elonen.NanoHTTPD.ResponseException;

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
    public Object respond(IHTTPSession session) throws ResponseException {
        Map<String, String> headers = session.getHeaders();

        // Search by param 'uuid'.
        String uuid = session.getParms().get("uuid");

        // An absent or unregistered uuid gives no entry and so a 404; only files registered
        // earlier can be fetched.
        FileEntry fileEntry = FileIdRegistry.getInstance().getEntry(uuid);
        if (fileEntry == null) {
            throw new ResponseException(Response.Status.NOT_FOUND, "No permission to access file." + uuid);
        }

        String filePath = fileEntry.path;
        File file = new File(filePath);

        JCLog.d(TAG, "filePath======"+filePath+"file size" + UnitUtil.formatFileSize(file.length()));
        if (!file.exists()) {
            throw new ResponseException(Response.Status.NOT_FOUND, "File not found." + uuid);
        }

        // Falls back to octet-stream when the extension maps to no MIME type.
        String mimeType = FileUtil.getMimeType(FileTypes.getExtension(filePath));

        if (TextUtils.isEmpty(mimeType)) {
            mimeType = ContentTypes.OCTET_STREAM;
        }

        /*
         * Process Range request.
         */
        String rangeHeader = headers.get("range");

        // Defaults describe the whole file: start 0, and end -1 for open-ended.
        long startFrom = 0;
        long endAt = -1;

        // Auto skip invalid range strings.
        if (rangeHeader != null) {
            if (rangeHeader.startsWith("bytes=")) {
                rangeHeader = rangeHeader.substring("bytes=".length());
                int minus = rangeHeader.indexOf('-');
                // minus > 0 requires text before the dash, so suffix forms such as bytes=-500 keep
                // the defaults and the whole file is sent.
                if (minus > 0) {

                    startFrom = NumberParseUtils.parseLongOrDefault(rangeHeader.substring(0, minus), 0);
                    endAt = NumberParseUtils.parseLongOrDefault(rangeHeader.substring(minus + 1), -1);
                    // 204-200
                    if (endAt < startFrom) {
                        // An end before the start is treated as open-ended, so bytes=204-200
                        // serves from byte 204 to the last byte.
                        endAt = -1;
                    }
                }
            }
        }

        JCLog.i(TAG, String.format("path: %s; range: %d-%d", uuid, startFrom, endAt));

        try {
            // Opened once per request; the stream takes over its channel and closes it in close.
            RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r");
            FileRangeStream frStream = new FileRangeStream(randomAccessFile, startFrom, endAt);

            Response response = null;

            // bytes=0- is handled like a request with no Range header and is answered with 200.
            if (frStream.rangeStart == 0 && frStream.rangeEnd == -1) {
                /* Without range param or open range from zero. */
                response = NanoHTTPD.newChunkedResponse(Response.Status.OK, mimeType, frStream);
            } else {
                // Chunked even for 206, so no Content-Length is set here; the client learns the
                // span from Content-Range.
                response = NanoHTTPD.newChunkedResponse(Response.Status.PARTIAL_CONTENT, mimeType, frStream);

                response.addHeader("Accept-Ranges", "bytes");

                if (frStream.rangeEnd == -1) {
                    // An open end reports the last byte index, e.g. start 100 on a 1000-byte file
                    // gives bytes 100-999/1000.
                    response.addHeader("Content-Range", String.format(CONTENT_RANGE_FORMAT, frStream.rangeStart, frStream.fileLength - 1, frStream.fileLength));
                } else {
                    response.addHeader("Content-Range", String.format(CONTENT_RANGE_FORMAT, frStream.rangeStart, frStream.rangeEnd, frStream.fileLength));
                }
            }

            return response;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw new ResponseException(Response.Status.NOT_FOUND, "Path not found." + uuid);
        } catch (IOException e) {
            e.printStackTrace();
            throw new ResponseException(Response.Status.INTERNAL_ERROR, "Error in create raf." + uuid);
        }
    }

    /**
     * InputStream over a file channel limited to rangeStart through rangeEnd inclusive, where
     * rangeEnd -1 means up to the end of the file; callers must use the array read.
     */
    public static class FileRangeStream extends InputStream {
        private FileChannel channel;

        public long rangeStart;
        public long rangeEnd;

        /**
         * File offset of the next byte to read, starting at rangeStart, rather than a count of the
         * bytes sent.
         */
        private long sentBytes = -1;
        public long fileLength = -1;
        /**
         * Set on the first read, so the timing covers only the transfer.
         */
        private long startTime = -1;

        private FileRangeStream(RandomAccessFile raf, long rangeStart, long rangeEnd) throws IOException {
            this.channel = raf.getChannel();

            this.rangeStart = rangeStart;
            this.rangeEnd = rangeEnd;
            this.sentBytes = rangeStart;
            this.fileLength = raf.length();

            // Positioning here makes the first read start at rangeStart.
            channel.position(sentBytes);
        }

        public long getContentLength() {
            // Open range: 1000-100 = 900 bytes for start 100 of a 1000-byte file; closed range:
            // end-start+1.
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

            // At end of file the average rate in KB per ms goes to analytics and -1 is returned.
            if (sentBytes >= fileLength) {
                long elapse = System.currentTimeMillis() - startTime;
                JCAnalysis.getInstance().onHttpdSendFileEvent(elapse == 0 ? 0 : ((sentBytes/1024) / elapse));
                return -1;
            }

            // 1. len > file length.
            if (sentBytes + len > fileLength) {
                // Clips the read at the file end, e.g. offset 990 of 1000 with len 4096 reads 10
                // bytes.
                len = (int) (fileLength - sentBytes);
            }
            // 2. Already past the range end, or len reaches past it.
            if (rangeEnd != -1 && sentBytes > rangeEnd) {
                // The closed range has already been served in full.
                return -1;
            } else if (rangeEnd != -1 && sentBytes + len > rangeEnd + 1) {
                // Caps the read at the inclusive end: offset 150, end 199 and len 4096 give 50
                // bytes.
                len = (int) (rangeEnd + 1 - sentBytes);
            }

            // The buffer wraps the caller's array from off, so the channel writes straight into
            // it.
            ByteBuffer buf = ByteBuffer.wrap(b, off, len);
            int ret = channel.read(buf);

            if (ret != -1) {
                // Advancing the offset drives both the end checks above and the speed log.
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
            // Single-byte reads are refused, so only the array form moves data.
            throw new IOException("Please use \"public int read(byte[] b...\"");
        }

        @Override
        public void close() throws IOException {
            // Releases the channel of the file opened in respond.
            channel.close();
        }
    }
}
