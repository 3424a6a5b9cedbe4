/*
 * An Exception subclass that carries only a message and no other state.
 */
package sg.bigo.sdk.stat.exception

class UrlEmptyException(message: String) : Exception(message)
