/*
 * Carries four nullable build-type flags that Gson fills from JSON fields of the same names, and
 * flattens them into a string-keyed map using those names.
 */
package sg.bigo.stalar.bridge2

import com.google.gson.annotations.SerializedName

/**
 * 构建类型，是否测试包
 *
 */
data class BuildType(

    /**
     * 是正式包吗？
     *
     * 类型：Boolean
     */
    @SerializedName("isStable")
    val isStable: Boolean?,

    /**
     * 是测试包吗？
     *
     * 类型：Boolean
     */
    @SerializedName("isAlpha")
    val isAlpha: Boolean?,

    /**
     * 是内部包吗？
     *
     * 类型：Boolean
     */
    @SerializedName("isInner")
    val isInner: Boolean?,

    /**
     * 是调试包吗？
     *
     * 类型：Boolean
     */
    @SerializedName("isDebug")
    val isDebug: Boolean?,
) {
    /**
     * Null flags stay in the map as null entries rather than being dropped, so all four keys are
     * always present.
     */
    fun toMap(): HashMap<String, Any?> {
        return hashMapOf(
                "isStable" to isStable,
                "isAlpha" to isAlpha,
                "isInner" to isInner,
                "isDebug" to isDebug,
        )
    }

    companion object
}
