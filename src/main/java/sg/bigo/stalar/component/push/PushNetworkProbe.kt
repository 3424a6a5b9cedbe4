package sg.bigo.stalar.component.push

import app.log.w_2
import sg.bigo.sdk.push.j

/**
 * Each method forwards tag and msg to w_2 and returns its result; the mapping is x→z, y→x, z→y,
 * not by name.
 */
internal class PushNetworkProbe : j {

    override fun x(tag: String?, msg: String?): Int {
        return w_2.z(tag, msg)
    }

    override fun y(tag: String?, msg: String?): Int {
        return w_2.x(tag, msg)
    }

    override fun z(tag: String?, msg: String?): Int {
        return w_2.y(tag, msg)
    }
}
