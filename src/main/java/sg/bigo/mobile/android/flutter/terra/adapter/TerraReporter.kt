/*
 * Module contract for analytics: entering and exiting pages, deferred or immediate events with
 * string params, register and login events by type, and shared extra info.
 */
package sg.bigo.mobile.android.flutter.terra.adapter

import sg.bigo.mobile.android.flutter.terra.Module

interface TerraReporter : Module {
    fun enterPage(pageName: String)
    fun reportEventDefer(eventId: String, params: Map<String, String>)
    fun reportEventImmediately(eventId: String, params: Map<String, String>)
    fun reportRegisterEvent(loginType: String)
    fun reportLoginEvent(loginType: String)
    fun setGeneralEventExtraInfo(extra: Map<String, String>, append: Boolean)
    fun exitPage()
}
