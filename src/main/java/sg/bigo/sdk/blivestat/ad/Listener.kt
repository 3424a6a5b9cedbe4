/*
 * Declares an empty interface with no members, usable only as a type.
 */
package sg.bigo.sdk.blivestat.ad

interface Listener
