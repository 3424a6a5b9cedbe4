package sg.bigo.web.base

/**
 * Holds the app's ConfigProvider for the web engine. Only setProvider is called in the tree;
 * nothing reads the provider back yet.
 */
object WebEngineConfiger {
    @Volatile
    private var provider: ConfigProvider? = null

    fun setProvider(provider: ConfigProvider) {
        this.provider = provider
    }
}
