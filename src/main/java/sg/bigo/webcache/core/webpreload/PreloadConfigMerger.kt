/*
 * Merges a freshly downloaded WebPreloadInfo with the locally stored one, matching each resource
 * by its url concatenated with its md5. Resources found only in the new list are marked UPDATE.
 * Resources found only in the old list are marked DELETE. Resources in both keep the old object
 * and its status. The resource objects and newInfo are changed in place, and newInfo is returned
 * with the merged list.
 */
package sg.bigo.webcache.core.webpreload

import sg.bigo.webcache.core.webpreload.models.WebPreloadInfo

class PreloadConfigMerger {

    companion object {
        fun merge(oldInfo: WebPreloadInfo?, newInfo: WebPreloadInfo): WebPreloadInfo {
            // A null oldInfo gives an empty list, so every new resource ends up marked UPDATE.
            val allOldResources = oldInfo?.resources ?: arrayListOf()
            val allLatestResources = newInfo.resources
            val mergeResources = arrayListOf<WebPreloadInfo.WebResInfo>()

            //下载下来最新的资源列表和本地原来的配置文件进行对比时
            //没有变化的资源将继续保留
            //1.最新的资源列表中新增的资源，标记为UPDATE
            //2.最新的资源列表中没有的旧资源，则标记为DELETE
            //否则，资源保持原状态

            val oldResList = allOldResources.map { it.url + it.md5 }
            val latestResList = allLatestResources.map { it.url + it.md5 }

            val sameResources = oldResList.intersect(latestResList)
            val disabledResByLocal = oldResList.subtract(latestResList)
            val disabledResByLatest = latestResList.subtract(oldResList)

            allLatestResources.forEach {
                if (disabledResByLatest.contains(it.url + it.md5)) {
                    //最新资源列表新增
                    it.resStatus = ResStatus.UPDATE
                    mergeResources.add(it)
                }

            }

            // Example: old keys are {a1, b1} and new keys are {a1, b2}. Above, b2 was added as
            // UPDATE; here b1 gets DELETE and the old a1 is kept, giving [b2, b1, a1].
            allOldResources.forEach {
                if (disabledResByLocal.contains(it.url + it.md5)) {
                    it.resStatus = ResStatus.DELETE
                    mergeResources.add(it)
                } else if (sameResources.contains(it.url + it.md5)) {
                    mergeResources.add(it)
                }
            }

            newInfo.resources = mergeResources
            return newInfo
        }
    }

}
