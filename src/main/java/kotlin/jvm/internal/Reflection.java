/*
 * Static entry point that forwards Kotlin reflection requests for classes, packages, lambdas,
 * functions and properties to one ReflectionFactory, chosen when the class loads. If the full
 * reflection implementation can be loaded and instantiated, it is used. Otherwise the plain
 * ReflectionFactory is used as a fallback.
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

public class Reflection {

    private static final ReflectionFactory factory;
    static {
        ReflectionFactory _factory = null;
        try {
            // Loading by name avoids a compile-time link to the implementation; newInstance needs
            // an accessible no-argument constructor.
            _factory = (ReflectionFactory) Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl").newInstance();
        }
        catch (ClassCastException | ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            // Leave "_factory" as null
        }

        // Any of the caught failures leaves null, so the basic factory takes over. Other
        // exceptions propagate out of the static initializer and make class initialization fail.
        if (_factory == null) _factory = new ReflectionFactory();

        // Assigned once; the factory stays the same for the life of the class.
        factory = _factory;
    }

    public static KDeclarationContainer getOrCreateKotlinPackage(Class jClass) {
        // An empty module name is passed when the caller gives none.
        return factory.getOrCreateKotlinPackage(jClass, "");
    }

    public static KDeclarationContainer getOrCreateKotlinPackage(Class jClass, String moduleName) {
        return factory.getOrCreateKotlinPackage(jClass, moduleName);
    }


    ////////////////////////
    ////// KClasses


    public static KClass getOrCreateKotlinClass(Class jClass) {
        // With the fallback factory, each call yields a new ClassReference rather than a cached
        // one.
        return factory.getOrCreateKotlinClass(jClass);
    }

    public static String renderLambdaToString(Lambda lambda) {
    // The factory renders the lambda's function type as a string.
    return factory.renderLambdaToString(lambda);
  }

    public static String renderLambdaToString(FunctionBase function) {
        return factory.renderLambdaToString(function);
    }

    public static KFunction function(FunctionReference reference) {
        // The factory's return value is returned to the caller.
        return factory.function(reference);
    }


    ////////////////////////
    ////// KProperties


    /*
      0-argument properties
     */

    /**
      kotlin.jvm.internal.PropertyReference0 -> kotlin.reflect.KProperty0
    */
    public static KProperty0 property0(PropertyReference0 reference) {
        // Same pattern as function: the caller gets back the factory's result. This holds for
        // every property method below.
        return factory.property0(reference);
    }

    /**
      kotlin.jvm.internal.MutablePropertyReference0 -> kotlin.reflect.KMutableProperty0
    */
    public static KMutableProperty0 mutableProperty0(MutablePropertyReference0 reference) {
        // Under the fallback factory the same reference object comes back, because a
        // MutablePropertyReference0 is itself a KMutableProperty0.
        return factory.mutableProperty0(reference);
    }


    /*
      1-argument properties.
    */

    /**
      kotlin.jvm.internal.PropertyReference1 -> kotlin.reflect.KProperty1
    */
    public static KProperty1 property1(PropertyReference1 reference) {
        return factory.property1(reference);
    }

    /**
      kotlin.jvm.internal.MutablePropertyReference1 -> kotlin.reflect.KMutableProperty1
    */
    public static KMutableProperty1 mutableProperty1(MutablePropertyReference1 reference) {
        return factory.mutableProperty1(reference);
    }

    /*
      2-argument properties.
    */

        /**
          kotlin.jvm.internal.PropertyReference2 -> kotlin.reflect.KProperty2
        */
        public static KProperty2 property2(PropertyReference2 reference) {
            return factory.property2(reference);
        }

        /**
          kotlin.jvm.internal.MutablePropertyReference2 -> kotlin.reflect.KMutableProperty2
        */
        public static KMutableProperty2 mutableProperty2(MutablePropertyReference2 reference) {
            // As with the other property methods, the fallback returns the argument unchanged.
            return factory.mutableProperty2(reference);
        }

}
