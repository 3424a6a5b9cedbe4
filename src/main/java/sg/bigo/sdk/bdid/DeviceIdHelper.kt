/*
 * Returns the ID of the DeviceIdentity that DeviceIdSource supplies for the given context, with a
 * static entry point for Java callers.
 */
package sg.bigo.sdk.bdid

import android.content.Context

object DeviceIdHelper {
    private fun getDeviceIdProvider(context: Context): DeviceIdentity {
        return DeviceIdSource.getIdentity(context)
    }

    @JvmStatic
    fun getDeviceId(context: Context): String {
        return getDeviceIdProvider(context).getId()
    }
}
