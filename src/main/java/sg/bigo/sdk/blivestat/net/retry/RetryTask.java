/*
 * Performs one delayed resend scheduled by HttpCallback.retrySend, calling sendRequest with one
 * retry fewer and the same length, causes and callback, so the new attempt gets its own
 * HttpCallback.
 */
package sg.bigo.sdk.blivestat.net.retry;

import okhttp3.Request;

class RetryTask implements Runnable {
    final HttpCallback httpCallback;
    final int retries;
    final Request request;
    final HttpStatSender.SendCallback callback;

    RetryTask(HttpCallback httpCallback, int retries, Request request, HttpStatSender.SendCallback callback) {
        this.httpCallback = httpCallback;
        this.retries = retries;
        this.request = request;
        this.callback = callback;
    }

    public void run() {
        httpCallback.sender.sendRequest(retries - 1, httpCallback.length, request, httpCallback.causes, callback);
    }
}
