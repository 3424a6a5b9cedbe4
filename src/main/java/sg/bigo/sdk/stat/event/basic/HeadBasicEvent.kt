/*
 * Encode-only event that writes all FullBasicEvent fields and then appends mcc as a 4-byte int,
 * sdkversion as one byte and rom as a short string. fillNecessaryFields sets these three from
 * NetworkUtil and Build after the parent's fields are filled.
 */
package sg.bigo.sdk.stat.event.basic

import android.content.Context
import android.os.Build

import java.nio.ByteBuffer

import sg.bigo.sdk.stat.config.Config
import sg.bigo.sdk.stat.util.NetworkUtil
import sg.bigo.svcapi.proto.ProtoHelper

abstract class HeadBasicEvent : FullBasicEvent() {
    var mcc: Int = 0
    var rom: String? = null
    var sdkversion: Byte = 0

    override fun fillNecessaryFields(context: Context, config: Config) {
        super.fillNecessaryFields(context, config)
        mcc = NetworkUtil.getMcc(context)
        // SDK_INT is narrowed with toByte, so only values up to 127 keep their number.
        sdkversion = Build.VERSION.SDK_INT.toByte()
        rom = Build.VERSION.RELEASE
    }

    override fun marshall(buffer: ByteBuffer?): ByteBuffer {
        val buf = super.marshall(buffer)
        buf.putInt(mcc)
        buf.put(sdkversion)
        ProtoHelper.marshallShortString(buf, rom)
        return buf
    }

    override fun unmarshall(buffer: ByteBuffer?) {
        // Decoding is refused, so these events can be sent but not parsed back through this type.
        throw UnsupportedOperationException("HeadBasicEvent do not support unmarshall.")
    }

    override fun size(): Int {
        // 4 bytes for mcc and 1 for sdkversion, matching the putInt and put calls in marshall.
        return super.size() + 4 + 1 + ProtoHelper.sizeOfShortString(rom)
    }
}
