package sg.bigo.stalar

object StartupModes {
    @JvmStatic
    fun isStableBuild(): Boolean {
        // A null TYPE_DEFAULT counts as neither mode.
        return ProtocolConstants.TYPE_DEFAULT?.let {
            it == 1 || it == 4
        } ?: false
    }

    @JvmStatic
    fun isInnerBuild(): Boolean {
        return ProtocolConstants.TYPE_DEFAULT == 3
    }

    @JvmStatic
    fun isAlphaBuild(): Boolean {
        return ProtocolConstants.TYPE_DEFAULT == 2
    }

    @JvmStatic
    fun isDebugBuild(): Boolean {
        // Always false, whatever the protocol constants hold.
        return false
    }

    // For NimbusSDKInitManager (WebCacher.isEnabled): the web cache is on unless this is a debug
    // build.
    @JvmStatic
    fun isWebCacheEnabled(): Boolean = !isDebugBuild()
}
