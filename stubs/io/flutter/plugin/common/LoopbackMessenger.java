// Stand-in for the Flutter engine's message pipe (io.flutter.*, not served by any registry): two
// ends, the platform side and the Dart side; a message sent on one end goes to the handler that
// the other end registered for that channel, and its reply comes back to the sender. A channel
// with no handler replies null, as the engine does.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public final class LoopbackMessenger {
    public final BinaryMessenger platform = new End();
    public final BinaryMessenger dart = new End();

    private final class End implements BinaryMessenger {
        final Map<String, BinaryMessageHandler> handlers = new HashMap<>();

        @Override
        public void send(String channel, ByteBuffer message) {
            send(channel, message, null);
        }

        @Override
        public void send(String channel, ByteBuffer message, BinaryReply callback) {
            End other = this == platform ? (End) dart : (End) platform;
            BinaryMessageHandler handler = other.handlers.get(channel);
            BinaryReply reply = callback != null ? callback : r -> { };
            if (handler == null) {
                reply.reply(null);
            } else {
                handler.onMessage(message == null ? null : message.duplicate(), reply);
            }
        }

        @Override
        public void setMessageHandler(String channel, BinaryMessageHandler handler) {
            if (handler == null) {
                handlers.remove(channel);
            } else {
                handlers.put(channel, handler);
            }
        }
    }
}
