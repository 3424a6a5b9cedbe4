/*
 * Fragment that serves its Flutter URL, params, prepare params and behavior from protected fields
 * and carries them across recreation. onSaveInstanceState writes all four values to the Bundle,
 * and onCreate reads them back before calling super, so any getter called during the superclass's
 * onCreate already sees the restored values.
 */
package sg.bigo.mobile.android.flutter.terra.container

import android.os.Bundle
import java.io.Serializable

open class TerraFragment : TerraBaseFragment()  {

    /**
     * Behavior
     */
    override fun getBehavior(): Int {
        return mBehavior
    }

    /**
     * flutter params
     */
    override fun getFlutterParams(): Serializable? {
        return mParams
    }

    /**
     * flutter route url
     */
    override fun getFlutterUrl(): String? {
        return mUrl
    }

    /**
     * prepare params
     */
    override fun getPrepareParams(): Serializable? {
        return mPrepareParams
    }

    protected var mUrl: String? = null
    protected var mParams: Serializable? = null
    protected var mPrepareParams: Serializable? = null
    protected var mBehavior = -1

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        savedInstanceState?.let {
            mUrl = it.getString("url", mUrl)
            // Params is restored as whatever Serializable type was saved.
            @Suppress("UNCHECKED_CAST")
            mParams = it.getSerializable("params")
            mPrepareParams = it.getSerializable("prepareParams")
            // getInt falls back to 0, not -1, when the key is absent, while getString above keeps
            // the current mUrl when "url" is missing.
            mBehavior = it.getInt("behavior")
        }
        super.onCreate(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("url", mUrl)
        outState.putSerializable("params", mParams)
        outState.putSerializable("prepareParams", mPrepareParams)
        outState.putInt("behavior", mBehavior)
        super.onSaveInstanceState(outState)
    }
}
