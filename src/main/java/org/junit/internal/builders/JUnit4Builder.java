/*
 * Never returns null: every class gets a new z built from it, so this builder suits the last place
 * in a chain.
 */
package org.junit.internal.builders;

import org.junit.runner.Runner;
import org.junit.runners.model.RunnerBuilder;

/**
 *
 * @see RunnerBuilder
 */
public class JUnit4Builder extends RunnerBuilder {
    @Override
    public Runner runnerForClass(Class<?> testClass) throws Throwable {
        return new org.junit.runners.z(testClass);
    }
}
