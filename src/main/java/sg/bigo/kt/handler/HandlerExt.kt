package sg.bigo.kt.handler

import android.os.Build
import android.os.Handler
import android.os.Looper

/**
 * A Handler on this looper; an async one skips sync barriers.
 */
fun Looper.asHandler(async: Boolean): Handler =
    if (async && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) Handler.createAsync(this) else Handler(this)
