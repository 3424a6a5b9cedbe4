package sg.bigo.stalar

object StartupModes {
    @JvmStatic
    fun isModeOneOrFour(): Boolean {
        // A null TYPE_DEFAULT counts as neither mode.
        return ProtocolConstants.TYPE_DEFAULT?.let {
            it == 1 || it == 4
        } ?: false
    }

    @JvmStatic
    fun isModeThree(): Boolean {
        return ProtocolConstants.TYPE_DEFAULT == 3
    }

    @JvmStatic
    fun isModeTwo(): Boolean {
        return ProtocolConstants.TYPE_DEFAULT == 2
    }

    @JvmStatic
    fun isModeDisabled(): Boolean {
        // Always false, whatever the protocol constants hold.
        return false
    }

    // Added for NimbusSDKInitManager (WebCacher.isEnabled): the web cache is on unless the app's
    // modes are switched off.
    @JvmStatic
    fun isWebCacheEnabled(): Boolean = !isModeDisabled()
}
