package com.facebook.drawee.backends.pipeline.timing;

import android.graphics.drawable.Animatable;

import com.facebook.drawee.backends.pipeline.c.a_2;
import com.facebook.drawee.backends.pipeline.c.b_2;
import com.facebook.imagepipeline.u.u_2;

/**
 * Each callback reads the clock once, so every value logged for one event carries the same time.
 */
public class TimedControllerListener extends com.facebook.drawee.controller.y<u_2> {
    private final com.facebook.common.time.y clock;
    private final b_2 logger;
    private final a_2 stageTracker;

    public TimedControllerListener(com.facebook.common.time.y timeProvider,
                                   b_2 imageEventLogger,
                                   a_2 stageTransitionDispatcher) {
        clock = timeProvider;
        logger = imageEventLogger;
        stageTracker = stageTransitionDispatcher;
    }

    @Override
    public void y(String requestId, Object context) {
        long time = clock.now();
        logger.v(time);
        logger.z(requestId);
        logger.z(context);
        // The submit is dispatched with code 0 before markStarted runs, so the start mark always
        // follows it.
        stageTracker.y(logger, 0);
        markStarted(time);
    }

    @Override
    public void z(String requestId, u_2 imageInfo) {
        long time = clock.now();
        logger.w(time);
        logger.z(requestId);
        logger.z(imageInfo);
        stageTracker.y(logger, 2);
    }

    @Override
    public void z(String requestId, u_2 imageInfo, Animatable anim) {
        long time = clock.now();
        // The same reading goes to two setters, so both fields hold the same time.
        logger.x(time);
        logger.u(time);
        logger.z(requestId);
        logger.z(imageInfo);
        // Codes 3 here and 5 on failure are the states the release check below looks for.
        stageTracker.y(logger, 3);
    }

    @Override
    public void z(String requestId, Throwable throwable) {
        long time = clock.now();
        logger.y(time);
        logger.z(requestId);
        stageTracker.y(logger, 5);
        markCompleted(time);
    }

    @Override
    public void z(String requestId) {
        super.z(requestId);
        long time = clock.now();
        // This reads the state left by earlier callbacks, before the release writes anything.
        int lastState = logger.z();
        // only report the release when the request has neither succeeded nor failed
        if (lastState != 3 && lastState != 5) {
            logger.z(time);
            logger.z(requestId);
            stageTracker.y(logger, 4);
        }
        // Runs whether or not the release was logged. After a failure, completion is marked again
        // with the later time.
        markCompleted(time);
    }

    /**
     * Mirrors markCompleted: a true flag and stage code 1 here, a false flag and code 2 there.
     */
    public void markStarted(long time) {
        logger.y(true);
        logger.c(time);
        stageTracker.z(logger, 1);
    }

    private void markCompleted(long time) {
        logger.y(false);
        logger.b(time);
        stageTracker.z(logger, 2);
    }
}
