/*
 * Marker type: a cookie record is a PageInfo that adds no members of its own.
 */
package sg.bigo.mobile.android.nimbus.core

interface CookieRecord : PageInfo
