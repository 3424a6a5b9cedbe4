package sg.bigo.bigowebsocket.linkdwrapper.h;

import android.text.TextUtils;

import app.longlink.LongLink;
import app.longlink.Packet;

import sg.bigo.bigowebsocket.utils.Logger;

public class JsonLongLinkPacker implements LongLink.LongLinkPacker<String> {
    @Override
    public Packet unpack(Object buff) throws Exception {
        String message = (String) buff;
        return new Packet<>(PeekHelper.peekUri(message),
                    PeekHelper.peekProtoBody(message), 1);

    }

    @Override
    public Object pack(Packet<String> packet) {
        return packet.uri + packet.body;
    }

    static class PeekHelper {
        public static int peekUri(String originMessage) {
            String messageValue = originMessage;
            if (!TextUtils.isEmpty(messageValue)) {
                int firstPipeIndex = messageValue.indexOf("\u0000");
                if (firstPipeIndex >= 0) {
                    String uriValue = messageValue.substring(0, firstPipeIndex);
                    if (!TextUtils.isEmpty(uriValue)) {
                        try {
                            return Integer.parseInt(uriValue.trim());
                        } catch (Exception e) {
                            Logger.logWarnWithException("JsonLongLinkPacker peekUri error", e);
                        }
                    }
                }
            }

            Logger.logWarn("JsonLongLinkPacker peekUri error, message:" + originMessage);
            return 0;
        }

        public static String peekProtoBody(String originMessage) {
            String messageValue = originMessage;
            if (!TextUtils.isEmpty(messageValue)) {
                int firstPipeIndex = messageValue.indexOf("\u0000");
                if (firstPipeIndex >= 0) {
                    String uriValue = messageValue.substring(0, firstPipeIndex);
                    if (!TextUtils.isEmpty(uriValue)) {
                        // The body keeps the separator; trim() strips it.
                        String bodyValue = messageValue.substring(uriValue.length());
                        if (!TextUtils.isEmpty(bodyValue)) {
                            return bodyValue.trim();
                        }
                    }
                }
            }

            Logger.logWarn("JsonLongLinkPacker peekProtoBody error, message:" + originMessage);
            return "";
        }
    }
}
