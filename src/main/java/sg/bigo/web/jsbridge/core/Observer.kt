/*
 * Observer-style aliases for NativeObservable: detach hides it, attach shows it, and observers are
 * added or removed by callback ID.
 */
package sg.bigo.web.jsbridge.core

import org.json.JSONObject

fun NativeObservable.onDetached() = this.markHidden()

fun NativeObservable.onAttached() = this.markVisible()

fun NativeObservable.addObserver(param: JSONObject, callbackID: String, callback: JsResponder) = this.addCallback(param, callbackID, callback)

fun NativeObservable.removeObserver( callbackID: String) = this.removeCallback(callbackID)
