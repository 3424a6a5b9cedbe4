package sg.bigo.apm.hprof.shark

import shark.ValueHolder

/**
 * Holds a value together with the key and byte offset it belongs to.
 */
class ValueRecord(val key: Long, val offset: Long, val value: ValueHolder)
