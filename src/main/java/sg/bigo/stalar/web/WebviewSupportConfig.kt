/*
 * Holds two string lists, read by Gson under loadList and openList, each empty by default.
 */
package sg.bigo.stalar.web

import com.google.gson.annotations.SerializedName

internal data class WebviewSupportConfig @JvmOverloads constructor(
        @SerializedName("loadList")
        var loadList: List<String> = emptyList(),
        @SerializedName("openList")
        var openList: List<String> = emptyList()
)
