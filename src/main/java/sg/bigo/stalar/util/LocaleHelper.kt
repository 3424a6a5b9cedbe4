/*
 * Applies the language code from LocationUtils to the JVM default locale and to a Context's
 * resources. On API levels above N it returns a new configuration context built from a copy of the
 * current configuration. On N and below it changes the given context's resources in place and
 * returns that same context.
 */
package sg.bigo.stalar.util

import android.annotation.TargetApi
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import java.util.Locale
import sg.bigo.stalar.util.location.LocationUtils

object LocaleHelper {
    fun wrapContext(
        context: Context,
    ): Context {
        val locale = Locale(LocationUtils.getDefaultLanguageCode())
        Locale.setDefault(locale)
        // Callers must use the returned Context, because on newer levels the original one keeps
        // its old locale.
        return if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            createLocaleContext(context, locale)
        } else {
            updateLocaleLegacy(context, locale)
            context
        }
    }

    private fun updateLocaleLegacy(context: Context, locale: Locale): Context {
        val res = context.resources
        val config = res.configuration
        config.locale = locale
        res.updateConfiguration(config, res.displayMetrics)
        return context
    }

    @TargetApi(Build.VERSION_CODES.N_MR1)
    private fun createLocaleContext(context: Context, locale: Locale): Context {
        val config = context.resources.configuration
        val localeConfig = Configuration(config)
        localeConfig.setLocale(locale)
        return context.createConfigurationContext(localeConfig)
    }
}
