/*
 * Runs custom validators over a test class. For the class itself, for each element of
 * testClass.y() and for each element of testClass.z(), every annotation whose type carries
 * ValidateWith names an AnnotationValidator, which is then asked to check that element. Errors
 * from the three passes are gathered into one new list; an empty list means nothing was reported.
 */
package org.junit.validator;

import java.util.Arrays;
import java.util.Collections;

public final class AnnotationsValidator implements org.junit.validator.AnnotationValidatorFactory {
   /**
    * This order fixes the order of errors in the result: class errors first, then those from
    * FieldAnnotationValidator, then those from MethodAnnotationValidator. The instances are shared
    * by every call, so they hold no per-call state.
    */
   private static final java.util.List<AnnotationValidatorBase<?>> VALIDATORS = Arrays.<AnnotationValidatorBase<?>>asList(
         new ClassAnnotationValidator(), new FieldAnnotationValidator(), new MethodAnnotationValidator());

public AnnotationsValidator() {
      super();
   }

   @Override
   public java.util.List<Exception> validateAnnotatedClass(org.junit.runners.model.TestClass testClass) {
      // Raw types: each validate call returns a List<Exception>, and the lists are concatenated
      // into this fresh mutable list.
      java.util.ArrayList errors = new java.util.ArrayList();
      java.util.Iterator iterator = VALIDATORS.iterator();

      while(iterator.hasNext()) {
         org.junit.validator.AnnotationsValidator.AnnotationValidatorBase validator = (org.junit.validator.AnnotationsValidator.AnnotationValidatorBase)iterator.next();
         errors.addAll(validator.validate(testClass));
      }

      return errors;
   }

   private abstract static class AnnotationValidatorBase<T extends org.junit.runners.model.Annotatable> {
      /**
       * Static, so all subclasses share one factory; the factory's static cache also shares
       * validator instances per ValidateWith value.
       */
      private static final org.junit.validator.ValidatorFactory validatorFactory = new org.junit.validator.ValidatorFactory();

      // Runs the validator named by each annotation that is marked with ValidateWith.
      private java.util.List<Exception> validateAnnotations(T repeater) {
         java.util.List<Exception> errors = new java.util.ArrayList<Exception>();
         java.lang.annotation.Annotation[] repeaterAnnotations = repeater.getAnnotations();
         java.lang.annotation.Annotation[] annotations = repeaterAnnotations;
         int count = repeaterAnnotations.length;

         for(int index = 0; index < count; ++index) {
            java.lang.annotation.Annotation annotation = annotations[index];
            // Only annotation types meta-annotated with ValidateWith count; its RUNTIME retention
            // is what lets getAnnotation see it here. Example: a target with two such annotations
            // runs two validators and appends both error lists.
            org.junit.validator.ValidateWith annotationValidatorData = annotation.annotationType().getAnnotation(org.junit.validator.ValidateWith.class);
            if(annotationValidatorData != null) {
               // createValidator throws a RuntimeException when the validator cannot be
               // instantiated, which ends the whole validation instead of adding an error.
               org.junit.validator.AnnotationValidator annotationValidator = validatorFactory.createValidator(annotationValidatorData);
               java.util.List<Exception> annotationErrors = this.validateTarget(annotationValidator, repeater);
               errors.addAll(annotationErrors);
            }
         }

         return errors;
      }

AnnotationValidatorBase() {
         super();
      }

      /**
       * Template method: getTargets chooses the elements, and validateTarget routes each validator
       * to the matching hook.
       */
      public java.util.List<Exception> validate(org.junit.runners.model.TestClass testClass) {
         java.util.List<Exception> errors = new java.util.ArrayList<Exception>();
         java.util.Iterator<T> iterator = this.getTargets(testClass).iterator();

         while(iterator.hasNext()) {
            T repeater = iterator.next();
            errors.addAll(this.validateAnnotations(repeater));
         }

         return errors;
      }

      abstract Iterable<T> getTargets(org.junit.runners.model.TestClass testClass);

      abstract java.util.List<Exception> validateTarget(org.junit.validator.AnnotationValidator annotationValidator, T target);
   }

   /**
    * Targets are the elements of testClass.z(), each checked through validateMethod.
    */
   private static class MethodAnnotationValidator extends org.junit.validator.AnnotationsValidator.AnnotationValidatorBase<org.junit.runners.model.y> {
       private MethodAnnotationValidator() {
         super();
      }

      @Override
      Iterable<org.junit.runners.model.y> getTargets(org.junit.runners.model.TestClass testClass) {
         return testClass.z();
      }

      @Override
      java.util.List<Exception> validateTarget(org.junit.validator.AnnotationValidator annotationValidator, org.junit.runners.model.y element) {
         return annotationValidator.validateMethod(element);
      }
   }

   /**
    * Targets are the elements of testClass.y(), each checked through validateField.
    */
   private static class FieldAnnotationValidator extends org.junit.validator.AnnotationsValidator.AnnotationValidatorBase<org.junit.runners.model.w_2> {
       private FieldAnnotationValidator() {
         super();
      }

      @Override
      Iterable<org.junit.runners.model.w_2> getTargets(org.junit.runners.model.TestClass testClass) {
         return testClass.y();
      }

      @Override
      java.util.List<Exception> validateTarget(org.junit.validator.AnnotationValidator annotationValidator, org.junit.runners.model.w_2 element) {
         return annotationValidator.validateField(element);
      }
   }

   private static class ClassAnnotationValidator extends org.junit.validator.AnnotationsValidator.AnnotationValidatorBase<org.junit.runners.model.TestClass> {
       private ClassAnnotationValidator() {
         super();
      }

      @Override
      Iterable<org.junit.runners.model.TestClass> getTargets(org.junit.runners.model.TestClass testClass) {
         // The class is wrapped in a one-element list so it passes through the same per-target
         // loop, checked through validateClass.
         return Collections.singletonList(testClass);
      }

      @Override
      java.util.List<Exception> validateTarget(org.junit.validator.AnnotationValidator annotationValidator, org.junit.runners.model.TestClass element) {
         return annotationValidator.validateClass(element);
      }
   }
}
