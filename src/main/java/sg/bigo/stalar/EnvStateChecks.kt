/*
 * Turns ProtocolConstants.TYPE_ZERO into boolean checks: 0 means release, 4 means gray, and 1, 2,
 * 3, 5 and 6 each have their own numbered check. Each check compares against a different constant,
 * so for any one value at most one check is true; any other value makes all of them false.
 */
package sg.bigo.stalar

object EnvStateChecks {
    @JvmStatic
    fun isState1(): Boolean {
        return ProtocolConstants.TYPE_ZERO == 1
    }

    @JvmStatic
    fun isState6(): Boolean {
        return ProtocolConstants.TYPE_ZERO == 6
    }

    @JvmStatic
    fun isState5(): Boolean {
        return ProtocolConstants.TYPE_ZERO == 5
    }

    @JvmStatic
    fun isReleaseEnv(): Boolean {
        return ProtocolConstants.TYPE_ZERO == 0
    }

    @JvmStatic
    fun isGrayEnv(): Boolean {
        return ProtocolConstants.TYPE_ZERO == 4
    }

    @JvmStatic
    fun isState2(): Boolean {
        return ProtocolConstants.TYPE_ZERO == 2
    }

    @JvmStatic
    fun isState3(): Boolean {
        return ProtocolConstants.TYPE_ZERO == 3
    }
}
