/*
 * Declares a holder class built from a StatClient that owns a private, initially empty HashMap.
 */
package sg.bigo.sdk.stat

import java.util.HashMap

class StatClientHolder(mClient: StatClient) {

    private val mHandlers = HashMap<Any, Any>()
}
