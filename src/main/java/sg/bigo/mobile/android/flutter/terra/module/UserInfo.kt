/*
 * Describes the current user for the bridge; getValue packs the fields into a map keyed by field
 * name, with uid defaulting to 0.
 */
package sg.bigo.mobile.android.flutter.terra.module

import sg.bigo.kyiv.bridge.ValueHolder

class UserInfo : ValueHolder {

    private var name: String = ""
    private var uid: Long = 0
    private var isLogin: Boolean = false
    private var token: String = ""
    private var extra: HashMap<String, Any> = hashMapOf()

    override fun getValue(): Map<*, *> {
        return hashMapOf("name" to name, "uid" to uid,"isLogin" to isLogin, "token" to token, "extra" to extra)
    }
}
