package sg.bigo.stalar.component.fresco

import android.os.SystemClock
import com.facebook.imagepipeline.producers.e
import com.facebook.imagepipeline.producers.e0
import com.facebook.imagepipeline.producers.j0
import sg.bigo.stalar.http.frescoClient

class NetworkFetcherProxy : com.facebook.imagepipeline.producers.x_2<com.facebook.imagepipeline.backends.okhttp3.z.x_2>() {

    private val mOkHttpNetworkFetcher by lazy {
        OkHttpNetworkFetcher(frescoClient)
    }

    override fun z(consumer: e<com.facebook.imagepipeline.u.v_2>?, context: j0?)
            = com.facebook.imagepipeline.backends.okhttp3.z.x_2(consumer, context)

    override fun z(fetchState: com.facebook.imagepipeline.backends.okhttp3.z.x_2, callback: e0.z) {
        FrescoStats.reportStart()
        mOkHttpNetworkFetcher.z(fetchState, callback)
    }

    override fun z(fetchState: com.facebook.imagepipeline.backends.okhttp3.z.x_2, value: Int) {
        fetchState.b = SystemClock.elapsedRealtime()
    }
}
