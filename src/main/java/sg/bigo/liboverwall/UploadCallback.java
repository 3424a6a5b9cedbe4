package sg.bigo.liboverwall;

public interface UploadCallback {
    /**
     * false makes NetChanStatManager2 try the next strategy or record a failure. May run on a
     * network thread.
     */
    void onResult(boolean success);
}
