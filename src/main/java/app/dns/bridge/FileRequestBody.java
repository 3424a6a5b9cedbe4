package app.dns.bridge;

import java.io.File;
import java.io.IOException;

import okhttp3.p;
import okhttp3.t;

import okio.a0;
import okio.j;

final class FileRequestBody extends t {
    ProgressListener progressListener;
    File file;
    p mediaType;

    @Override
    public p y() {
        return this.mediaType;
    }

    /**
     * Re-read from the file on every call, including once per chunk while writing.
     */
    @Override
    public long z() throws IOException {
        return this.file.length();
    }

    /**
     * The file is opened afresh on each write. Any Exception is printed and not rethrown; only
     * other Throwables propagate, after the source is closed.
     */
    @Override
    public void z(okio.a_2 sink) throws IOException {
        int count;
        a0 source = null;
        Exception e;
        try {
            source = j.x(this.file);
            okio.u_2 buf = new okio.u_2();
            long total = 0;
            while (true) {
                long read = source.x(buf, 2048);
                count = (int) read;
                // -1 ends the loop. Every other count is passed to the sink before the total and
                // progress are updated.
                if (read == -1) {
                    break;
                }
                sink.y(buf, (long) count);

                total += (long) count;
                if (this.progressListener != null) {
                    this.progressListener.onProgress((int) total, (int) z());
                }
            }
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
            } else {
                return;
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
