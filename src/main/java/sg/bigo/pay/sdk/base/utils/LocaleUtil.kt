package sg.bigo.pay.sdk.base.utils

import android.content.Context
import java.util.Locale

object LocaleUtil {
    /**
     * SdkConfig.language, when set, overrides the context's own language.
     */
    fun getLanguage(context: Context?): String {
        if(SdkConfig.language.isNotEmpty()){
            return SdkConfig.language
        }
        if(null == context) {
            // Falls back to "en" when no context or locale is available.
            return Locale.US.language
        }
        val res = context.resources ?: return Locale.US.language
        return res.configuration?.locale?.language ?: Locale.US.language
    }

    /**
     * Ignores SdkConfig.language and falls back to "US" when nothing is available.
     */
    fun getCountry(ctx: Context?): String {
        if(null == ctx) {
            return Locale.US.country
        }
        val res = ctx.resources ?: return Locale.US.country
        return res.configuration.locale?.country ?: Locale.US.country
    }
}
