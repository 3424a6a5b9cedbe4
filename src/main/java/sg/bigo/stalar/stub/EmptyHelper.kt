/*
 * Offers empty lifecycle hooks and a placeholder getter that returns an empty string.
 */
package sg.bigo.stalar.stub

object EmptyHelper {

    fun onCreate() {

    }

    fun onDestroy() {

    }

    fun getPlaceholder(): String {
        return ""
    }
}
