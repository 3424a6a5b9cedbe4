/*
 * Holds one StatClient, built on the first init() with an HTTP sender, a DNS resolver, device info
 * and a logger. reportEvent and the lifecycle tracker use that client, and they do nothing while
 * it is still null. The send callback turns the pay stat manager's net channel on or off after
 * each upload.
 */
package sg.bigo.pay.sdk

import java.net.InetAddress
import java.net.UnknownHostException
import okhttp3.Dns
import sg.bigo.bigohttp.dns.HttpDnsResolver
import sg.bigo.pay.sdk.base.utils.LocaleUtil
import sg.bigo.pay.sdk.base.utils.LogUtil
import sg.bigo.pay.sdk.base.utils.NetworkUtils
import sg.bigo.pay.sdk.base.utils.SdkConfig
import sg.bigo.sdk.stat.StatClient
import sg.bigo.sdk.stat.StatMigrateUtil
import sg.bigo.sdk.stat.cache.DataCache
import sg.bigo.sdk.stat.config.BaseUri
import sg.bigo.sdk.stat.config.Config
import sg.bigo.sdk.stat.config.StatInfoProvider
import sg.bigo.sdk.stat.log.Logger
import sg.bigo.sdk.stat.packer.yy.YYDataPacker
import sg.bigo.sdk.stat.sender.SendCallback
import sg.bigo.sdk.stat.sender.http.HttpSender

internal object StatManager {
    /**
     * This stays null until init() runs. Before then reportEvent drops events, and getClient()
     * callers use safe calls.
     */
    private var client: StatClient? = null

    // Creates the stat client only once.
    fun init() {
        if (client != null) {
            return
        }

        val httpSenderBuilder = HttpSender.HttpSenderBuilder()
        httpSenderBuilder.setYyUrl("https://collector.example/stats")
        // Host names for the stats endpoint are resolved through DnsResolver, not the system
        // resolver.
        httpSenderBuilder.setHttpDns(DnsResolver())
        val httpSender = httpSenderBuilder.build()

        // If the process name is null, an empty string is used instead.
        val processName = NetworkUtils.getProcessName() ?: ""
        val baseUri = BaseUri.create(1000, 1001, 1002, 1003, 1051)
        val configBuilder = Config.Builder()
        configBuilder.setAppKey(1004)
        configBuilder.setProcessName(processName)
        configBuilder.setBaseUri(baseUri)
        configBuilder.setInfoProvider(StatInfo())
        configBuilder.setDataPacker(YYDataPacker())
        configBuilder.addSender(httpSender)
        configBuilder.setLogger(StatLogger())
        val config = configBuilder.build()
        // The client is built from SdkConfig.context, so PaySdk must set that field before init()
        // is called.
        client = StatClient(SdkConfig.context, config)
        client!!.setSendCallback(SendResultCallback())
        StatMigrateUtil.migrate(SdkConfig.context, config, false)
        val map = HashMap<String, String>()
        addSdkVersion(map)
        // Attaches the SDK version as paysdkversion to the event extras.
        client?.setEventExtra(map, true)
    }

    private fun addSdkVersion(outParams: HashMap<String, String>) {
        outParams["paysdkversion"] = SdkConfig.sdkVersion
    }

    fun reportEvent(eventId: String, events: Map<String, String>) {
        // Copies the caller's map into a new HashMap, so the client gets its own mutable instance.
        val newMap = HashMap(events)
        client?.reportDefer(eventId, newMap)
    }

    fun getClient(): StatClient? {
        return client
    }

    internal class StatLogger : Logger {
        override val logLevel: Int
            get() = if (SdkConfig.quietLogging) android.util.Log.INFO else android.util.Log.DEBUG

        /**
         * Each method joins tag and message with " >> ". For example, tag "Net" and message "ok"
         * are logged as "Net >> ok".
         */
        override fun verbose(tag: String, msg: String) {
            LogUtil.verbose("$tag >> $msg")
        }

        override fun warn(tag: String, msg: String) {
            LogUtil.warn("$tag >> $msg")
        }

        override fun debug(tag: String, msg: String) {
            LogUtil.debug("$tag >> $msg")
        }

        override fun info(tag: String, msg: String) {
            LogUtil.info("$tag >> $msg")
        }

        override fun error(tag: String, msg: String) {
            LogUtil.error("$tag >> $msg")
        }

        /**
         * The Throwable is logged through its toString, with no stack trace.
         */
        override fun error(tag: String, error: Throwable) {
            LogUtil.error("$tag >> $error")
        }
    }

    internal class DnsResolver() : Dns {
        private val dns: HttpDnsResolver = HttpDnsResolver()

        override fun lookup(hostname: String): List<InetAddress> {
            // An UnknownHostException is printed and turned into an empty address list instead of
            // being thrown.
            return try {
                dns.lookup(hostname)
            } catch (e: UnknownHostException) {
                e.printStackTrace()
                ArrayList()
            }
        }
    }

    internal class StatInfo : StatInfoProvider() {
        /**
         * Country, device id and user id are read from SdkConfig on each access, so values set
         * after init are reported.
         */
        override val countryCode: String
            get() = LocaleUtil.getCountry(SdkConfig.context)

        override val deviceId: String
            get() = NetworkUtils.getDeviceId(SdkConfig.context)

        override val userId: String
            get() = SdkConfig.userId

        /**
         * These values are reported as absent: empty, 0 or false.
         */
        override val advertisingId: String = ""
        override val hdid: String = ""
        override val linkType: String = ""
        override val mac: String = ""
        override val uid: Int = 0
        override val userType: String = ""
        override fun isDebug(): Boolean = false
    }

    /**
     * Only runs when sdkEnabled is set: a failed send disables the net channel and a successful
     * one enables it, so the latest outcome decides its state. Exceptions are printed, not thrown.
     */
    internal class SendResultCallback : SendCallback {
        override fun onFailed(sender: String, event: DataCache, sendTime: Long, cause: Throwable) {
            try {
                if (SdkConfig.sdkEnabled) {
                    sg.bigo.pay.sdk.stat.StatManager.setNetChannelEnabled(false)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun onSuccess(sender: String, event: DataCache, sendTime: Long) {
            try {
                if (SdkConfig.sdkEnabled) {
                    sg.bigo.pay.sdk.stat.StatManager.setNetChannelEnabled(true)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
