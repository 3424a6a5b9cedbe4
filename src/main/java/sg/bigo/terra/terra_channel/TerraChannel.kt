/*
 * Bridges native code and Dart over one Flutter method channel in both directions. Incoming calls
 * pass from onMethodCall to dispatch, which finds the handler registered under the method name and
 * adapts it to the platform Result. sendBytes, sendObject and sendMap queue their calls until Dart
 * invokes the initialized method. InitCallback then replays the queue, and after that each send
 * goes straight to the channel and decodes the reply into the caller's callback.
 */
package sg.bigo.terra.terra_channel

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

import java.util.ArrayList
import java.util.HashMap

object TerraChannel: MethodCallHandler {

    private lateinit var channel: MethodChannel
    /**
     * Keyed by exact method name, so registering a name again replaces the earlier handler.
     */
    private val handlers = HashMap<String, Any>()
    /**
     * Only InitCallback sets this, and it is never set back to false, so after the first
     * initialized call no send is queued again.
     */
    private var ready = false
    // Calls sent before the Dart side reports "initialized" wait here.
    private var pendingCalls: ArrayList<PendingCall> = ArrayList<PendingCall>()

    class InitCallback: ObjectHandler {

        override fun handle(arguments: Any?, callback: ObjectCallback) {
            // This is set before the replay because each send checks ready. If it were still
            // false, every replayed call would be appended to the list being iterated instead of
            // reaching Dart.
            ready = true
            if (pendingCalls.isNotEmpty()) {
                pendingCalls.forEach {
                    val pendingCallback = it.callback
                    // The stored callback's type picks the send method, so each reply is decoded
                    // as it would have been without queueing. The arguments were stored by that
                    // same method, so the casts match.
                    when (pendingCallback) {
                        is ObjectCallback -> {
                            sendObject(it.method, it.arguments, pendingCallback)
                        }
                        is BytesCallback -> {
                            sendBytes(it.method, it.arguments as ByteArray?, pendingCallback)
                        }
                        is MapCallback -> {
                            sendMap(it.method, it.arguments as java.util.HashMap<*, *>?, pendingCallback)
                        }
                        // A null callback does not show which send queued it, so the call is
                        // replayed as an object call. Without a callback the reply is ignored
                        // either way.
                        null -> {
                            sendObject(it.method, it.arguments, null)
                        }
                    }
                }
                // Clearing the list means a second initialized call resends nothing.
                pendingCalls.clear()
            }
            // Answers Dart's initialized call with null through ResultAdapter.
            callback.success(null)
        }

    }

    class ResultAdapter(private val result: Result) : ObjectCallback {

        override fun success(data: Any?) {
            result.success(data)
        }

        override fun onError(message: String?, code: Int) {
            // The int code becomes the string error code, so -5 is sent as "-5".
            result.error(code.toString(), message, null)
        }

    }

    class BytesResultAdapter(private val callback: ObjectCallback) : BytesCallback {

        override fun onSuccess(bytes: ByteArray?) {
            callback.success(bytes)
        }

        override fun onError(message: String?, code: Int) {
            callback.onError(message, code)
        }

    }

    /**
     * Decodes Dart's reply to sendMap. A non-null result is cast to HashMap and null gives -3. A
     * Dart error gives -1 with its error code as the message, and a missing Dart handler gives -2.
     */
    class MapResultHandler(private val callback: MapCallback?, private val method: String):
        Result {
        override fun success(result: Any?) {
            if (result != null) {
                callback?.onSuccess(result as HashMap<*, *>)
            } else {
                callback?.onError("invoke get res must not be null", -3)
            }
        }

        override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) {
            callback?.onError(errorCode , -1)
        }

        override fun notImplemented() {
            callback?.onError("Not Implemented!! $method",-2)
        }
    }

    class MapResultAdapter(private val callback: ObjectCallback) : MapCallback {

        override fun onSuccess(map: HashMap<*, *>?) {
            callback.success(map)
        }

        override fun onError(message: String?, code: Int) {
            callback.onError(message, code)
        }

    }

    /**
     * Uses the same codes as MapResultHandler, but passes any non-null result on unchanged.
     */
    class ObjectResultHandler(private val callback: ObjectCallback?, private val method: String):
        Result {
        override fun success(result: Any?) {
            if (result != null) {
                callback?.success(result)
            } else {
                callback?.onError("invoke get res must not be null", -3)
            }
        }

        override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) {
            callback?.onError(errorCode , -1)
        }

        override fun notImplemented() {
            callback?.onError("Not Implemented!! $method",-2)
        }
    }

    class BytesResultHandler(private val callback: BytesCallback?, private val method: String):
        Result {
        override fun success(result: Any?) {
            // Only a ByteArray counts as success; null or any other type, such as a String, gives
            // -3.
            if (result is ByteArray) {
                callback?.onSuccess(result)
            } else {
                callback?.onError("invoke get res must not be empty", -3)
            }
        }

        override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) {
            callback?.onError(errorCode, -1)
        }

        override fun notImplemented() {
            callback?.onError("Not Implemented!! $method",-2)
        }
    }

    /**
     * An unknown method name is answered with -5. The branches are tried in order, so a handler
     * that implements several interfaces is treated as the first one matched.
     */
    private fun dispatch(method: String, arguments: Any?, callback: ObjectCallback) {
        val handle = handlers[method]
        if (handle != null) {
            when (handle) {
                is BytesHandler -> {
                    handle.handle(arguments as ByteArray?, BytesResultAdapter(callback))
                }
                is ObjectHandler -> {
                    handle.handle(arguments, callback)
                }
                is MapHandler -> {
                    handle.handle(arguments as HashMap<*, *>?, MapResultAdapter(callback))
                }
            }
        } else {
            callback.onError("Not Register $method", -5)
        }
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        dispatch(call.method, call.arguments, ResultAdapter(result))
    }

    /**
     * Opens the channel as terra_channel, the name the Dart side must use, and registers the
     * handler that ends queueing. Calling this again replaces the channel but keeps ready, the
     * handlers and any queued calls.
     */
    fun attach(messenger: BinaryMessenger) {
        channel = MethodChannel(messenger, "terra_channel")
        channel.setMethodCallHandler(this)
        registerHandler("terra_channel://initialized", TerraChannel.InitCallback())
    }

    fun registerHandler(method: String, handle: ObjectHandler) {
        handlers[method] = handle
    }

    fun sendBytes(method: String, bs: ByteArray?, callback: BytesCallback?) {
        // While not ready, the call is only queued and channel is not touched, so this is safe to
        // call before attach.
        if (!ready) {
            pendingCalls.add(PendingCall(method, bs, callback))
            return
        }
        channel.invokeMethod(method, bs, BytesResultHandler(callback, method))
    }

    fun sendObject(method: String, arguments: Any?, callback: ObjectCallback?) {
        if (!ready) {
            pendingCalls.add(PendingCall(method, arguments, callback))
            return
        }
        channel.invokeMethod(method, arguments, ObjectResultHandler(callback, method))
    }

    fun sendMap(method: String, map: HashMap<*, *>?, callback: MapCallback?) {
        if (!ready) {
            pendingCalls.add(PendingCall(method, map, callback))
            return
        }
        channel.invokeMethod(method, map, MapResultHandler(callback, method))
    }
}
