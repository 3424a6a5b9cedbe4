/*
 * Supplies the push SDK with the current uids, handlers and country code from a lazily created
 * singleton. Both handlers post to one background HandlerThread started on first use, so primary
 * and secondary work run one after another on the same thread.
 */
package sg.bigo.stalar.component.push

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import sg.bigo.sdk.push.UidWrapper
import sg.bigo.common.AppContext
import sg.bigo.sdk.push.CountryCodeProvider
import sg.bigo.sdk.push.PushProvider
import sg.bigo.stalar.component.sp.UserPrefs
import sg.bigo.stalar.getAccountIdAsLong
import sg.bigo.stalar.util.location.LocationUtils

internal class PushContextImpl private constructor() : PushProvider, CountryCodeProvider {

    companion object {
        private val instance = lazy { PushContextImpl() }
        fun getInstance() = instance.value
    }

    private val pushLooper by lazy {
        HandlerThread("acme-push-thread").let {
            it.start()
            it.looper
        }
    }
    private val reqHandler by lazy { Handler(pushLooper) }
    private val otherHandler by lazy {  Handler(pushLooper) }

    override fun getSecondaryHandler(): Handler {
        return reqHandler
    }

    override fun getSecondaryUid(context: Context?): UidWrapper {
        // The secondary uid is the visitor uid from UserPrefs, while the primary uid is the
        // account id.
        return UidWrapper(UserPrefs.instance.visitorUid)
    }

    override fun getPrimaryHandler(): Handler {
        return otherHandler
    }

    override fun getPrimaryUid(context: Context?): UidWrapper {
        return UidWrapper(getAccountIdAsLong())
    }

    override fun getCountryCode(): String {
        // Falls back to an empty string when no country code is known.
        return LocationUtils.getLocationCountryCode(AppContext.getContext(), false) ?: ""
    }

}
