package sg.bigo.liboverwall;

import sg.bigo.svcapi.ProtoMessage;

public interface StatSender {
    /**
     * If callback is never called, NetChanStatManager2 stops retrying that report.
     */
    void send(ProtoMessage message, UploadCallback callback);
}
