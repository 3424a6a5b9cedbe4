package org.junit.internal.builders;

import org.junit.runner.Runner;

/**
 * Runner for classes whose definitions carry the {@link org.junit.Ignore} annotation.
 */
public class IgnoredClassRunner extends Runner {
    /**
     * Created by IgnoreBuilder for classes annotated with Ignore.
     */
    public IgnoredClassRunner(Class<?> clazz) {
    }
}
