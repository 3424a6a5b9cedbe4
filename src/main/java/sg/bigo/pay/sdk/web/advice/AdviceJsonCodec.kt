/*
 * Converts between advice lists and the JSON shape {lang, adviceList:[{id, adviceDesc}]} used for
 * the stored cache, and also parses advice arrays from server responses.
 */
package sg.bigo.pay.sdk.web.advice

import org.json.JSONArray
import org.json.JSONObject

object AdviceJsonCodec {
    fun parseAdviceResponse(json: String): Pair<String, List<AdviceData>> {
        val root = JSONObject(json)
        // optString gives an empty string when lang is absent, so the first element of the pair is
        // never null.
        val lang = root.optString("lang") ?: ""
        val adviceList = parseAdviceList(root.optJSONArray("adviceList"))
        return lang to adviceList
    }

    fun parseAdviceList(arr: JSONArray?): MutableList<AdviceData> {
        val list = mutableListOf<AdviceData>()
        arr?.let {
            for (i in 0 until it.length()) {
                // Entries that are not objects are skipped; a missing id becomes 0 and a missing
                // adviceDesc an empty string.
                val obj = it.optJSONObject(i) ?: continue
                list.add(AdviceData(obj.optInt("id"), obj.optString("adviceDesc")))
            }
        }
        return list
    }

    fun toJsonString(lang: String?, data: List<AdviceData>): String {
        val root = JSONObject()
        // JSONObject.put with a null value removes the key, so a null lang is stored as absent and
        // reads back as an empty string.
        root.put("lang", lang)
        root.put("adviceList", toJsonArray(data))
        return root.toString()
    }

    private fun toJsonArray(list: List<AdviceData>): JSONArray {
        val arr = JSONArray()
        if (list.isNotEmpty()) {
            list.forEach {
                val item = JSONObject()
                item.put("id", it.id)
                item.put("adviceDesc", it.adviceDesc)
                arr.put(item)
            }
        }
        return arr
    }
}
