/*
 * Single-method contract that returns the validation errors found for a test class.
 */
package org.junit.validator;

import java.util.List;

/**
 * Validates a test class.
 */
public interface AnnotationValidatorFactory {
   List<Exception> validateAnnotatedClass(org.junit.runners.model.TestClass testClass);

}
