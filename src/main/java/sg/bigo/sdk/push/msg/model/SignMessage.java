/*
 * Parses a little-endian binary sign message into its type, message id and optional text.
 * unmarshall wraps the bytes, readFields reads the fixed header and readContent reads the
 * length-prefixed text. Any underflow or bad length ends as a logged error and a null result.
 */
package sg.bigo.sdk.push.msg.model;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import sg.bigo.sdk.push.PushSdk;

/**
 * Signal message layout (little-endian):
 *
 * <pre>
 * int   type
 * long  push message id
 * short content length, followed by content bytes (optional)
 * </pre>
 */
public class SignMessage {
    public int type;
    public long msgId;
    public String data;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("SignMessage:[");
        sb.append("type:");
        sb.append(type);
        sb.append(",");
        sb.append("msgId:");
        sb.append(msgId);
        sb.append(",");
        sb.append("content:");
        sb.append(data);
        sb.append(",");
        sb.append("]");
        return sb.toString();
    }

    private void readFields(ByteBuffer buffer) throws IllegalStateException {
        try {
            type = buffer.getInt();
            msgId = buffer.getLong();
            // Exactly 12 bytes means there is no content and data stays null. Example: 16 bytes
            // whose length field is 2 give a two-byte string.
            if (buffer.remaining() > 0) {
                data = readContent(buffer);
            }
        } catch (BufferUnderflowException e) {
            // Underflow is turned into IllegalStateException so that unmarshall only has to catch
            // one exception type.
            throw new IllegalStateException(e);
        }
    }

    public static SignMessage unmarshall(byte[] bytes) {
        if (bytes == null) {
            return null;
        }

        SignMessage message = new SignMessage();
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        // configure buffer for little-endian byte order
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        try {
            message.readFields(buffer);
            return message;
        } catch (IllegalStateException e) {
            PushSdk.logException("bigo-push", "unmarshall sign message error.", e);
        }
        return null;
    }

    private static String readContent(ByteBuffer buffer) throws IllegalStateException {
        try {
            short byteLen = buffer.getShort();
            // A length above 32767 reads as negative in a signed short and is rejected. A length
            // of 0 yields null rather than an empty string.
            if (byteLen < 0) {
                throw new IllegalStateException("byteLen < 0");
            }
            if (byteLen > 0) {
                byte[] temp = new byte[byteLen];
                buffer.get(temp);
                // Decoded with the platform default charset.
                return new String(temp);
            }
            return null;
        } catch (BufferUnderflowException e) {
            throw new IllegalStateException(e);
        }
    }

}
