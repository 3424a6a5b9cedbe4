/*
 * Returns a SuiteMethod runner when the class has a method named suite that takes no arguments,
 * and null otherwise.
 */
package org.junit.internal.builders;

import org.junit.internal.runners.SuiteMethod;
import org.junit.runner.Runner;
import org.junit.runners.model.RunnerBuilder;

/**
 *
 * @see RunnerBuilder
 */
public class SuiteMethodBuilder extends RunnerBuilder {
    public boolean hasSuiteMethod(Class<?> testClass) {
        try {
            // getMethod finds only public methods, inherited ones included, so a non-public suite
            // method is not seen.
            testClass.getMethod("suite");
        } catch (NoSuchMethodException e) {
            return false;
        }
        return true;
    }

    @Override
    public Runner runnerForClass(Class<?> testClass) throws Throwable {
        if (hasSuiteMethod(testClass)) {
            return new SuiteMethod(testClass);
        }
        return null;
    }
}
