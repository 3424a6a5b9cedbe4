/*
 * Mutable record that HttpInterceptor fills in debug mode and posts for printing.
 */
package sg.bigo.stalar.http.interceptor

internal class HttpLog {
    var startTime: Long = 0L
    var request: RequestSnapshot? = null
    var response: ResponseSnapshot? = null
    var endTime: Long = 0L
}
