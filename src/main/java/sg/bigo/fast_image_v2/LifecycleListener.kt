package sg.bigo.fast_image_v2

/**
 * Each callback names the affected texture by its TextureKey.
 */
interface LifecycleListener {
    fun onRelease(key: TextureKey)
    fun onAttach(key: TextureKey)
    fun onDetach(key: TextureKey)
}
