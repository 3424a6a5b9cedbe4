/*
 * Collects the settings for the stat SDK through a fluent Builder. build() passes the builder to
 * the private constructor, which copies each field. The constructor throws
 * RequiredArgNullException when the base URI, data packer or info provider is missing. Logger,
 * common event, reserve maps, event-id lists and roll-out configs may stay null. Whether the
 * process is the UI process is derived from the process name on each read.
 */
package sg.bigo.sdk.stat.config

import android.util.SparseArray
import sg.bigo.sdk.stat.event.common.CommonEvent
import sg.bigo.sdk.stat.exception.RequiredArgNullException
import sg.bigo.sdk.stat.log.Logger
import sg.bigo.sdk.stat.packer.DataPacker
import sg.bigo.sdk.stat.sender.Sender

/**
 * @see Builder
 */
class Config private constructor(builder: Builder) {

    /**
     * Each setter mutates this builder and returns it, so calls can be chained before a single
     * build().
     */
    class Builder {
        internal var appKey: Int = 0
        /**
         * The default contains no colon, so a config built without a process name is treated as
         * the UI process.
         */
        internal var processName: String = "undefined"
        internal var baseUri: BaseUri? = null
        internal var logger: Logger? = null
        internal var dataPacker: DataPacker? = null
        internal val senders: ArrayList<Sender> = ArrayList()
        internal var pageTraceEnabled: Boolean = true
        internal var infoProvider: InfoProvider? = null

        //Additional args with default-value
        internal var commonEvent: CommonEvent? = null
        /**
         * These optional fields are internal, so only code in the same module can assign them;
         * otherwise they stay null.
         */
        internal var reserveMap: Map<String, String>? = null
        internal var dauReserveMap: Map<String, String>? = null
        internal var sessionSeqEventIds: List<String>? = null
        internal var disableEventIds: List<String>? = null
        internal var rollOutConfigs : SparseArray<SparseArray<Set<String>>>? = null

        fun setAppKey(appKey: Int): Builder {
            this.appKey = appKey
            return this
        }

        fun setProcessName(name: String): Builder {
            processName = name
            return this
        }

        fun setBaseUri(uri: BaseUri): Builder {
            baseUri = uri
            return this
        }

        fun setLogger(impl: Logger): Builder {
            logger = impl
            return this
        }

        fun setDataPacker(packer: DataPacker): Builder {
            dataPacker = packer
            return this
        }

        fun addSender(sender: Sender): Builder {
            senders.add(sender)
            return this
        }

        fun setInfoProvider(provider: InfoProvider): Builder {
            infoProvider = provider
            return this
        }

        /**
         * Validation happens inside the Config constructor, so this is where a missing required
         * argument surfaces as an exception.
         */
        fun build(): Config {
            return Config(this)
        }
    }

    val appKey: Int = builder.appKey
    val processName: String = builder.processName
    val pageTraceEnabled: Boolean = builder.pageTraceEnabled

    val baseUri: BaseUri = builder.baseUri ?: throw RequiredArgNullException("Must provide BaseUri")
    val logger: Logger? = builder.logger
    val dataPacker: DataPacker = builder.dataPacker
            ?: throw RequiredArgNullException("Must provide DataPacker")
    /**
     * The builder's list is assigned, not copied, so senders added to the same builder after
     * build() also appear in this config.
     */
    val senders: ArrayList<Sender> = builder.senders
    val infoProvider: InfoProvider = builder.infoProvider
            ?: throw RequiredArgNullException("Must provide InfoProvider")

    //Additional args with default-value
    val commonEvent: CommonEvent? = builder.commonEvent
    val reserveMap: Map<String, String>? = builder.reserveMap
    val dauReserveMap: Map<String, String>? = builder.dauReserveMap
    val sessionSeqEventIds: List<String>? = builder.sessionSeqEventIds
    val disableEventIds: List<String>? = builder.disableEventIds
    val rollOutConfigs: SparseArray<SparseArray<Set<String>>>? = builder.rollOutConfigs

    /**
     * A colon in the process name marks a secondary process, so "app" is the UI process and
     * "app:remote" is not.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    val isUIProcess: Boolean
        get() = !processName.contains(":")

    /**
     * Maps the UI check to a short label: "ui" or "service".
     */
    val processSuffix: String
        get() = if (isUIProcess) "ui" else "service"

    override fun toString(): String {
        return "Config(appKey=$appKey, processName=$processName, pageTraceEnabled=$pageTraceEnabled, baseUri=$baseUri, dataPacker=$dataPacker, senders=$senders, reserveMap=$reserveMap, dauReserveMap=$dauReserveMap, sessionSeqEventIds=$sessionSeqEventIds, disableEventIds=$disableEventIds, rollOutConfigs=$rollOutConfigs)"
    }

}
