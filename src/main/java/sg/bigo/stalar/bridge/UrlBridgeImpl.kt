/*
 * Opens links handed over by the host. A plain URL scheme opens only if some activity can handle
 * it, and a store link is aimed at an installed store app when one is found. An intent URI is
 * opened only after its targeting and URI-permission flags are stripped. All three start the
 * activity from the current top activity and report -1 with the exception message on any failure;
 * openSupportUrlScheme also uses -2 when nothing resolves.
 */
package sg.bigo.stalar.bridge

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.text.TextUtils
import androidx.core.content.ContextCompat
import sg.bigo.common.AppContext
import sg.bigo.stalar.bridge2.DefaultRes
import sg.bigo.stalar.bridge2.HostCallback
import sg.bigo.stalar.bridge2.OpenIntentReq
import sg.bigo.stalar.bridge2.WebViewBridge

class UrlBridgeImpl : WebViewBridge() {
    override fun openSupportUrlScheme(
        request: OpenIntentReq,
        callback: HostCallback<DefaultRes>
    ) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(request.url))
            val resolves = AppContext.getPackageManager().resolveActivity(intent, 0)
            // A null from resolveActivity means no installed activity handles the URL, which is
            // reported as code -2 before any start is tried.
            if (resolves == null) {
                callback.onError("resolves is null", -2)
                return;
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ContextCompat.startActivity(AppContext.getTopActivity()!!, intent, null)
            callback.success(DefaultRes(0L, ""))
        } catch (e: Exception) {
            callback.onError(e.message, -1)
        }
    }

    override fun openMarket(request: OpenIntentReq, callback: HostCallback<DefaultRes>) {
        try {
            // market
            var intent = resolveMarketIntent(AppContext.getTopActivity()!!, request.url)
            // Without a usable store intent, the raw URL is opened as a plain ACTION_VIEW and the
            // system chooses the handler.
            if (intent == null) {
                intent = Intent(Intent.ACTION_VIEW, Uri.parse(request.url))
            }
            ContextCompat.startActivity(AppContext.getTopActivity()!!, intent, null)
            callback.success(DefaultRes(0L, ""))
        } catch (e: Exception) {
            callback.onError(e.message, -1)
        }
    }

    override fun openIntent(request: OpenIntentReq, callback: HostCallback<DefaultRes>) {
        try {
            val intent = Intent.parseUri(request.url, Intent.URI_INTENT_SCHEME)
            // Adding CATEGORY_BROWSABLE and clearing component and selector means only activities
            // that accept browsable links can receive the parsed intent, whatever target the URI
            // named.
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            intent.component = null
            intent.selector = null
            // The mask clears the four URI grant flags, so the started activity gets no read,
            // write, persistable or prefix URI permission from this intent.
            intent.flags = intent.flags and (Intent.FLAG_GRANT_READ_URI_PERMISSION
                    or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    or Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                    or Intent.FLAG_GRANT_PREFIX_URI_PERMISSION).inv()
            ContextCompat.startActivity(AppContext.getTopActivity()!!, intent, null)
            callback.success(DefaultRes(0L, ""))
        } catch (e: Exception) {
            callback.onError(e.message, -1)
        }
    }

    /**
     * 处理跳转到应用市场
     * step 1. 尝试找到有效的intent
     * step 2. 若反弹gmsupdate弹窗则忽略
     */
    private fun resolveMarketIntent(context: Context, loveChannelUrl: String?): Intent? {
        val uri = Uri.parse(loveChannelUrl)
        val marketIntent = Intent(Intent.ACTION_VIEW)
        marketIntent.data = uri
        var resolves: MutableList<ResolveInfo>? = null
        try {
            resolves = context.packageManager.queryIntentActivities(marketIntent, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // size starts as the number of resolved activities and drops only for skipped
        // GmsCoreUpdateActivity entries. It reaches 0 only when every result was one of those.
        var size: Int = if (resolves != null) {
            resolves.size
        } else {
            0
        }
        if (!resolves.isNullOrEmpty()) {
            resolves!!
            for (activityInfo in resolves) {
                if (activityInfo?.activityInfo != null && !TextUtils.isEmpty(activityInfo.activityInfo.packageName)
                    && !TextUtils.isEmpty(activityInfo.activityInfo.name)
                ) {
                    // When several store activities match, each one overwrites the component, so
                    // the last one in query order wins.
                    if ("com.android.vending" == activityInfo.activityInfo.packageName ||
                        "com.google.market" == activityInfo.activityInfo.packageName
                    ) {
                        // 过滤掉 GmsCoreUpdateActivity
                        val className = activityInfo.activityInfo.name
                        if (className.contains("GmsCoreUpdateActivity")) {
                            size--
                            continue
                        }
                        marketIntent.component = ComponentName(
                            activityInfo.activityInfo.packageName, activityInfo.activityInfo.name
                        )
                    }
                }
            }
        } else {
            return null
        }
        // With size above 0, the intent is returned even if no store activity matched; in that
        // case it has flags but no component. For example, two results, one of them a
        // GmsCoreUpdateActivity, leave size at 1 and return the intent.
        return if (size == 0) {
            null
        } else {
            marketIntent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED or Intent.FLAG_ACTIVITY_CLEAR_TOP
            )
            marketIntent
        }
    }
}
