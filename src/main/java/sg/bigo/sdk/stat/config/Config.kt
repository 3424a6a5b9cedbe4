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

    class Builder {
        internal var appKey2: Int = 0
        /**
         * This default has no ':', so an unset name counts as the UI process.
         */
        internal var processName2: String = "undefined"
        internal var baseUri2: BaseUri? = null
        internal var logger2: Logger? = null
        internal var dataPacker2: DataPacker? = null
        internal val senders2: ArrayList<Sender> = ArrayList()
        internal var pageTraceEnabled2: Boolean = true
        internal var infoProvider2: InfoProvider? = null

        //Additional args with default-value
        internal var commonEvent2: CommonEvent? = null
        internal var reserveMap2: Map<String, String>? = null
        internal var dauReserveMap2: Map<String, String>? = null
        internal var sessionSeqEventIds2: List<String>? = null
        internal var disableEventIds2: List<String>? = null
        internal var rollOutConfigs2 : SparseArray<SparseArray<Set<String>>>? = null

        /**
         * When it is never set, appKey stays 0.
         */
        fun setAppKey(appKey: Int): Builder {
            appKey2 = appKey
            return this
        }

        fun setProcessName(name: String): Builder {
            processName2 = name
            return this
        }

        fun setBaseUri(uri: BaseUri): Builder {
            baseUri2 = uri
            return this
        }

        fun setLogger(impl: Logger): Builder {
            logger2 = impl
            return this
        }

        fun setDataPacker(packer: DataPacker): Builder {
            dataPacker2 = packer
            return this
        }

        fun addSender(sender: Sender): Builder {
            senders2.add(sender)
            return this
        }

        fun setInfoProvider(provider: InfoProvider): Builder {
            infoProvider2 = provider
            return this
        }

        fun build(): Config {
            return Config(this)
        }
    }

    val appKey: Int = builder.appKey2
    val processName: String = builder.processName2
    val pageTraceEnabled: Boolean = builder.pageTraceEnabled2

    /**
     * build() throws RequiredArgNullException when BaseUri, DataPacker or InfoProvider is missing.
     * Logger may be null.
     */
    val baseUri: BaseUri = builder.baseUri2 ?: throw RequiredArgNullException("Must provide BaseUri")
    val logger: Logger? = builder.logger2
    val dataPacker: DataPacker = builder.dataPacker2
            ?: throw RequiredArgNullException("Must provide DataPacker")
    /**
     * This is the builder's own list, not a copy, so senders added to the Builder after build()
     * also show up here.
     */
    val senders: ArrayList<Sender> = builder.senders2
    val infoProvider: InfoProvider = builder.infoProvider2
            ?: throw RequiredArgNullException("Must provide InfoProvider")

    //Additional args with default-value
    val commonEvent: CommonEvent? = builder.commonEvent2
    val reserveMap: Map<String, String>? = builder.reserveMap2
    val dauReserveMap: Map<String, String>? = builder.dauReserveMap2
    val sessionSeqEventIds: List<String>? = builder.sessionSeqEventIds2
    val disableEventIds: List<String>? = builder.disableEventIds2
    val rollOutConfigs: SparseArray<SparseArray<Set<String>>>? = builder.rollOutConfigs2

    @Suppress("MemberVisibilityCanBePrivate")
    val isUIProcess: Boolean
        get() = !processName.contains(":")

    val processSuffix: String
        get() = if (isUIProcess) "ui" else "service"

    override fun toString(): String {
        return "Config(appKey=$appKey, processName=$processName, pageTraceEnabled=$pageTraceEnabled, baseUri=$baseUri, dataPacker=$dataPacker, senders=$senders, reserveMap=$reserveMap, dauReserveMap=$dauReserveMap, sessionSeqEventIds=$sessionSeqEventIds, disableEventIds=$disableEventIds, rollOutConfigs=$rollOutConfigs)"
    }

}
