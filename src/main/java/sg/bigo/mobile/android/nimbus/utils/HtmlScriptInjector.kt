/*
 * Rewrites HTML pages so that a script snippet sits at the start of their head element. The
 * snippet is loaded once and kept in cachedScript, first from external storage when fromExternal
 * is set and otherwise from the app assets. After that it is reused and the arguments no longer
 * change it. Any failure returns the input untouched.
 */
package sg.bigo.mobile.android.nimbus.utils

import android.os.Environment
import java.io.File
import org.jsoup.Jsoup
import sg.bigo.common.AppContext

// Script content is read once and reused for every later injection.
private var cachedScript: String? = null

fun injectScript(htmlContent: String, script: String, fromExternal: Boolean = false): String {
  return try {
    // The check is case-insensitive and has no trimming, so input that starts with whitespace or
    // with "<html>" comes back unchanged.
    if (!htmlContent.startsWith("<!DOCTYPE HTML>", ignoreCase = true)) {
      return htmlContent
    }

    val scriptContent = cachedScript ?: run {
      val cache =if (fromExternal) readScriptFile(script) else null

      // A missing or empty external file falls back to the bundled asset with the same name.
      val realCache = if (cache == null || cache.isEmpty()) {
         AppContext.getContext().assets.open(script).bufferedReader().use { it.readText() }
      } else {
        cache
      }

      cachedScript = realCache
      realCache
    }

    Jsoup.parse(htmlContent).apply {
      // With pretty printing off, the serialized page keeps its original whitespace and is not
      // re-indented.
      outputSettings().prettyPrint(false)
    }.run {
      val head = select("head");
      if (head.size > 0) {
        // The content is parsed as HTML markup, so it must carry its own script tags. Only the
        // first head element gets it.
        head[0].prepend(scriptContent)
      }
      this
    }.toString()
  } catch (e: Throwable) {
    if (!AppContext.isEnabled()) {
      e.printStackTrace()
    }
    htmlContent
  }
}

// Reads the script from external storage; null when it is not available.
private fun readScriptFile(path: String): String?  {
  try {
    if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
      return null
    }
    
    // The path is resolved from the root of external storage, not from the app's own directory.
    val file = File(Environment.getExternalStorageDirectory(), path)
    if (!file.exists()) {
      return null
    }

    return file.inputStream().bufferedReader().use { it.readText() }
  } catch (e: Throwable) {
    if (!AppContext.isEnabled()) {
      e.printStackTrace()
    }
    return null
  }
}
