/*
 * Base for every login response, carrying the server's rescode.
 */
package sg.bigo.httplogin.proto

import com.google.gson.annotations.SerializedName
import sg.bigo.httplogin.x.JsonParsable

abstract class BaseLoginRes(
    @SerializedName("rescode")
    val rescode: Int = 0
) : JsonParsable
