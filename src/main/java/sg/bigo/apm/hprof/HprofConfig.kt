package sg.bigo.apm.hprof

/**
 * Inner configuration for current process
 */
internal object HprofConfig {
    // max limit entries of components
    var maxEntries = 100
        /**
         * Only this object can change these limits; other code only reads them.
         */
        private set
    var retryCount = 3
        private set
}
