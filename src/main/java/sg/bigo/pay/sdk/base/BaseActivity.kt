/*
 * Applies SdkConfig.language to an activity's resources at two points: attachBaseContext wraps the
 * incoming context before the activity uses it, and onCreate applies the locale again on older
 * releases. Above API 24, a new configuration context is built from a copied Configuration. At or
 * below API 24, the shared Resources configuration is changed in place, using setLocale or the
 * older locale field depending on API level. An empty language leaves the system locale untouched.
 */
package sg.bigo.pay.sdk.base

import android.annotation.TargetApi
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import java.util.Locale
import sg.bigo.pay.sdk.base.utils.SdkConfig

/**
 * Forces every screen of this activity to the language held in SdkConfig.language.
 */
open class BaseActivity: AppCompatActivity() {
    private fun updateLocaleLegacy(context: Context, locale: Locale): Context {
        val resources = context.resources
        val configuration: Configuration = resources.configuration
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale)
        } else {
            configuration.locale = locale
        }
        resources.updateConfiguration(configuration, resources.displayMetrics)
        return context
    }

    private fun wrapContextWithLocale(context: Context, language: String): Context {
        val locale = Locale(language)
        // This also changes the JVM-wide default locale, so date and number formatting elsewhere
        // in the process follows the SDK language.
        Locale.setDefault(locale)
        return if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            createLocalizedContext(context, locale)
        } else {
            updateLocaleLegacy(context, locale)
            context
        }
    }

    override fun attachBaseContext(newBase: Context?) {
        if (SdkConfig.language == "") {
            super.attachBaseContext(newBase)
        } else {
            if (newBase != null) {
                super.attachBaseContext(wrapContextWithLocale(newBase, SdkConfig.language))
            } else {
                super.attachBaseContext(newBase)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (SdkConfig.language.isNotEmpty()) {
            // Only API 24 and below apply the locale again here, matching the legacy branch of
            // wrapContextWithLocale; newer releases rely on the context wrapped in
            // attachBaseContext.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                updateLocaleLegacy(this, Locale(SdkConfig.language))
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.N_MR1)
    private fun createLocalizedContext(context: Context, locale: Locale): Context {
        val resources = context.resources
        val configuration = Configuration(resources.configuration)
        configuration.setLocale(locale)
        return context.createConfigurationContext(configuration)
    }
}
