/*
 * Serves one registered file, selected by uuid, either whole or from one byte range. handle reads
 * the uuid parameter and resolves it through FileRegistry, so only registered files can be read.
 * It then parses a "range" header of the form bytes=start-end and opens the file read-only into a
 * RangedFileStream positioned at the start. HttpServer reads the stream's public range fields to
 * choose OK or PARTIAL_CONTENT and to build the range headers. The stream stops at rangeEnd or at
 * the file's end, whichever comes first.
 */
package app.http.nas;

import app.http.HttpSite;

import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.utils.NumberUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Map;

public class NasSiteDownload extends HttpSite {

  private static final String TAG ="Httpd.NasSiteDownload";

  public NasSiteDownload() {

  }

  /**
   * Reads from a FileChannel limited to rangeStart through rangeEnd inclusive, where rangeEnd -1
   * means up to the end of the file.
   */
  public static class RangedFileStream extends InputStream {
    private FileChannel channel;
    private long position = -1;

    public long rangeStart;
    public long rangeEnd;
    public long totalLength = -1;

    private long startTimeMillis = -1;

    /**
     * For a 1000-byte file with rangeStart 100, this gives 900 when rangeEnd is -1 and 100 when
     * rangeEnd is 199.
     */
    public long getContentLength() {
      if (rangeEnd == -1) {
        return totalLength - rangeStart;
      } else {
        return rangeEnd - rangeStart + 1;
      }
    }

    @Override
    public int read() throws IOException {
      // Single-byte reads always throw, so consumers must use the array form.
      throw new IOException("Please use \"public int read(byte[] b...\"");
    }

    @Override
    public int read(byte[] data, int offset, int len) throws IOException {
      if (startTimeMillis == -1) {
        startTimeMillis = System.currentTimeMillis();
      }

      if (position >= totalLength)
        return -1;

      // First clamps len to the file's end, then to rangeEnd inclusive. For example, position 190,
      // len 4096 and rangeEnd 199 leave len at 10.
      if (position + len > totalLength) {
        len = (int) (totalLength - position);
      }
      if (rangeEnd != -1) {
        if (position > rangeEnd) {
          return -1;
        }
        if (position + len > rangeEnd + 1) {
          len = (int) (rangeEnd + 1 - position);
        }
      }

      ByteBuffer buff = ByteBuffer.wrap(data, offset, len);
      // The channel was positioned in the constructor and advances with each read, which keeps it
      // in step with position.
      int read = channel.read(buff);

      if (read != -1) {
        position += read;
        long timeCost = System.currentTimeMillis() - startTimeMillis;
        // Size uses the absolute position, while speed counts only the bytes read since
        // rangeStart.
        JCLog.i(TAG, String.format("Size: %sKB; cost: %sms; speed: %sKB/s", position/1024L, timeCost, timeCost == 0 ? "MAX" : (position - rangeStart)/timeCost));
      } else {
        JCLog.i(TAG, "End");
      }
      return read;
    }

    @Override
    public void close() throws IOException {
      channel.close();
    }

    private RangedFileStream(RandomAccessFile randomAccessFile, long startFrom, long endAt)
        throws IOException {
      // The channel starts at startFrom. totalLength is the file's length at the time it was
      // opened.
      channel = randomAccessFile.getChannel();
      this.rangeStart = startFrom;
      this.rangeEnd = endAt;
      this.position = startFrom;
      this.totalLength = randomAccessFile.length();

      channel.position(position);
    }
  }

  @Override
  public Object handle(d.a.a.a_2.m session) throws d.a.a.a_2.p {
    Map<String, String> headers = session.a();
    Map<String, String> parameters = session.e();

    // The uuid parameter, not a path, selects the file.
    String path = parameters.get("uuid");
    FileEntry file = FileRegistry.getInstance().findByUuid(path);
    // Requested file must be one of the files in registry.
    if (file == null) {
      throw new d.a.a.a_2.p(d.a.a.a_2.o.d_2.NOT_FOUND, "No permission to access file."
          + path);
    }

    String physicalPath = file.filePath;

    File f = new File(physicalPath);
    // The registered path may no longer exist on disk.
    if (!f.exists()) {
      throw new d.a.a.a_2.p(d.a.a.a_2.o.d_2.NOT_FOUND, "File not found."
          + path);
    }

    long rangeStart = 0;
    long rangeEnd = -1;
    String range = headers.get("range");
    if (range != null && range.startsWith("bytes=")) {
      range = range.substring("bytes=".length());
      int splitPos = range.indexOf('-');
      // A start is required before the dash, so "bytes=-500" leaves the defaults in place and the
      // whole file is served.
      if (splitPos > 0) {
        rangeStart = NumberUtils.parseLongSafe(range.substring(0, splitPos), 0L);
        rangeEnd = NumberUtils.parseLongSafe(range.substring(splitPos + 1), -1L);
        // An end below the start becomes open-ended, e.g. "bytes=100-99" serves from 100 to the
        // end of the file.
        if (rangeEnd < rangeStart)
          rangeEnd = -1;
      }
    }

    JCLog.i(TAG,
        String.format("path: %s; range: %d-%d", path, rangeStart, rangeEnd));

    try {
      // raf is closed here only if building the stream fails. Otherwise the returned stream holds
      // its channel and closes it.
      RandomAccessFile raf = new RandomAccessFile(f, "r");
      try {
        return new RangedFileStream(raf, rangeStart, rangeEnd);
      } catch (IOException e) {
        raf.close();
        throw e;
      }
    } catch (FileNotFoundException e) {
      e.printStackTrace();
      throw new d.a.a.a_2.p(d.a.a.a_2.o.d_2.NOT_FOUND, "Path not found."
          + path);
    } catch (IOException e) {
      e.printStackTrace();
      throw new d.a.a.a_2.p(d.a.a.a_2.o.d_2.INTERNAL_ERROR, "Error in create raf."
          + path);
    }

  }
}
