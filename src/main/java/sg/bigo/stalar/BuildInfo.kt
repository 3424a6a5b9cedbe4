package sg.bigo.stalar

// The build's type and number as LogUnit logs them.
// ProtocolConstants stands for the build config (TYPE_DEFAULT is the build type); it
// holds no CI build number, so the build id is the version code.
object BuildInfo {
    val buildType: Int?
        get() = ProtocolConstants.TYPE_DEFAULT

    val buildId: Int
        get() = appVersionCode
}
