package org.junit.validator;

import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Meta-annotation that defines the AnnotationValidator to run.
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
public @interface ValidateWith {
   /**
    * Created through its no-argument constructor and cached per annotation, with runtime retention
    * so validators can read it by reflection.
    */
   Class<? extends org.junit.validator.AnnotationValidator> value();

}
