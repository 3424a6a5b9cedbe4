package sg.bigo.stalar.thirdparty.imo

import android.app.Activity
import android.content.Intent

/**
 * Shares a link to the best installed imo package (ImoPackageResolver), for ShareDialog.
 * The callback gets 1 when no imo package qualifies, 2 when
 * the share screen opened and 3 when it could not be opened.
 */
object ImoShare {
    fun share(activity: Activity?, url: String, callback: (Int) -> Unit) {
        val packageName = activity?.let { ImoPackageResolver.findBestPackage(it) }
        if (activity == null || packageName == null) {
            callback(1)
            return
        }
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(packageName)
            .putExtra(Intent.EXTRA_TEXT, url)
        try {
            activity.startActivity(intent)
            callback(2)
        } catch (e: Exception) {
            callback(3)
        }
    }
}
