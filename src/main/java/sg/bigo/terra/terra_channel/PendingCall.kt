package sg.bigo.terra.terra_channel

/**
 * The type of callback decides which send method replays this call.
 */
class PendingCall constructor(val method: String, val arguments: Any? = null, val callback: Any? = null)
