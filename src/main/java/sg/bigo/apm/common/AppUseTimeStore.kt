/*
 * Persists the total app use time in a private preferences file through a Long property delegate.
 */
package sg.bigo.apm.common

import android.content.Context
import sg.bigo.common.AppContext

/**
 * Store app used time in shared preferences
 */
internal object AppUseTimeStore {
    private val preferences = AppContext.getContext().getSharedPreferences("apm_core_storage", Context.MODE_PRIVATE)
    private val appUseTimeProperty = PrefLongProperty(preferences, "app_use_time", 0L)
    /**
     * Each read and write goes straight to preferences.
     */
    internal var appUseTime by appUseTimeProperty
}
