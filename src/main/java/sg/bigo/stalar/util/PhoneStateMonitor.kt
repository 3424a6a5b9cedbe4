/*
 * Tracks four device power states (screen interactive, dreaming, device idle and power save), each
 * in a PowerState that caches a Boolean? and can re-probe PowerManager. register must run first.
 * It seeds every state from its probe and registers this receiver. After that, screen and dreaming
 * broadcasts set values directly, while idle and power-save broadcasts trigger a fresh probe.
 * describeState joins the current values into one log line, with null where a value is unknown.
 */
package sg.bigo.stalar.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.PowerManager
import sg.bigo.bigohttp.util.AppContext as ContextHolder

object PhoneStateMonitor : BroadcastReceiver() {

    /**
     * The probe returns null instead of throwing, and also returns null when the context or
     * PowerManager is missing.
     */
    private val screenInteractive = PowerState(
        stateName = "[PowerMonitor]Interactive",
        notifyOnChange = false,
        probe = {
            try {
                (it?.getSystemService(Context.POWER_SERVICE) as? PowerManager)?.isInteractive
            } catch (e: Exception) {
                SLog.assertLog("PowerMonitor", "check phone interactive error. $e")
                null
            }
        }
    )
    /**
     * Has no probe, so it stays null until a dreaming broadcast arrives.
     */
    private val dreaming = PowerState("[PowerMonitor]Dreaming", false)
    private val idleMode = PowerState(
        stateName = "[PowerMonitor]idleMode",
        notifyOnChange = true,
        probe = {

            try {
                // isDeviceIdleMode needs API 23, so older devices always report null here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    (it?.getSystemService(Context.POWER_SERVICE) as? PowerManager)?.isDeviceIdleMode
                } else {
                    null
                }
            } catch (e: Exception) {
                SLog.assertLog("PowerMonitor", "check phone idle mode error. $e")
                null
            }
        }
    )
    private val powerSaveMode = PowerState(
        stateName = "[PowerMonitor]PowerSaveMode",
        notifyOnChange = true,
        probe = {

            try {
                (it?.getSystemService(Context.POWER_SERVICE) as? PowerManager)?.isPowerSaveMode
            } catch (e: Exception) {
                SLog.assertLog("PowerMonitor", "check phone power save mode error. $e")
                null
            }
        }
    )


    override fun onReceive(context: Context?, intent: Intent?) {

        // A null intent or action returns early; actions not listed here do nothing.
        when (intent?.action ?: return) {
            Intent.ACTION_SCREEN_ON -> screenInteractive.setValue(true)
            Intent.ACTION_SCREEN_OFF -> screenInteractive.setValue(false)
            Intent.ACTION_DREAMING_STARTED -> dreaming.setValue(true)
            Intent.ACTION_DREAMING_STOPPED -> dreaming.setValue(false)
            // These two re-read PowerManager instead of taking a value from the broadcast; a null
            // context makes the probe store null.
            PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED -> idleMode.refresh(context)
            PowerManager.ACTION_POWER_SAVE_MODE_CHANGED -> powerSaveMode.refresh(context)
            else -> {}
        }
    }

    fun describeState(): String {
        return buildString {
            // Example output: power-save:false,idle:null,interactive:true,dreaming:null.
            append("power-save:${powerSaveMode.getValue()}")
            append(",idle:${idleMode.getValue()}")
            append(",interactive:${screenInteractive.getValue()}")
            append(",dreaming:${dreaming.getValue()}")
        }
    }

    /**
     * With a null context every probe yields null and no receiver is registered. The idle action
     * is only added on API 23 and above, matching its probe.
     */
    fun register(context: Context?) {
        screenInteractive.initialize(context)
        dreaming.initialize(context)
        powerSaveMode.initialize(context)
        idleMode.initialize(context)
        SLog.warn("PowerMonitor", "init -> register broadcast receiver $context")
        IntentFilter().run {
            addAction(Intent.ACTION_SCREEN_ON)
            addAction(Intent.ACTION_SCREEN_OFF)
            addAction(Intent.ACTION_DREAMING_STARTED)
            addAction(Intent.ACTION_DREAMING_STOPPED)
            addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED)
            }
            context?.registerReceiver(this@PhoneStateMonitor, this)
        }
    }
    class PowerState(
        private val stateName: String,
        private val notifyOnChange: Boolean = false,
        private val probe: ((Context?) -> Boolean?)? = null
    ) {
        private var cachedValue: Boolean? = null

        fun refresh(context: Context?) {
            setValue(probe?.invoke(context))
        }

        fun getValue(): Boolean? {
            // A null cache falls back to a live probe with the app-wide context on each call,
            // without storing the result.
            return cachedValue ?: probe?.invoke(ContextHolder.getContext())
        }

        fun initialize(context: Context?) {
            cachedValue = probe?.invoke(context)
            SLog.warn("PowerMonitor", "$stateName init: $cachedValue")
        }

        fun setValue(value: Boolean?) {
            val old = cachedValue
            cachedValue = value
            // notifyOnChange only controls this log line; the value is stored either way.
            if (notifyOnChange) {
                SLog.warn("PowerMonitor", "$stateName: $old -> $cachedValue")
            }
        }
    }
}
