/*
 * Joins handler registration and raw message handling into one controller type.
 */
package sg.bigo.mobile.android.nimbus.jsbridge

interface BridgeController : NativeMethodRegistry, RequestHandler
