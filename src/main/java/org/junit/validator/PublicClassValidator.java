/*
 * Returns the shared empty list when testClass.isPublic() is true; otherwise it returns an
 * immutable one-element list holding a plain Exception whose message puts the value of
 * testClass.w() between "The class " and " is not public.".
 */
package org.junit.validator;

/**
 * Validator that returns an error if the test class is not publicly visible.
 */
public class PublicClassValidator implements org.junit.validator.AnnotationValidatorFactory {
   private static final java.util.List<Exception> NO_ERRORS;
   static {
      NO_ERRORS = java.util.Collections.emptyList();
   }

public PublicClassValidator() {
      super();
   }

   @Override
   public java.util.List<Exception> validateAnnotatedClass(org.junit.runners.model.TestClass testClass) {
      if (testClass.isPublic()) {
         java.util.List<Exception> list = org.junit.validator.PublicClassValidator.NO_ERRORS;
         return list;
      }
      java.util.List<Exception> list2 = java.util.Collections.singletonList((Exception)new Exception(new StringBuilder().append("The class ").append(testClass.w()).append(" is not public.").toString()));
      return list2;
   }

}
