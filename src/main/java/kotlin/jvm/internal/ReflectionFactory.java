/*
 * Basic reflection backend. It wraps classes and packages in new ClassReference and
 * PackageReference objects and renders lambdas from their first generic interface. It hands
 * function and property references back unchanged, because those reference types already implement
 * the matching reflection interfaces.
 */
package kotlin.jvm.internal;

import kotlin.reflect.KClass;
import kotlin.reflect.KDeclarationContainer;
import kotlin.reflect.KFunction;
import kotlin.reflect.KMutableProperty0;
import kotlin.reflect.KMutableProperty1;
import kotlin.reflect.KMutableProperty2;
import kotlin.reflect.KProperty0;
import kotlin.reflect.KProperty1;
import kotlin.reflect.KProperty2;

public class ReflectionFactory {

    public KDeclarationContainer getOrCreateKotlinPackage(Class jClass, String moduleName) {
        // A new object is created on each call, with no caching.
        return new PackageReference(jClass, moduleName);
    }

    ////////////////////////
    ////// KClasses

    public KClass getOrCreateKotlinClass(Class jClass) {
        return new ClassReference(jClass);
    }

    public String renderLambdaToString(Lambda lambda) {
        // The cast to FunctionBase lets both overloads share one rendering path.
        return renderLambdaToString((FunctionBase)lambda);
    }

    public String renderLambdaToString(FunctionBase function) {
        // Uses the first directly implemented generic interface. A class that implements no
        // interface makes index 0 throw ArrayIndexOutOfBoundsException.
        String supertypeString = function.getClass().getGenericInterfaces()[0].toString();
        String FUNCTION_PREFIX = "kotlin.jvm.functions.";
        // For example, "kotlin.jvm.functions.Function1<java.lang.String, kotlin.Unit>" becomes
        // "Function1<java.lang.String, kotlin.Unit>"; any other supertype is returned whole.
        if (supertypeString.startsWith(FUNCTION_PREFIX)) {
            return supertypeString.substring(FUNCTION_PREFIX.length());
        }
        else {
            return supertypeString;
        }
    }

    public KFunction function(FunctionReference reference) {
        // A FunctionReference already is a KFunction, so no wrapper is created.
        return reference;
    }

    ////////////////////////
    ////// KProperties


    /*
    0-argument properties
    */

    /**
         kotlin.jvm.internal.PropertyReference0 -> kotlin.reflect.KProperty0
        */
    public KProperty0 property0(PropertyReference0 reference) {
        return reference;
    }

    /**
         kotlin.jvm.internal.MutablePropertyReference0 -> kotlin.reflect.KMutableProperty0
        */
    public KMutableProperty0 mutableProperty0(MutablePropertyReference0 reference) {
        return reference;
    }


        /*
          1-argument properties.
        */

        /**
         kotlin.jvm.internal.PropertyReference1 -> kotlin.reflect.KProperty1
        */
    public KProperty1 property1(PropertyReference1 reference) {
        return reference;
    }

    /**
         kotlin.jvm.internal.MutablePropertyReference1 -> kotlin.reflect.KMutableProperty1
        */
    public KMutableProperty1 mutableProperty1(MutablePropertyReference1 reference) {
        return reference;
    }

        /*
          2-argument properties.
        */

        /**
         kotlin.jvm.internal.PropertyReference2 -> kotlin.reflect.KProperty2
        */
    public KProperty2 property2(PropertyReference2 reference) {
        return reference;
    }

    /**
         kotlin.jvm.internal.MutablePropertyReference2 -> kotlin.reflect.KMutableProperty2
        */
    public KMutableProperty2 mutableProperty2(MutablePropertyReference2 reference) {
        return reference;
    }

}
