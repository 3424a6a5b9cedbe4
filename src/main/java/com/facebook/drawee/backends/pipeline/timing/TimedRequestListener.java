/*
 * Stamps image-pipeline request timing into a shared ImagePerfState. The start callback records
 * the start time, and success, failure and cancellation record the end time, each reading the same
 * monotonic clock. Each callback also copies the request id and, where it is given, the request,
 * caller context and prefetch flag into the state.
 */
package com.facebook.drawee.backends.pipeline.timing;

import com.facebook.fresco.ui.common.ImagePerfState;
import com.facebook.imagepipeline.request.ImageRequest;

public class TimedRequestListener
    extends com.facebook.imagepipeline.listener.BaseRequestListener {
    private final com.facebook.common.time.MonotonicClock clock;
    /**
     * Shared with other listeners; fields written here can be overwritten by them, and the
     * reverse.
     */
    private final ImagePerfState imagePerfState;

    public TimedRequestListener(com.facebook.common.time.MonotonicClock timeProvider, ImagePerfState imageEventLogger) {
        clock = timeProvider;
        imagePerfState = imageEventLogger;
    }

    @Override
    public void onRequestCancellation(String requestId) {
        // Cancellation has no request or prefetch flag to record, so those fields keep the values
        // from earlier callbacks.
        imagePerfState.setImageRequestEndTimeMs(clock.now());
        imagePerfState.setRequestId(requestId);
    }

    @Override
    public void onRequestFailure(ImageRequest request, String requestId, Throwable throwable, boolean isPrefetch) {
        imagePerfState.setImageRequestEndTimeMs(clock.now());
        imagePerfState.setImageRequest(request);
        imagePerfState.setRequestId(requestId);
        imagePerfState.setPrefetch(isPrefetch);
    }

    @Override
    public void onRequestStart(ImageRequest request, Object context,
                  String requestId, boolean isPrefetch) {
        // Unlike the other three callbacks, this one stamps its time through a different imagePerfState
        // setter.
        imagePerfState.setImageRequestStartTimeMs(clock.now());
        imagePerfState.setImageRequest(request);
        imagePerfState.setCallerContext(context);
        imagePerfState.setRequestId(requestId);
        imagePerfState.setPrefetch(isPrefetch);
    }

    @Override
    public void onRequestSuccess(ImageRequest request, String requestId, boolean isPrefetch) {
        imagePerfState.setImageRequestEndTimeMs(clock.now());
        imagePerfState.setImageRequest(request);
        imagePerfState.setRequestId(requestId);
        imagePerfState.setPrefetch(isPrefetch);
    }
}
