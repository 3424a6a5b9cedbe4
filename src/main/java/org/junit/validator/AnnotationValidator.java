/*
 * Base validator whose three hooks all return one shared empty list, meaning no errors; subclasses
 * override only the hooks they need.
 */
package org.junit.validator;

/**
 * Abstract class for creating custom validation for test classes, test
 * methods and fields.
 */
public abstract class AnnotationValidator {
   /**
    * Collections.emptyList is immutable, so callers must copy before adding, as
    * AnnotationsValidator does with addAll.
    */
   private static final java.util.List<Exception> NO_ERRORS;
   static {
      NO_ERRORS = java.util.Collections.emptyList();
   }

public AnnotationValidator() {
      super();
   }

   public java.util.List<Exception> validateClass(org.junit.runners.model.TestClass testClass) {
      return org.junit.validator.AnnotationValidator.NO_ERRORS;
   }

   public java.util.List<Exception> validateMethod(org.junit.runners.model.y frameworkMethod) {
      return org.junit.validator.AnnotationValidator.NO_ERRORS;
   }

   public java.util.List<Exception> validateField(org.junit.runners.model.w_2 field) {
      return org.junit.validator.AnnotationValidator.NO_ERRORS;
   }

}
