package sg.bigo.svcapi.proto;

/**
 * Raised when a buffer cannot be decoded, most often because it ends early.
 */
public class InvalidProtocolData extends Exception {

    public InvalidProtocolData(Throwable cause) {
        super(cause);
    }
}
