/*
 * Exposes a fixed, ordered list of file extensions that count as static resources, including the
 * compound "js.html". getExtensions returns the same shared read-only list on every call.
 */
package sg.bigo.mobile.android.nimbus

object StaticResourceExtensions {
    fun getExtensions(): List<String> {
        return EXTENSIONS
    }

    private val EXTENSIONS = listOf(
        "js.html",
        "js",
        "ico",
        "css",
        "png",
        "jpg",
        "jpeg",
        "bmp",
        "ttf",
        "woff",
        "woff2",
        "otf",
        "eot",
        "xml",
        "swf",
        "txt",
        "text",
        "conf",
        "webp",
        "json"
    )
}
