/*
 * Captures the generic List<CrashExitInfo> type, which erasure would otherwise hide from Gson.
 */
package sg.bigo.crashreporter

import com.google.gson.reflect.TypeToken

internal val crashInfoListType = object : TypeToken<List<CrashExitInfo>>() {}
