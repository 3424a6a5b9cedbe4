/*
 * Holds five URI codes. The private constructor means every instance comes from create, which runs
 * each raw value through encode.
 */
package sg.bigo.sdk.stat.config

class BaseUri private constructor(
    val install: Int,
    val register: Int,
    val login: Int,
    val dau: Int,
    val common: Int
) {

    companion object Factory {

        fun create(install: Int, register: Int, login: Int, dau: Int, common: Int): BaseUri {
            return BaseUri(
                encode(install),
                encode(register),
                encode(login),
                encode(dau),
                encode(common)
            )
        }

        private fun encode(value: Int): Int {
            // The infix calls evaluate left to right, as (value shl 8) or 1, so 5 becomes 1281.
            return value shl 8 or 1
        }

    }

    override fun toString(): String {
        return "BaseUri(install=$install, register=$register, login=$login, dau=$dau, common=$common)"
    }
}
