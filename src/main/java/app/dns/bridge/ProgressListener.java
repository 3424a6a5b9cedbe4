/*
 * Receives bytes written so far and the total size from FileRequestBody after each chunk.
 */
package app.dns.bridge;

public interface ProgressListener {
    void onProgress(int written, int total);
}
