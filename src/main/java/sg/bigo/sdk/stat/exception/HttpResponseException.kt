/*
 * An Exception subclass that carries only a message and no other state.
 */
package sg.bigo.sdk.stat.exception

class HttpResponseException(message: String) : Exception(message)
