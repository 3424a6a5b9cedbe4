/*
 * Wraps a parsed message as a long-link response; its seq id comes from the message, or is 0 when
 * the message is null.
 */
package sg.bigo.bigowebsocket.linkdwrapper.packet;

import sg.bigo.svcapi.ProtoMessage;

/**
 * {@link Response} 是封装包体的具体实体类
 */
public class Response<T extends ProtoMessage> implements app.longlink.Response {
    private T value;

    public Response(T data) {
        this.value = data;
    }

    T getValue() {
        return value;
    }

    @Override
    public int getSeqId() {
        return value != null ? value.getSeqId() : 0;
    }
}
