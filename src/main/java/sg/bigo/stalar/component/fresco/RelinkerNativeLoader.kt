package sg.bigo.stalar.component.fresco

import android.content.Context
import sg.bigo.common.AppContext

object RelinkerNativeLoader : com.facebook.nativeload.z() {
    override fun y(context: Context?) = Unit

    override fun z(libName: String?) {
        try {
            com.getkeepsafe.relinker.y.z(AppContext.getContext(), libName)
        } catch (t: Throwable) {
            throw UnsatisfiedLinkError(t.message)
        }
    }
}
