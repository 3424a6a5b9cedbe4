/*
 * Reflection helpers that fetch a declared field value or method from the instance's exact class,
 * forcing access; failures are printed, logged and returned as null.
 */
package sg.bigo.apm.plugins.trace.matrix.reflect

import app.log.Logger
import java.lang.reflect.Method

fun <T> getField(instance: Any, name: String): T? {
    try {
        val f = instance.javaClass.getDeclaredField(name)
        f.isAccessible = true
        // Unchecked cast: a wrong T is not caught here but fails later at the caller.
        return f.get(instance) as T
    } catch (e: Throwable) {
        e.printStackTrace()
        Logger.error("ReflectUtils", e.message)
    }
    return null
}

fun getMethod(instance: Any, name: String, vararg argTypes: Class<*>): Method? {
    try {
        val method = instance.javaClass.getDeclaredMethod(name, *argTypes)
        method.isAccessible = true
        return method
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.error("ReflectUtils", e.message)
    }
    return null
}
