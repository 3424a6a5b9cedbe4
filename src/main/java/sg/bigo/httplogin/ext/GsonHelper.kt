/*
 * A shared Gson is built once on first use, with HTML escaping turned off.
 */
package sg.bigo.httplogin.ext

import com.google.gson.Gson
import com.google.gson.GsonBuilder

/** gson ，懒加载 */
val gsonIns: Gson by lazy {
    val builder = GsonBuilder()
    builder.disableHtmlEscaping()
    builder.create()
}
