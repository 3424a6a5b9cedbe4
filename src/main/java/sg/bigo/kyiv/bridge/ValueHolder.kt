package sg.bigo.kyiv.bridge

/**
 * A channel value: fromMap reads it from the call's arguments, getValue gives it back as the
 * plain map or value sent over the channel.
 */
interface ValueHolder {
    fun getValue(): Any

    fun fromMap(map: Any?) {}
}
