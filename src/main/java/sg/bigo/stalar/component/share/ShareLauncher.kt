package sg.bigo.stalar.component.share

import androidx.fragment.app.FragmentActivity
import sg.bigo.stalar.NativeBaseActivity

object ShareLauncher {
    @JvmStatic
    fun show(activity: FragmentActivity, shareContent: String) {
        // NativeBaseActivity hosts a Flutter share dialog and gets the content under
        // "shareContent". Any other activity falls back to the native ShareDialog.
        if (activity is NativeBaseActivity) {
            activity.showDialog("flutter://dialog/share", hashMapOf("shareContent" to shareContent))
        } else {
            ShareDialog.show(activity, shareContent)
        }
    }
}
