/*
 * Returns an IgnoredClassRunner for a class carrying the Ignore annotation, and null otherwise so
 * that the caller can try other builders.
 */
package org.junit.internal.builders;

import org.junit.Ignore;
import org.junit.runner.Runner;
import org.junit.runners.model.RunnerBuilder;

/**
 *
 * @see RunnerBuilder
 */
public class IgnoreBuilder extends RunnerBuilder {
    @Override
    public Runner runnerForClass(Class<?> testClass) {
        if (testClass.getAnnotation(Ignore.class) != null) {
            return new IgnoredClassRunner(testClass);
        }
        return null;
    }
}
