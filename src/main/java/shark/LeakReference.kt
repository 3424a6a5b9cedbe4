/*
 * Holds a serializable reference kind and name and converts them into a LeakTraceReference that
 * starts from a given object.
 */
package shark

import java.io.Serializable

class LeakReference : Serializable {
    private var type: LeakTraceElement.Type? = null
    private var name: String? = null

    fun fromV20(originObject: LeakTraceObject): LeakTraceReference {
        // Both fields must be set before this call, since !! throws otherwise; each of the four
        // element types maps to the ReferenceType of the same name.
        val internalType: LeakTraceReference.ReferenceType = when (type!!) {
            LeakTraceElement.Type.INSTANCE_FIELD -> LeakTraceReference.ReferenceType.INSTANCE_FIELD
            LeakTraceElement.Type.STATIC_FIELD -> LeakTraceReference.ReferenceType.STATIC_FIELD
            LeakTraceElement.Type.LOCAL -> LeakTraceReference.ReferenceType.LOCAL
            LeakTraceElement.Type.ARRAY_ENTRY -> LeakTraceReference.ReferenceType.ARRAY_ENTRY
        }
        val internalName = name!!
        return LeakTraceReference(originObject, internalType, internalName)
    }

    companion object {
        /**
         * A fixed serialVersionUID keeps previously serialized instances readable.
         */
        private const val serialVersionUID = 2028550902155599651L
    }
}
