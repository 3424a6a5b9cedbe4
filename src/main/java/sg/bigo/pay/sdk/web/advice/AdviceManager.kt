/*
 * Keeps cashier advice in memory, backed by a JSON copy in SpUtil, and returns it only for the
 * language it was fetched in. The first read fills memory from storage. With isUpdate, a network
 * refresh runs asynchronously, and its result is saved and swapped in under the object lock, so
 * the current call still gets the old data.
 */
package sg.bigo.pay.sdk.web.advice

import sg.bigo.pay.sdk.base.utils.LogUtil
import sg.bigo.pay.sdk.base.utils.SpUtil

object AdviceManager {
    private var cachedAdvice: List<AdviceData>? = null
    private var cachedLang: String? = null
    private val requestHelper: AdviceRequestHelper by lazy { AdviceRequestHelper() }

    @Synchronized
    fun getCashierAdviceCache(lang: String?, isUpdate: Boolean = false): List<AdviceData>? {
        LogUtil.debug("getCashierAdviceCache lang = $lang, currentLang = $cachedLang, isUpdate = $isUpdate")
        if (cachedAdvice == null || cachedLang == null) {
            val cache = loadCachedAdvice()
            LogUtil.debug("getCashierAdviceCache cache = $cache")
            cachedLang = cache?.first
            cachedAdvice = cache?.second
        }
        if (isUpdate) {
            requestHelper.getCashierAdvice(lang, { data ->
                saveAdviceCache(lang, data)
                synchronized(this) {
                    cachedAdvice = data
                    cachedLang = lang
                }
            }, { })
        }
        // Returns a copy, so a later swap does not change the caller's list; on a language
        // mismatch it returns null, e.g. cache "en" with request "fr" gives null even while a "fr"
        // refresh is running.
        return if (lang == cachedLang) cachedAdvice?.toList() else null
    }

    fun addCashierAdvice(id: Int?) {
        requestHelper.addCashierAdvice(id)
    }

    private fun loadCachedAdvice(): Pair<String, List<AdviceData>>? {
        val json = SpUtil.getString("key_advice_list")
        return try {
            AdviceJsonCodec.parseAdviceResponse(json)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private fun saveAdviceCache(lang: String?, data: List<AdviceData>) {
        SpUtil.putString("key_advice_list", AdviceJsonCodec.toJsonString(lang, data))
    }
}
