package sg.bigo.fast_image_v2

import io.flutter.embedding.engine.plugins.FlutterPlugin

/**
 * 解析 flutter_asset
 */
class FlutterAssetUrlResolver(private val assets: FlutterPlugin.FlutterAssets) :
        UrlResolver {

    override fun resolve(flutterUrl: String): String {
        return if (flutterUrl.startsWith("asset://")){
            "asset://${assets.getAssetFilePathByName(flutterUrl.removePrefix("asset://"))}"
        } else flutterUrl
    }
}
