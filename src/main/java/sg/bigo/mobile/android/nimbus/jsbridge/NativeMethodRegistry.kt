/*
 * Registers native bridge handlers and observables, and finds a registered handler by its class.
 */
package sg.bigo.mobile.android.nimbus.jsbridge

import sg.bigo.web.jsbridge.core.JsBridgeHandler
import sg.bigo.web.jsbridge.core.NativeObservable

interface NativeMethodRegistry {

    fun addNativeMethod(method: JsBridgeHandler)

    fun addNativeObservable(observable: NativeObservable)

    fun <T: JsBridgeHandler> findMethod(clazz: Class<T>): T?

}
