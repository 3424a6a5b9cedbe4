/*
 * Carries build settings and flattens them into a map keyed by the serialized names, with the
 * build type nested as its own map.
 */
package sg.bigo.stalar.bridge2

import com.google.gson.annotations.SerializedName

data class Build(
    @SerializedName("buildType") val buildType: BuildType?,
    @SerializedName("jenkinsBuildId") val jenkinsBuildId: Long?,
    @SerializedName("isRelease") val isRelease: Boolean?,
    @SerializedName("showDebug") val showDebug: Boolean?,
    @SerializedName("adReportMode") val adReportMode: Long?
) {

    companion object Companion {}

    /**
     * Null fields stay in the map as null values rather than being dropped; buildType is converted
     * through its own toMap only when present.
     */
    fun toMap(): HashMap<*, *> {
            return hashMapOf(
                "buildType" to buildType?.toMap(),
                "jenkinsBuildId" to jenkinsBuildId,
                "isRelease" to isRelease,
                "showDebug" to showDebug,
                "adReportMode" to adReportMode
            )
        }
}
