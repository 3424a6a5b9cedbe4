/*
 * Declares a singleton object with no members of its own.
 */
package sg.bigo.arch.mvvm

object SharedInstance
