/*
 * Lets a component register an OnActivityResultListener for activity results.
 */
package sg.bigo.stalar

interface ActivityResultRegistrar {
    fun addActivityResultListener(listener: OnActivityResultListener)
}
