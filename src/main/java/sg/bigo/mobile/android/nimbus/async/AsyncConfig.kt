/*
 * Holds read-only settings for the async loader: an executor, a source fetcher, a stat reporter
 * and a logging flag, all set through Builder. The constructor copies each value once from the
 * builder, so later builder calls never change an existing config. Any component left unset stays
 * null, and AsyncLoader.start stops early when the source or the executor is missing.
 */
package sg.bigo.mobile.android.nimbus.async

import java.util.concurrent.ExecutorService

class AsyncConfig private constructor(builder: Builder) {

    private val builder: Builder

    val executor: ExecutorService?
    val source: SourceFetcher?
    val report: StatReporter?

    private val logEnabled: Boolean

    init {
        this.builder = builder
        this.executor = builder.getExecutor()
        this.source = builder.getSource()
        this.report = builder.getReport()
        this.logEnabled = builder.isLogEnabled
    }

    fun isLogEnabled(): Boolean {
        return logEnabled
    }

    class Builder {

        private var _executor: ExecutorService? = null
        private var _source: SourceFetcher? = null
        private var _report: StatReporter? = null

        /**
         * Logging stays off unless setLogEnabled(true) is called.
         */
        private var _logEnabled: Boolean = false

        fun getSource(): SourceFetcher? {
            return _source
        }

        fun getReport(): StatReporter? {
            return _report
        }

        fun getExecutor(): ExecutorService? {
            return _executor
        }

        val isLogEnabled: Boolean
            get() = _logEnabled

        /**
         * Each setter returns the same builder, so calls can be chained before build.
         */
        fun setExecutor(executor: ExecutorService): Builder {
            this._executor = executor
            return this
        }

        fun setSource(source: SourceFetcher): Builder {
            this._source = source
            return this
        }

        fun setReport(report: StatReporter): Builder {
            this._report = report
            return this
        }

        fun setLogEnabled(logEnabled: Boolean): Builder {
            this._logEnabled = logEnabled
            return this
        }

        fun build(): AsyncConfig {
            return AsyncConfig(this)
        }
    }
}
