package sg.bigo.apm.hprof.shark

import kotlin.text.w_2
import shark.PrimitiveType
import shark.f
import shark.s

/**
 * Reads an individual field value for the heap record.
 * 单个字段值
 */
class FieldValueReader(private val record: f.y.x_2.x_3, private val idSize: Int) {


    companion object {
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

    /**
     * This is the byte offset into the record data. Each read advances it by the value's width, so
     * readValue must be called once per field in layout order.
     */
    private var position: Int = 0

    private fun readInt(): Int {
        return record.y().readInt(position).also {
            position += 4
        }
    }

    private fun readLong(): Long {
        return record.y().readLong(position).also {
            position += 8
        }
    }

    private fun readShort(): Short {
        return record.y().readShort(position).also {
            position += 2
        }
    }

    /**
     * The width follows idSize. 1- and 2-byte ids are sign-extended by toLong, e.g. idSize 2 with
     * bytes 0xFF 0xFF gives -1.
     */
    private fun readId(): Long {
        return when (idSize) {
            1 -> readByte().toLong()
            2 -> readShort().toLong()
            4 -> readInt().toLong()
            8 -> readLong()
            else -> throw IllegalArgumentException("ID Length must be 1, 2, 4, or 8")
        }
    }

    private fun readFloat(): Float {
        // The 4 bytes are reinterpreted as IEEE 754 bits, e.g. 0x3F800000 reads as 1.0f.
        return java.lang.Float.intBitsToFloat(readInt())
    }

    private fun readDouble(): Double {
        return java.lang.Double.longBitsToDouble(readLong())
    }

    private fun readChar(): Char {
        // Two bytes are decoded and the first char is taken. position always advances by 2.
        return String(record.y(), position, 2, w_2.y)[0].also {
            position += 2
        }
    }

    private fun readByte(): Byte {
        return record.y()[position].also {
            position++
        }
    }

    /**
     * An unknown type code throws before any byte is consumed.
     */
    fun readValue(field: f.y.x_2.z.z_2): s {
        val type = field.y()
        return when {
            type == OBJECT_TYPE -> s.c_2(readId())
            type == BOOLEAN_TYPE -> s.z(readBoolean())
            type == CHAR_TYPE -> s.x_2(readChar())
            type == FLOAT_TYPE -> s.u_2(readFloat())
            type == DOUBLE_TYPE -> s.v_2(readDouble())
            type == BYTE_TYPE -> s.y(readByte())
            type == SHORT_TYPE -> s.d(readShort())
            type == INT_TYPE -> s.a_2(readInt())
            type == LONG_TYPE -> s.b_2(readLong())
            else -> throw IllegalStateException("Unknown type ${field.y()}")
        }
    }

    private fun readBoolean(): Boolean {
        // Any non-zero byte reads as true.
        return (record.y()[position] != 0.toByte()).also {
            position++
        }
    }
}
