/*
 * Returns a JUnit38ClassRunner when the class is junit.framework.TestCase or a subclass of it,
 * checked with isAssignableFrom, and null for any other class.
 */
package org.junit.internal.builders;

import org.junit.internal.runners.JUnit38ClassRunner;
import org.junit.runner.Runner;
import org.junit.runners.model.RunnerBuilder;

/**
 *
 * @see RunnerBuilder
 */
public class JUnit3Builder extends RunnerBuilder {
    boolean isPre4Test(Class<?> testClass) {
        return junit.framework.TestCase.class.isAssignableFrom(testClass);
    }

    @Override
    public Runner runnerForClass(Class<?> testClass) throws Throwable {
        if (isPre4Test(testClass)) {
            return new JUnit38ClassRunner(testClass);
        }
        return null;
    }
}
