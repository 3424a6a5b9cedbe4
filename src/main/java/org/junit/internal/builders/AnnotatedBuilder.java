/*
 * Finds a RunWith annotation on the test class or, walking outward, on any enclosing class reached
 * through non-static member nesting, and builds the named runner by reflection. The search stops
 * at the first annotated class, so an inner annotation wins over an outer one. The runner is
 * always built for the original test class, not for the class that carried the annotation.
 */
package org.junit.internal.builders;

import org.junit.runner.RunWith;
import org.junit.runner.Runner;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.RunnerBuilder;

/**
 * Builds the runner named by a {@link RunWith} annotation on the test class
 * or on one of its non-static enclosing classes.
 */
public class AnnotatedBuilder extends RunnerBuilder {
    /**
     * Handed to runner constructors that take a RunnerBuilder as their second argument.
     */
    private final RunnerBuilder suiteBuilder;

    public AnnotatedBuilder(RunnerBuilder suiteBuilder) {
        this.suiteBuilder = suiteBuilder;
    }

    @Override
    public Runner runnerForClass(Class<?> testClass) throws Exception {
        Class<?> currentTestClass = testClass;
        // Example: for a non-static Outer.Inner with RunWith only on Outer, the second pass finds
        // it; a static nested class stops after itself.
        for (; currentTestClass != null; currentTestClass = enclosingClassOf(currentTestClass)) {
            RunWith annotation = currentTestClass.getAnnotation(RunWith.class);
            if (annotation != null) {
                return buildRunner(annotation.value(), testClass);
            }
        }
        return null;
    }

    public Runner buildRunner(Class<? extends Runner> runnerClass, Class<?> testClass) throws Exception {
        try {
            // The one-argument Class constructor is tried first; the two-argument form is used
            // only when that one is absent.
            return runnerClass.getConstructor(Class.class).newInstance(testClass);
        } catch (NoSuchMethodException e) {
            try {
                return runnerClass.getConstructor(Class.class, RunnerBuilder.class)
                        .newInstance(testClass, suiteBuilder);
            } catch (NoSuchMethodException e2) {
                String simpleName = runnerClass.getSimpleName();
                throw new InitializationError(String.format(
                        "Custom runner class %s should have a public constructor with signature %s(Class testClass)",
                        simpleName, simpleName));
            }
        }
    }

    private Class<?> enclosingClassOf(Class<?> testClass) {
        if (!testClass.isMemberClass() || java.lang.reflect.Modifier.isStatic(testClass.getModifiers())) {
            return null;
        }
        return testClass.getEnclosingClass();
    }
}
