/*
 * Invokes a string-producing function, so that nullable providers can be called as
 * provider?.resolve().
 */
package sg.bigo.mobile.android.nimbus.stat

fun (() -> String).resolve(): String {
    return this()
}
