package io.flutter.plugin.common

import java.util.concurrent.CountDownLatch

/** What the Dart side of a channel gets back: the decoded value, "error:<code>:<message>" or "notImplemented". */
class Replies : MethodChannel.Result {
    val got = ArrayList<Any?>()
    val first = CountDownLatch(1)
    override fun success(result: Any?) { got.add(result); first.countDown() }
    override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) { got.add("error:$errorCode:$errorMessage"); first.countDown() }
    override fun notImplemented() { got.add("notImplemented"); first.countDown() }
}

/** The Dart end of the engine that the app's start created. */
val dartEnd: BinaryMessenger get() = com.idlefish.flutterboost.FlutterBoost.instance().engineProvider().dartMessenger
