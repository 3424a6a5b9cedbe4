/*
 * Base for statistics events: subclasses build the parameters, and send reports them through
 * WebCacher under one fixed event id.
 */
package sg.bigo.webcache.stat

import sg.bigo.webcache.WebCacher

abstract class BaseStat {

    companion object {
        private const val eventId = "05304021"
    }

    abstract fun buildParams(): Map<String, String>

    open fun send() {
        WebCacher.instance.reportEvent(eventId, buildParams())
    }
}
