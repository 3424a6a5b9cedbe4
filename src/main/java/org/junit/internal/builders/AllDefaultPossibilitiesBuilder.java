package org.junit.internal.builders;

import java.util.Arrays;
import java.util.List;

import org.junit.runner.Runner;
import org.junit.runners.model.RunnerBuilder;

public class AllDefaultPossibilitiesBuilder extends RunnerBuilder {
    private final boolean canUseSuiteMethod;

    public AllDefaultPossibilitiesBuilder(boolean canUseSuiteMethod) {
        this.canUseSuiteMethod = canUseSuiteMethod;
    }

    /**
     * When false, NullBuilder passes on every class, so suite methods are ignored.
     */
    protected RunnerBuilder suiteMethodBuilder() {
        if (canUseSuiteMethod) {
            return new SuiteMethodBuilder();
        } else {
            return new NullBuilder();
        }
    }

    protected JUnit4Builder jUnit4Builder() {
        return new JUnit4Builder();
    }

    protected JUnit3Builder jUnit3Builder() {
        return new JUnit3Builder();
    }

    protected IgnoreBuilder ignoreBuilder() {
        return new IgnoreBuilder();
    }

    /**
     * Asks each builder in turn. The first runner that is returned is used,
     * so the ordering of the queries is important:
     * <ul>
     *     <li>First, the ignore builder
     *     <li>Second, the annotated builder
     *     <li>Third, the suite method builder
     *     <li>Fourth, the JUnit3 builder
     *     <li>Fifth, the JUnit4 builder
     * </ul>
     */
    @Override
    public Runner runnerForClass(Class<?> testClass) throws Throwable {
        // Builders are created fresh on each call. JUnit4Builder always returns a runner, so it
        // must stay last; any builder placed after it would never be asked.
        List<RunnerBuilder> builders = Arrays.asList(
                ignoreBuilder(),
                annotatedBuilder(),
                suiteMethodBuilder(),
                jUnit3Builder(),
                jUnit4Builder()
                );

        for (RunnerBuilder each : builders) {
            Runner runner = each.safeRunnerForClass(testClass);
            if (runner != null) {
                return runner;
            }
        }
        return null;
    }

    protected AnnotatedBuilder annotatedBuilder() {
        // Passes this builder, so runners that take a RunnerBuilder build their children with the
        // same chain.
        return new AnnotatedBuilder(this);
    }
}
