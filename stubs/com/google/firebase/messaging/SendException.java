// Stand-in for Firebase Cloud Messaging's SendException (firebase-messaging is not served): an
// upstream send failure with its error code.
package com.google.firebase.messaging;

public final class SendException extends Exception {
    private final int errorCode;

    public SendException(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
