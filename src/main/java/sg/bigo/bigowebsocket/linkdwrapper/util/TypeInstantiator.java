/*
 * Creates an instance of the first type argument of a class's generic superclass by reflection, so
 * a subclass declared as PushCallback<Msg> can build a Msg. Once the class is resolved it is
 * cached, and failures return null instead of throwing.
 */
package sg.bigo.bigowebsocket.linkdwrapper.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import sg.bigo.bigowebsocket.utils.Logger;

public class TypeInstantiator<E> {
    private E instance;
    private E value;
    private Class type;
    private Class resolvedClass;

    public TypeInstantiator(Class clazz) {
        type = clazz;
    }

    public final E get() {
        E result;
        if (instance != null) {
            result = instance;
            instance = null;
            value = result;
            return result;
        }

        result = newInstance();
        value = result;
        return result;
    }

    protected E newInstance() {
        if (resolvedClass == null) {
            resolvedClass = getTargetClass(type);
        }
        if (resolvedClass != null) {
            try {
                // This needs an accessible no-argument constructor; otherwise null is returned.
                return (E) resolvedClass.newInstance();
            } catch (IllegalAccessException e) {
                Logger.logVerbose("IProtocol.newInstance illegal access " + TypeInstantiator.class.getSimpleName());
                return null;
            } catch (InstantiationException e) {
                Logger.logVerbose("IProtocol.newInstance instantiation fail " + TypeInstantiator.class.getSimpleName());
                return null;
            }

        } else {
            return null;
        }
    }

    public Class getTargetClass(Class clazz) {
        // Only the direct superclass is inspected, so a class that extends a PushCallback<Msg>
        // subclass finds no concrete type argument.
        Type type = clazz.getGenericSuperclass();

        if (type == null) {
            return null;
        }

        if (type instanceof ParameterizedType) {
            ParameterizedType pType = (ParameterizedType) type;
            try {
                // Example: an argument whose toString is "class a.b.Msg" splits to "a.b.Msg". An
                // argument whose text has no space throws here; the error is logged and null is
                // returned.
                return Class.forName(pType.getActualTypeArguments()[0].toString().split(" ")[1]);
            } catch (Exception e) {
                Logger.logErrorWithException("getTargetActualTypeArgument failed ", e);
            }
        }
        return null;
    }
}
