/*
 * Shows a bottom-aligned dialog that shares one piece of content, either through ImoShare or by
 * copying it to the clipboard. The content lives in the fragment arguments and is read back
 * through shareContent, and both paths pass it through getFinalUrl, which adds a channel tag and a
 * fixed from value. The layout is inflated in onCreateView, and the click listeners are wired only
 * in onActivityCreated, once the view exists and the window can be moved to the bottom.
 */
package sg.bigo.stalar.component.share

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import sg.bigo.common.AppContext
import sg.bigo.common.ToastUtils
import sg.bigo.stalar.R
import sg.bigo.stalar.thirdparty.imo.ImoShare
import sg.bigo.stalar.util.Utils

class ShareDialog() : DialogFragment() {
    // The content rides in the arguments, so a dialog that the fragment manager restores keeps it.
    constructor(shareContent: String) : this() {
        arguments = Bundle().apply { putString("shareContent", shareContent) }
    }

    /**
     * Falls back to an empty string when no arguments are set, as with the no-argument
     * constructor, so getFinalUrl always gets a non-null value.
     */
    private val shareContent: String get() = arguments?.getString("shareContent") ?: ""

    //region override Method

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.StalarDialog_FullScreen_Bottom)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_bottom_share, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.setGravity(Gravity.BOTTOM)
        initViews()
    }
    //endregion

    //region private Method

    private fun initViews() {
        // Runs only when the view exists; if it is null, no button gets a listener.
        view?.apply {
            findViewById<ImageView>(R.id.iv_close)?.setOnClickListener {
                this@ShareDialog.dismiss()
            }
            findViewById<TextView>(R.id.tv_share_imo)?.setOnClickListener {

                // Tags the link with s_channel 1; the callback shows a toast only for results 1
                // and 3, and any other result shows nothing.
                ImoShare.share(AppContext.getTopActivity(), getFinalUrl("1")) {
                    when (it) {
                        1 -> ToastUtils.show(getString(R.string.product_detail_lang037))
                        3 -> {
                            ToastUtils.show(getString(R.string.common_lang020))
                        }
                    }
                }
                // Dismisses right after starting the share, without waiting for the callback.
                dismiss()
            }
            findViewById<TextView>(R.id.tv_share_link)?.setOnClickListener {
                // The copy path tags the link with s_channel 2 instead.
                Utils.copyToClipboard(getFinalUrl("2"))
                ToastUtils.show(getString(R.string.product_detail_lang034))
                dismiss()
            }
        }
    }

    private fun getFinalUrl(channel: String) = Utils.addUrlParams(shareContent, mapOf(
        "s_channel" to channel,
        "from" to "3"
    ))

    //endregion

    companion object {
        // If a dialog tagged "ShareDialog" is already added, it stays as it is with its own
        // shareContent, and the new shareContent is ignored.
        fun show(activity: FragmentActivity, shareContent: String) {
            val fragmentTransaction: FragmentTransaction =
                activity.supportFragmentManager.beginTransaction()
            var shareFragment =
                activity.supportFragmentManager.findFragmentByTag("ShareDialog") as ShareDialog?
            if (shareFragment == null) {
                shareFragment = ShareDialog(shareContent)
            }
            // show commits the transaction under the same tag that the lookup above searches for.
            if (!shareFragment.isAdded) shareFragment.show(fragmentTransaction, "ShareDialog")
        }
    }
}
