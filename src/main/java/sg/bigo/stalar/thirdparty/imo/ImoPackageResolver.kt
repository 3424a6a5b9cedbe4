/*
 * Finds installed imo app variants, ranks them, and either picks one new enough for login or sends
 * a text share to the top-ranked one. getInstalledImoPackages probes each name in minVersionCodes
 * and sorts the hits by packageIndexes. findBestPackage then applies per-package minimum versions,
 * while shareText ignores those minimums and uses the first entry. shareText reports through its
 * callback: 1 when the share intent started, 2 for a null context or no handler, and 3 when no
 * variant is installed.
 */
package sg.bigo.stalar.thirdparty.imo

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import sg.bigo.stalar.NativeBaseActivity
import sg.bigo.stalar.util.SLog

object ImoPackageResolver {

    private val packageIndexes = mapOf(
        "com.imo.android.imoim" to 0,
        "com.imo.android.imoimbeta" to 1,
        "com.imo.android.imoimlite" to 2,
        "com.imo.android.imoimhd" to 3,
        "com.imo.android.imoimalpha" to 4
    )

    /**
     * Minimum versionCode for login. The lite build passes only if its versionCode equals
     * Int.MAX_VALUE, though shareText can still pick it.
     */
    private val minVersionCodes = linkedMapOf(
        "com.imo.android.imoim" to 2024,
        "com.imo.android.imoimbeta" to 2037,
        "com.imo.android.imoimalpha" to 2025,
        "com.imo.android.imoimhd" to 2380,
        "com.imo.android.imoimlite" to Int.MAX_VALUE,
    )

    private fun getInstalledImoPackages(context: Context): List<PackageInfo> {
        val list = ArrayList<PackageInfo>()
        for ((packageName, _) in minVersionCodes) {
            if (isInstalled(context, packageName)) {
                val info = context.packageManager.getPackageInfo(packageName, 0)
                list.add(info)
            }
        }
        if (list.size > 1) {
            list.sortWith(VersionComparator())
        }
        return list
    }

    fun findBestPackage(context: Context): String? {
        val imos = getInstalledImoPackages(context)
        if (imos.isEmpty()) {
            return null
        }
        // Walks in rank order, not by version. With imoim at 2000 and imoimbeta at 2040, imoim
        // fails 2024 and imoimbeta passes 2037, so imoimbeta is returned.
        imos.forEach { imo ->
            val vc = imo.versionCode
            val minVc = minVersionCodes[imo.packageName] ?: Int.MAX_VALUE
            if (vc >= minVc) {
                return imo.packageName
            }
        }
        return null
    }

    fun shareText(context: Context?, shareUrl: String, callback: ((Int) -> Unit)?) {
        if (context == null) {
            SLog.errorWithThrowable("ImoPackage", "context is null", null)
            callback?.invoke(2)
            return
        }
        val imos = getInstalledImoPackages(context)
        if (imos.isEmpty()) {
            callback?.invoke(3)
            return
        }
        if (imos.first().let {
                SLog.logRaw("ImoPackage", "imo [version] = ${it.versionCode}, [package] = ${it.packageName}")
                sendShareIntent(context, shareUrl, it.packageName)
            }) {
            callback?.invoke(1)
        } else {
            callback?.invoke(2)
        }
    }

    private fun sendShareIntent(context: Context, shareUrl: String, packageName: String): Boolean {
        SLog.errorWithThrowable("ImoPackage", "share to imo $packageName with $shareUrl", null)
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra("share_from", "stalar")
        intent.putExtra(Intent.EXTRA_TEXT, shareUrl)
        intent.setPackage(packageName)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        // Starts nothing and returns false when no activity in the target package accepts the
        // share.
        return if (intent.resolveActivityInfo(context.packageManager, 0) != null) {
            if (context is NativeBaseActivity) {
                context.startActivityForResult(intent, 0)
            } else {
                context.startActivity(intent)
            }
            true
        } else {
            false
        }
    }

    private fun isInstalled(context: Context, packageName: String): Boolean {
        return try {
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: Throwable) {
            SLog.assertLog("ImoPackage", "imo install error! $e")
            false
        }
    }

    private class VersionComparator() : Comparator<PackageInfo> {
        override fun compare(o1: PackageInfo, o2: PackageInfo): Int {
            // Every name from minVersionCodes has an index here, so the sort follows the fixed
            // rank 0 to 4 and never compares versions.
            val index1 = packageIndexes[o1.packageName]
            val index2 = packageIndexes[o2.packageName]
            return compareValues(index1, index2)
        }
    }
}
