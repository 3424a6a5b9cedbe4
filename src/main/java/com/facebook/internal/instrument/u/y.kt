/*
 * Collects error_log_ JSON files from a directory and keeps those whose x() check passes, in
 * sorted order. It uploads at most 1000 of them in one "error_reports" request and calls z() on
 * each kept element after a successful response. The upload runs only when u_2.c() is true and
 * g0.a() is false.
 */
package com.facebook.internal.instrument.u

import androidx.annotation.RestrictTo
import com.facebook.GraphRequest
import com.facebook.internal.g0
import com.facebook.internal.instrument.InstrumentUtility
import com.facebook.u_2
import java.io.File
import java.io.FilenameFilter
import org.json.JSONArray
import org.json.JSONException

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
internal object y {
    @JvmStatic
    fun y(): Array<File> {
        // A null directory yields an empty array, as does a null from listFiles.
        val reportDir = InstrumentUtility.z()
        return if (reportDir != null) {
            // Only files named like "error_log_<digits>.json"
            reportDir.listFiles(FilenameFilter { _, name ->
                val filePattern = String.format("^%s[0-9]+.json$", "error_log_")
                // The pattern needs at least one digit, so "error_log_42.json" matches while
                // "error_log_.json" does not.
                Regex(filePattern).matches(name)
            }) ?: arrayOf()
        } else {
            arrayOf()
        }
    }

    @JvmStatic
    fun x() {
        if (g0.a()) {
            return
        }

        val reportFiles = y()

        // Add the valid files to a list and sort them
        val validReports: MutableList<z> = mutableListOf()

        for (file in reportFiles) {
            val errorReport = com.facebook.internal.instrument.u.z(file)
            if (errorReport.x()) {
                validReports.add(errorReport)
            }
        }
        // Ordering comes from each element's z(other) result, so the 1000 kept below are the first
        // ones in that order.
        validReports.sortWith(Comparator { o1, o2 -> o1.z(o2) })

        // Take at most 1000 reports and build a JSONArray
        val reports = JSONArray()
        var i = 0
        while (i < validReports.size && i < 1000) {
            reports.put(validReports[i])
            i++
        }

        // Send the error reports
        InstrumentUtility.sendReports(
            "error_reports",
            reports,
            GraphRequest.Callback { response ->
                try {
                    // A missing or non-boolean "success" throws JSONException, which is swallowed
                    // and skips the loop.
                    val success = response.error == null && response.jsonObject.getBoolean("success")
                    if (success) {
                        for (errorReport in validReports) {
                            errorReport.z()
                        }
                    }
                } catch (e: JSONException) {
                    // no-op
                }
            },
        )
    }

    @JvmStatic
    fun z(message: String) {
        try {
            // Exceptions from construction or w() are swallowed.
            com.facebook.internal.instrument.u.z(message).w()
        } catch (e: Exception) {
            // ignored
        }
    }

    @JvmStatic
    fun z() {
        if (u_2.c()) {
            x()
        }
    }
}
