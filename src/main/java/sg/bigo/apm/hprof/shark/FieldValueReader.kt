/*
 * Decodes the packed field values of one hprof instance record in sequence. One position cursor is
 * shared by all readers, and each read advances it by the width of its type. readValue must
 * therefore be called once per field, in the same order the fields are stored, because a missed or
 * reordered call shifts every later value.
 */
package sg.bigo.apm.hprof.shark

import shark.PrimitiveType
import shark.HprofRecord.HeapDumpRecord.ObjectRecord.ClassDumpRecord.FieldRecord
import shark.HprofRecord.HeapDumpRecord.ObjectRecord.InstanceDumpRecord
import shark.ValueHolder

/**
 * Reads an individual field value for the heap record.
 * 单个字段值
 */
class FieldValueReader(private val record: InstanceDumpRecord, private val idSize: Int) {


    companion object {
        /**
         * Type code 2 is the hprof basic type for object references.
         */
        private const val OBJECT_TYPE = 2
        private val BOOLEAN_TYPE = PrimitiveType.BOOLEAN.hprofType
        private val CHAR_TYPE = PrimitiveType.CHAR.hprofType
        private val FLOAT_TYPE = PrimitiveType.FLOAT.hprofType
        private val DOUBLE_TYPE = PrimitiveType.DOUBLE.hprofType
        private val BYTE_TYPE = PrimitiveType.BYTE.hprofType
        private val SHORT_TYPE = PrimitiveType.SHORT.hprofType
        private val INT_TYPE = PrimitiveType.INT.hprofType
        private val LONG_TYPE = PrimitiveType.LONG.hprofType
    }

    private var position: Int = 0

    private fun readInt(): Int {
        return record.fieldValues.readInt(position).also {
            position += 4
        }
    }

    private fun readLong(): Long {
        return record.fieldValues.readLong(position).also {
            position += 8
        }
    }

    private fun readShort(): Short {
        return record.fieldValues.readShort(position).also {
            position += 2
        }
    }

    private fun readId(): Long {
        // The reference width comes from the dump header's identifier size, and any other size
        // throws.
        return when (idSize) {
            1 -> readByte().toLong()
            2 -> readShort().toLong()
            4 -> readInt().toLong()
            8 -> readLong()
            else -> throw IllegalArgumentException("ID Length must be 1, 2, 4, or 8")
        }
    }

    private fun readFloat(): Float {
        return java.lang.Float.intBitsToFloat(readInt())
    }

    private fun readDouble(): Double {
        return java.lang.Double.longBitsToDouble(readLong())
    }

    private fun readChar(): Char {
        // A char is stored as two UTF-16 big-endian bytes, decoded into a single character.
        return String(record.fieldValues, position, 2, Charsets.UTF_16BE)[0].also {
            position += 2
        }
    }

    private fun readByte(): Byte {
        return record.fieldValues[position].also {
            position++
        }
    }

    fun readValue(field: FieldRecord): ValueHolder {
        val type = field.type
        // Each branch consumes exactly the bytes of its type, for example 4 for an int and 8 for a
        // double; an unknown type code throws, leaving the cursor unchanged.
        return when {
            type == OBJECT_TYPE -> ValueHolder.ReferenceHolder(readId())
            type == BOOLEAN_TYPE -> ValueHolder.BooleanHolder(readBoolean())
            type == CHAR_TYPE -> ValueHolder.CharHolder(readChar())
            type == FLOAT_TYPE -> ValueHolder.FloatHolder(readFloat())
            type == DOUBLE_TYPE -> ValueHolder.DoubleHolder(readDouble())
            type == BYTE_TYPE -> ValueHolder.ByteHolder(readByte())
            type == SHORT_TYPE -> ValueHolder.ShortHolder(readShort())
            type == INT_TYPE -> ValueHolder.IntHolder(readInt())
            type == LONG_TYPE -> ValueHolder.LongHolder(readLong())
            else -> throw IllegalStateException("Unknown type ${field.type}")
        }
    }

    private fun readBoolean(): Boolean {
        // Any non-zero byte reads as true.
        return (record.fieldValues[position] != 0.toByte()).also {
            position++
        }
    }
}
