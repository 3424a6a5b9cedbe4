/*
 * Parsed reply; EnsureSender completes a request only when getSeqId equals its seqId.
 */
package app.longlink;

public interface Response {

    int getSeqId();
}
