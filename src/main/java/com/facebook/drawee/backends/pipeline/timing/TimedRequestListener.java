package com.facebook.drawee.backends.pipeline.timing;

import com.facebook.drawee.backends.pipeline.c.b_2;
import com.facebook.imagepipeline.request.ImageRequest;

/**
 * Each callback reads the clock once, at the moment it runs, and logs that time before the request
 * fields.
 */
public class TimedRequestListener
    extends com.facebook.imagepipeline.a.z {
    private final com.facebook.common.time.y clock;
    private final b_2 logger;

    public TimedRequestListener(com.facebook.common.time.y timeProvider, b_2 imageEventLogger) {
        clock = timeProvider;
        logger = imageEventLogger;
    }

    @Override
    public void x(String requestId) {
        logger.u(clock.now());
        logger.y(requestId);
    }

    @Override
    public void z(ImageRequest request, String requestId, Throwable throwable, boolean isPrefetch) {
        logger.u(clock.now());
        logger.z(request);
        logger.y(requestId);
        logger.z(isPrefetch);
    }

    @Override
    public void z(ImageRequest request, Object context,
                  String requestId, boolean isPrefetch) {
        // Unlike the other three callbacks, this one stamps its time through a different logger
        // setter.
        logger.a(clock.now());
        logger.z(request);
        logger.z(context);
        logger.y(requestId);
        logger.z(isPrefetch);
    }

    @Override
    public void z(ImageRequest request, String requestId, boolean isPrefetch) {
        logger.u(clock.now());
        logger.z(request);
        logger.y(requestId);
        logger.z(isPrefetch);
    }
}
