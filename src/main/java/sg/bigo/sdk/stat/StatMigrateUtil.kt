/*
 * Copies the version name and version code from the legacy "BLivePreference" shared preferences
 * into the per-app-key, per-process "stat_basic_" preferences. migrate checks on the caller's
 * thread whether an old version name exists. It then runs the copy on a new thread and logs any
 * Throwable instead of rethrowing it.
 */
package sg.bigo.sdk.stat

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import sg.bigo.sdk.stat.config.Config

object StatMigrateUtil {
    /**
     * 迁移旧的BLivePreference到新的表中
     */
    @JvmStatic
    fun migrate(context: Context, config: Config, deleteOldIfMigrate: Boolean) {
        // needsMigration checks only the version name, while migratePrefs also requires a version
        // code other than -1. A stored name without a code therefore starts the thread but copies
        // nothing.
        if (!needsMigration(context)) {
            Log.i("StatMigrateUtil", "Stat no need migrate prefs")
            return
        }
        Log.i("StatMigrateUtil", "Start Stat prefs migrate")
        // commit writes synchronously, so the copy runs on its own thread rather than blocking the
        // caller.
        val thread = Thread(Runnable {
            try {
                migratePrefs(context, config, deleteOldIfMigrate)
            } catch (e: Throwable) {
                Log.w("StatMigrateUtil", e.toString())
            }
        })
        thread.start()
    }

    @SuppressLint("ApplySharedPref")
    private fun migratePrefs(context: Context, config: Config, deleteOldIfMigrate: Boolean) {
        val old = context.getSharedPreferences("BLivePreference", Context.MODE_PRIVATE)
        val verName = old.getString("PREF_KEY_VERSION_NAME", "")
        val verCode = old.getInt("PREF_KEY_VERSION_NO", -1)
        // Read only for the log line below; it is not written to the new preferences.
        val dauLastReportTime = old.getLong("dau_last_report_time", 0) // 不需要迁移
        if (verName != "" && verCode != -1) {
            val new = context.getSharedPreferences(
                "stat_basic_" + config.appKey + "_" + config.processSuffix,
                Context.MODE_PRIVATE
            )
            new.edit()
                .putString("PREF_KEY_VERSION_NAME", verName)
                .putInt("PREF_KEY_VERSION_NO", verCode)
                .commit()
            if (deleteOldIfMigrate) {
                // Clearing removes every old key, including dau_last_report_time, which was not
                // copied.
                old.edit().clear().commit()
            }
            Log.i(
                "StatMigrateUtil", "Migrate BLivePreference versionName: "
                        + verName + ", versionCode: " + verCode + ", dauLastReportTime: "
                        + dauLastReportTime + ", deleteOld:" + deleteOldIfMigrate
            )
        } else {
            Log.i("StatMigrateUtil", "No need migrate BLivePreference")
        }
    }

    private fun needsMigration(context: Context): Boolean {
        val prefs = context.getSharedPreferences("BLivePreference", Context.MODE_PRIVATE)
        val verName = prefs.getString("PREF_KEY_VERSION_NAME", "")
        return verName != ""
    }
}
