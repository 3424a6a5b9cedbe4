/*
 * Invoking the object returns a new Facebook CallbackManager on every call.
 */
package sg.bigo.stalar.thirdparty.facebook

import com.facebook.CallbackManager

internal object FacebookShareCallbackManager {
    operator fun invoke(): CallbackManager {
        return CallbackManager.Factory.create()
    }
}
