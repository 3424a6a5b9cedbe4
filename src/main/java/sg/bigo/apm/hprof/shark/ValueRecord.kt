package sg.bigo.apm.hprof.shark

import shark.ValueHolder

/**
 * Holds a field value together with its declaring class id and its name string id.
 */
class ValueRecord(val classId: Long, val nameStringId: Long, val value: ValueHolder)
