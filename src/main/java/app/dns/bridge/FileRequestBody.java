/*
 * Streams a file as an OkHttp request body and reports progress after each chunk. There is no
 * constructor, so package code sets the three fields directly before use. contentLength reads the
 * file's length on each call. writeTo moves the file to the sink in reads of up to 2048 bytes.
 */
package app.dns.bridge;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

final class FileRequestBody extends RequestBody {
    /**
     * A null listener means no progress is reported.
     */
    ProgressListener progressListener;
    File file;
    /**
     * Returned as the content type; null means none is declared.
     */
    MediaType mediaType;

    @Override
    public MediaType contentType() {
        return this.mediaType;
    }

    @Override
    public long contentLength() throws IOException {
        return this.file.length();
    }

    /**
     * The file is opened afresh on each write. Any Exception is printed and rethrown; other
     * Throwables propagate as well, after the source is closed.
     */
    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        int count;
        Source source = null;
        Exception e;
        try {
            source = Okio.source(this.file);
            Buffer buf = new Buffer();
            long total = 0;
            while (true) {
                // Each read asks for at most 2048 bytes into buf; -1 marks end of file.
                long read = source.read(buf, 2048);
                count = (int) read;
                if (read == -1) {
                    break;
                }
                sink.write(buf, (long) count);

                total += (long) count;
                if (this.progressListener != null) {
                    // Gets bytes written so far and the file length, both cast to int. If each
                    // read fills 2048 bytes, a 5000-byte file reports 2048, 4096, then 5000, each
                    // against 5000.
                    this.progressListener.onProgress((int) total, (int) contentLength());
                }
            }
            // Closed on the normal path; a failure to close is printed and not thrown.
            if (source != null) {
                try {
                    source.close();
                } catch (Exception e2) {
                    e = e2;
                    e.printStackTrace();
                }
            }
        } catch (Exception e3) {
            e = e3;
            e.printStackTrace();
            if (source != null) {
                try {
                    source.close();
                } catch (Exception e4) {
                    e = e4;
                    e.printStackTrace();
                }
                throw e3;
            } else {
                throw e3;
            }
        } catch (Throwable th) {
            if (source != null) {
                try {
                    source.close();
                } catch (Exception e42) {
                    e42.printStackTrace();
                }
            }
            throw th;
        }
    }
}
