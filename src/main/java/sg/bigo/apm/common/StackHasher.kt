/*
 * Builds a stack identity from the method names of the top frames, each followed by $, and takes
 * more frames for some kinds of top call.
 */
package sg.bigo.apm.common

import android.text.TextUtils

/**
 * Stack hasher
 */
class StackHasher {

    private val hashBuilder = StringBuilder(1024 / 8)

    fun hashStack(elements: Array<StackTraceElement?>?): String {
        if (elements == null || elements.isEmpty()) {
            return ""
        }

        // A null top frame gives an empty identity, even when later frames exist.
        val element = elements[0] ?: return ""
        val maxLength = classifyCall(element.className + "." + element.methodName)

        hashBuilder.setLength(0)

        // iterate elements to build identity
        for (i in 0 until maxLength) {
            // Example: a top frame in java.lang.Object.wait allows 13 frames, but a 3-frame array
            // stops after 3; null frames use a slot yet add nothing.
            if (i >= elements.size) {
                break
            }
            val e = elements[i] ?: continue
            hashBuilder.append(e.methodName)
            hashBuilder.append("$") // append a $ for separator
        }

        return hashBuilder.toString()
    }

    // number of frames used for the hash, chosen by the kind of the top call
    private fun classifyCall(callName: String): Int {
        var n = 4 // default call is 4 stack
        if (!TextUtils.isEmpty(callName)) {
            // Checks run in order and the first match wins; only the class and method of the top
            // frame are tested.
            if (callName.contains("nativeLoad") || callName.contains("loadLibrary0") || callName.contains("Runtime.doLoad")) {
                n = 9
            } else if (callName.contains("android.os.BinderProxy.transactNative")) {
                n = 5
            } else if (callName.contains("Xlog.logWrite2")) {
                n = 7
            } else if (callName.contains("java.lang.Object.wait")) {
                n = 13
            } else if (callName.contains("libcore.io.Posix.")) {
                n = 6
            } else if (callName.contains("AssetManager.openXmlBlockAsset")) {
                n = 10
            } else if (callName.contains("libcore.io.Posix.fsync")) {
                n = 11
            }
        }
        return n
    }
}
