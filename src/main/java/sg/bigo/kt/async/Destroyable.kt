/*
 * Lets any object report its destruction, so isAlive treats it as dead.
 */
package sg.bigo.kt.async

interface Destroyable {
    fun isDestroyed(): Boolean
}
