/*
 * Relays a callback that carries a request id, a level and a prefetch flag: the level goes to the
 * logger, then the logger itself goes to the stage tracker with the constant 1, and the request id
 * and prefetch flag are dropped.
 */
package com.facebook.drawee.backends.pipeline.timing;

import com.facebook.drawee.backends.pipeline.c.a_2;
import com.facebook.drawee.backends.pipeline.c.b_2;

public class PipelineStageListener implements com.facebook.drawee.backends.pipeline.c.y {
    private final b_2 logger;
    private final a_2 stageTracker;

    public PipelineStageListener(b_2 imageEventLogger,
                                 a_2 stateTransitionDispatcher) {
        logger = imageEventLogger;
        stageTracker = stateTransitionDispatcher;
    }

    @Override
    public void z(String requestId, int level, boolean isPrefetch) {
        // The level is handed to the logger before the logger is passed on, so the tracker
        // receives a logger that already holds this level.
        logger.y(level);
        stageTracker.y(logger, 1);
    }
}
