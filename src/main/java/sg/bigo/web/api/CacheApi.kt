package sg.bigo.web.api

import sg.bigo.webcache.WebCacher

class CacheApi {
    companion object {
        /**
         * 校验url的缓存状况
         *
         * @param url url
         * @return 缓存类型
         */
        fun checkCache(url: String): Int {
            // Returns CACHE_TYPE_NONE until WebCacher has been registered at least once.
            return WebCacher.instance.checkCache(url)
        }
    }
}
