package sg.bigo.fast_image_v2

/**
 * UrlResolver 处理特定的 URL ,例如 Flutter 侧传来的 URL
 */
interface UrlResolver {

    /**
     * 解析特定的 URL ,例如 flutter_asset
     *
     * @param url 传入特殊 URL
     */
    fun resolve(url: String): String

}
