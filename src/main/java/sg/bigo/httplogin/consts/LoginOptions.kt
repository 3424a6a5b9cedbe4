package sg.bigo.httplogin.consts

/**
 * 登录选项, 按位组合成登录标志
 *
 * @param flagBit0 第0位
 * @param flagBit3 第3位
 * @param flagBit4 第4位
 * @param flagBit6 第6位
 * @param flagBit7 第7位
 * @param flagBit8 第8位
 * @param flagBit9 第9位
 */
@Suppress("unused")
class LoginOptions(private val flagBit0: Boolean = true,
                   private val flagBit3: Boolean = false,
                   private val flagBit4: Boolean = false,
                   private val flagBit6: Boolean = false,
                   private val flagBit7: Boolean = false,
                   private val flagBit8: Boolean = false,
                   private val flagBit9: Boolean = false
) {
    /**
     * Bit 0 is on by default, and bits 1, 2 and 5 are never set. For example, defaults plus
     * flagBit4 and flagBit9 give 1 + 16 + 512 = 529.
     */
    fun toBitmask(): Int {
        var value = if (flagBit0) 1 else 0
        if (flagBit3) value = value or (0x01 shl 3)
        if (flagBit4) value = value or (0x01 shl 4)
        if (flagBit6) value = value or (0x01 shl 6)
        if (flagBit7) value = value or (0x01 shl 7)
        if (flagBit8) value = value or (0x01 shl 8)
        if (flagBit9) value = value or (0x01 shl 9)
        return value
    }
}
