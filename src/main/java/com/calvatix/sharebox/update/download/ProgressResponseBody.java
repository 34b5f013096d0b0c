/*
 * Counts bytes as the body is consumed, so a downloader can report progress without touching the
 * network layer; the wrapped response supplies the bytes and metadata.
 */
package com.calvatix.sharebox.update.download;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Wraps a response body so that every read posts a ProgressBean on RxBus. Length and type come
 * from originalResponse.body().
 */
public class ProgressResponseBody extends ResponseBody {
    Response originalResponse;
    public ProgressResponseBody(Response originalResponse) {
        this.originalResponse = originalResponse;
    }

    @Override
    public long contentLength(){
        // OkHttp returns -1 when the length is unknown, and that value is then sent as the total
        // in every ProgressBean.
        return this.originalResponse.body().contentLength();
    }

    @Override
    public MediaType contentType() {
        return this.originalResponse.body().contentType();
    }

    @Override
    public BufferedSource source() {
        return Okio.buffer(
                new ForwardingSource(this.originalResponse.body().source()) {
                    // Each source() call builds a new forwarding source, so the count restarts at
                    // zero per call.
                    long totalBytesRead = 0L;
                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        long bytesRead = super.read(sink, byteCount);
                        // End of stream returns -1 and adds nothing; reads of 8192, 8192, 4000 and
                        // then -1 post totals of 8192, 16384, 20384 and 20384 again.
                        totalBytesRead += bytesRead == -1 ? 0 : bytesRead;
                        RxBus.getInstance().post(new ProgressBean(contentLength(),totalBytesRead));
                        return bytesRead;
                    }
                }
        );
    }
}
