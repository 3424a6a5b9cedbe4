/*
 * Records controller-side timing for one image into a shared ImagePerfState and reports each step
 * to an ImagePerfMonitor. Every callback takes one clock reading, writes the time and its fields
 * into the state, then notifies the monitor, so the monitor always sees the values of the current
 * event. Submit and completion also send VISIBLE and INVISIBLE visibility updates. onRelease reads
 * the status the state last held to decide whether a cancel is reported, so it depends on the
 * earlier callbacks having updated that state.
 */
package com.facebook.drawee.backends.pipeline.timing;

import android.graphics.drawable.Animatable;

import com.facebook.drawee.backends.pipeline.info.ImagePerfMonitor;
import com.facebook.fresco.ui.common.ImageLoadStatus;
import com.facebook.fresco.ui.common.ImagePerfState;
import com.facebook.fresco.ui.common.VisibilityState;
import com.facebook.imagepipeline.image.ImageInfo;

public class TimedControllerListener extends com.facebook.drawee.controller.BaseControllerListener<ImageInfo> {
    private final com.facebook.common.time.MonotonicClock clock;
    /**
     * A single mutable object shared by all callbacks; each one overwrites its fields, so it only
     * describes the most recent event.
     */
    private final ImagePerfState imagePerfState;
    private final ImagePerfMonitor imagePerfMonitor;

    public TimedControllerListener(com.facebook.common.time.MonotonicClock timeProvider,
                                   ImagePerfState imageEventLogger,
                                   ImagePerfMonitor stageTransitionDispatcher) {
        clock = timeProvider;
        imagePerfState = imageEventLogger;
        imagePerfMonitor = stageTransitionDispatcher;
    }

    @Override
    public void onSubmit(String requestId, Object context) {
        // One reading serves both the submit time and the visibility start, so the two timestamps
        // are always equal.
        long time = clock.now();
        imagePerfState.setControllerSubmitTimeMs(time);
        imagePerfState.setControllerId(requestId);
        imagePerfState.setCallerContext(context);
        // The submit is dispatched as REQUESTED before markStarted runs, so the start mark always
        // follows it.
        imagePerfMonitor.notifyStatusUpdated(imagePerfState, ImageLoadStatus.REQUESTED);
        markStarted(time);
    }

    @Override
    public void onIntermediateImageSet(String requestId, ImageInfo imageInfo) {
        long time = clock.now();
        imagePerfState.setControllerIntermediateImageSetTimeMs(time);
        imagePerfState.setControllerId(requestId);
        imagePerfState.setImageInfo(imageInfo);
        imagePerfMonitor.notifyStatusUpdated(imagePerfState, ImageLoadStatus.INTERMEDIATE_AVAILABLE);
    }

    @Override
    public void onFinalImageSet(String requestId, ImageInfo imageInfo, Animatable anim) {
        long time = clock.now();
        imagePerfState.setControllerFinalImageSetTimeMs(time);
        // The same reading also closes the request end time, so the final-image time and the
        // request end time match.
        imagePerfState.setImageRequestEndTimeMs(time);
        imagePerfState.setControllerId(requestId);
        imagePerfState.setImageInfo(imageInfo);
        // SUCCESS here and ERROR on failure are the states the release check below looks for.
        imagePerfMonitor.notifyStatusUpdated(imagePerfState, ImageLoadStatus.SUCCESS);
    }

    @Override
    public void onFailure(String requestId, Throwable throwable) {
        long time = clock.now();
        imagePerfState.setControllerFailureTimeMs(time);
        imagePerfState.setControllerId(requestId);
        imagePerfMonitor.notifyStatusUpdated(imagePerfState, ImageLoadStatus.ERROR);
        // A failure ends visibility at the same time as the failure stamp.
        markCompleted(time);
    }

    @Override
    public void onRelease(String requestId) {
        // The superclass runs first; the status check after it reads whatever state the last
        // callback left behind.
        super.onRelease(requestId);
        long time = clock.now();
        // For example, after onFinalImageSet the status is SUCCESS, so the release below skips the
        // cancel stamp and only ends visibility.
        ImageLoadStatus lastState = imagePerfState.getImageLoadStatus();
        // only report the release when the request has neither succeeded nor failed
        if (lastState != ImageLoadStatus.SUCCESS && lastState != ImageLoadStatus.ERROR) {
            imagePerfState.setControllerCancelTimeMs(time);
            imagePerfState.setControllerId(requestId);
            imagePerfMonitor.notifyStatusUpdated(imagePerfState, ImageLoadStatus.CANCELED);
        }
        // Runs whether or not CANCELED was reported, so every release sends an INVISIBLE update.
        markCompleted(time);
    }

    /**
     * Mirrors markCompleted: a true flag and VISIBLE here, a false flag and INVISIBLE there.
     */
    public void markStarted(long time) {
        imagePerfState.setVisible(true);
        imagePerfState.setVisibilityEventTimeMs(time);
        imagePerfMonitor.notifyListenersOfVisibilityStateUpdate(imagePerfState, VisibilityState.VISIBLE);
    }

    private void markCompleted(long time) {
        imagePerfState.setVisible(false);
        imagePerfState.setInvisibilityEventTimeMs(time);
        imagePerfMonitor.notifyListenersOfVisibilityStateUpdate(imagePerfState, VisibilityState.INVISIBLE);
    }
}
