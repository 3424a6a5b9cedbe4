/*
 * Always returns null, declining every class; it stands in when suite-method lookup is switched
 * off.
 */
package org.junit.internal.builders;

import org.junit.runner.Runner;
import org.junit.runners.model.RunnerBuilder;

/**
 *
 * @see RunnerBuilder
 */
public class NullBuilder extends RunnerBuilder {
    @Override
    public Runner runnerForClass(Class<?> parent) throws Throwable {
        return null;
    }
}
