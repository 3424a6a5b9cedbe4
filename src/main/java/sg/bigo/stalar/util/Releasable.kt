/*
 * Declares one release() method for implementers to provide.
 */
package sg.bigo.stalar.util

interface Releasable {
    fun release()
}
