/*
 * A Request that picks its runner through AllDefaultPossibilitiesBuilder only when getRunner is
 * first called, then returns that same runner; the one-argument constructor allows suite methods.
 */
package org.junit.internal.lazy;

import org.junit.internal.builders.AllDefaultPossibilitiesBuilder;
import org.junit.runner.Request;
import org.junit.runner.Runner;

public class LazyRunnerBuilder extends Request {
   private volatile Runner runner;
   private final Object lock;
   private final Class<?> testClass;
   private final boolean canUseSuiteMethod;

    public LazyRunnerBuilder(Class<?> testClass, boolean canUseSuiteMethod) {
      super();
      this.lock = new Object();
      this.testClass = testClass;
      this.canUseSuiteMethod = canUseSuiteMethod;
   }

   // Builds the runner once, on first use.
   @Override 
    public Runner getRunner() {
      Runner iRunner = this.runner;
      if(iRunner == null) {
         Object object = this.lock;
         synchronized(object) {
            // Double-checked locking: the volatile first read skips the lock once a runner exists,
            // and this second read under the lock stops two threads from both building. A null
            // result leaves the field null, so the next call builds again.
            iRunner = this.runner;
            if(iRunner == null) {
               AllDefaultPossibilitiesBuilder builder = new AllDefaultPossibilitiesBuilder(this.canUseSuiteMethod);
               iRunner = builder.safeRunnerForClass(this.testClass);
               this.runner = iRunner;
            }
         }
      }
      return iRunner;
   }

    public LazyRunnerBuilder(Class<?> testClass) {
      this(testClass, true);
   }

}
