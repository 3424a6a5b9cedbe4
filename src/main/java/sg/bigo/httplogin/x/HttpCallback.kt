/*
 * Base class for HTTP callbacks that are typed by a JsonParsable entity. A subclass reports a
 * parsed result through onSuccess or a failure through onError. newEntity builds an empty entity
 * of the subclass's generic type argument by reflection, and caches the resolved class in
 * targetClass.
 */
package sg.bigo.httplogin.x

import sg.bigo.bigohttp.BigoHttpLog
import java.lang.reflect.ParameterizedType

abstract class HttpCallback<E : JsonParsable> {
    private var targetClass: Class<*>? = null

    abstract fun onSuccess(entity: E, msg: String)

    abstract fun onError(code: Int, msg: String?, throwable: Throwable)

    open fun newEntity(): E? {
        if (targetClass == null) {
            // The class is resolved on first use and then cached. A failed lookup leaves it null,
            // so the next call tries again.
            targetClass = resolveTargetClass(this.javaClass)
        }

        return targetClass?.let {
            try {
                // This needs a no-argument constructor. Failures are logged and give null.
                return it.newInstance() as E
            } catch (e: IllegalAccessException) {
                BigoHttpLog.errorWithThrowable(logTag, "newInstance illegal access ${this.javaClass.simpleName}", e)
            } catch (e: InstantiationException) {
                BigoHttpLog.errorWithThrowable(logTag, "newInstance instantiation fail ${this.javaClass.simpleName}", e)
            }
            return null
        }
    }

    private fun resolveTargetClass(callbackClass: Class<*>): Class<*>? {
        // This is null when the direct superclass is not parameterized, for example when there is
        // a further non-generic subclass in between.
        val superType: ParameterizedType? = callbackClass.genericSuperclass as? ParameterizedType
        if (superType != null) {
            // The type argument reads like "class a.b.C"; the second token is the class name.
            val actualTypeArg = superType.actualTypeArguments[0].toString()
            // For example, "class a.b.User" splits into ["class", "a.b.User"], which gives
            // a.b.User.
            val className = actualTypeArg.split(" ").toTypedArray()[1]
            try {
                return Class.forName(className)
            } catch (e: ClassNotFoundException) {
                BigoHttpLog.errorWithThrowable(logTag, "getTargetActualTypeArgument failed ", e)
                return null
            }
        }
        return null
    }

    private val logTag = "IHttpCallback"
}
