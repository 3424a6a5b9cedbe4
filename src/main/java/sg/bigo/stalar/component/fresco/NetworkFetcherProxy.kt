/*
 * Network fetcher that the pipeline config installs. It reports a start event for each fetch and
 * then hands the fetch to the local OkHttpNetworkFetcher subclass, which times the response.
 * Because the fetch state is the OkHttp fetch state, it passes straight to the delegate unchanged.
 */
package sg.bigo.stalar.component.fresco

import android.os.SystemClock
import com.facebook.imagepipeline.backends.okhttp3.OkHttpNetworkFetcher.OkHttpNetworkFetchState
import com.facebook.imagepipeline.image.EncodedImage
import com.facebook.imagepipeline.producers.BaseNetworkFetcher
import com.facebook.imagepipeline.producers.Consumer
import com.facebook.imagepipeline.producers.NetworkFetcher
import com.facebook.imagepipeline.producers.ProducerContext
import sg.bigo.stalar.http.frescoHttpClient

class NetworkFetcherProxy : BaseNetworkFetcher<OkHttpNetworkFetchState>() {

    /**
     * The delegate and its client are created on the first fetch and then shared by every later
     * fetch.
     */
    private val mOkHttpNetworkFetcher by lazy {
        OkHttpNetworkFetcher(frescoHttpClient)
    }

    override fun createFetchState(consumer: Consumer<EncodedImage>, context: ProducerContext)
            = OkHttpNetworkFetchState(consumer, context)

    override fun fetch(fetchState: OkHttpNetworkFetchState, callback: NetworkFetcher.Callback) {
        FrescoStats.reportStart()
        mOkHttpNetworkFetcher.fetch(fetchState, callback)
    }

    override fun onFetchCompletion(fetchState: OkHttpNetworkFetchState, value: Int) {
        // Records the completion time on the fetch state; the value argument is not read here.
        fetchState.fetchCompleteTime = SystemClock.elapsedRealtime()
    }
}
