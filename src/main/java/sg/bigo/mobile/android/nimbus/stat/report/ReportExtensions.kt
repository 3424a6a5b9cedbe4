/*
 * Attaches a ResourceReport to a resource request as a tag keyed by its class, reads it back, and
 * sends it only once it has been marked intercepted.
 */
package sg.bigo.mobile.android.nimbus.stat.report

import sg.bigo.mobile.android.nimbus.core.ResourceRequest
import sg.bigo.mobile.android.nimbus.core.ResourceRequest.ResourceRequestBuilder

internal fun ResourceRequest.getReport(): ResourceReport? {
    return this.tag(ResourceReport::class.java)
}

internal fun ResourceRequestBuilder.putReport(stat: ResourceReport): ResourceRequestBuilder {
    this.setTag(ResourceReport::class.java, stat)
    return this
}

internal fun ResourceReport.tryReport() {
    if (isIntercepted) {
        sendReport(this)
    }
}
