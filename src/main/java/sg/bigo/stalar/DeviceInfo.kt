/*
 * Gives a debug flag taken from ProtocolConstants.STATUS_PRIMARY, and a device ID fetched from
 * DeviceIdUtils on first use and then cached.
 */
package sg.bigo.stalar

import sg.bigo.common.AppContext
import sg.bigo.stalar.device.DeviceIdUtils

object DeviceInfo {
    @JvmField
    val debugEnabled = ProtocolConstants.STATUS_PRIMARY?.let { it == 1 }
            ?: false

    private var deviceId: String = ""

    @JvmStatic
    fun getDeviceId(): String {
        // A blank result is not kept, so the next call fetches again.
        if (deviceId.isBlank()) {
            deviceId = DeviceIdUtils.getDeviceId(AppContext.getContext())
        }
        return deviceId
    }
}
