/*
 * Creates the AnnotationValidator named by a ValidateWith annotation and caches it in a static map
 * keyed by the annotation instance. Because annotations compare equal when their values match,
 * equal annotations share one validator across every factory instance.
 */
package org.junit.validator;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Class for creating and caching AnnotationValidators
 */
public class ValidatorFactory {
   private static final ConcurrentHashMap<org.junit.validator.ValidateWith, org.junit.validator.AnnotationValidator> validatorCache;
   static {
      validatorCache = new ConcurrentHashMap<org.junit.validator.ValidateWith, org.junit.validator.AnnotationValidator>();
   }

public ValidatorFactory() {
      super();
   }

   public org.junit.validator.AnnotationValidator createValidator(org.junit.validator.ValidateWith validateWith) {
      org.junit.validator.AnnotationValidator validator = validatorCache.get(validateWith);
      if(validator != null) {
         return validator;
      } else {
         Class validatorClass = validateWith.value();
         if(validatorClass == null) {
            throw new IllegalArgumentException(new StringBuilder().append("Can't create validator, value is null in annotation ").append(validateWith.getClass().getName()).toString());
         } else {
            try {
               // newInstance needs an accessible no-argument constructor; any failure is wrapped
               // in a RuntimeException that names the class.
               validator = (org.junit.validator.AnnotationValidator)validatorClass.newInstance();
               // If two threads miss the cache together, both build an instance, putIfAbsent keeps
               // whichever was stored first, and get returns that one so all callers share it.
               validatorCache.putIfAbsent(validateWith, validator);
               return validatorCache.get(validateWith);
            } catch (Exception e) {
               throw new RuntimeException(new StringBuilder().append("Exception received when creating AnnotationValidator class ").append(validatorClass.getName()).toString(), e);
            }
         }
      }
   }

}
