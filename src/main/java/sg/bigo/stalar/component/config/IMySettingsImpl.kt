/*
 * Serves each IMySettings property from a key-value SettingsStore and refreshes that store from a
 * JSON update. Each getter first records its key with the ExposedManager, then returns the stored
 * value or a hard-coded default when the key is absent. initGetters exposes the same values by key
 * as strings through Callables, so a caller holding only a key can read them. updateSettings takes
 * a caller-supplied update or loads one when the stored version or content check calls for it,
 * copies each key the JSON contains into storage with the matching type, then commits and records
 * the update's version.
 */
package sg.bigo.stalar.component.config

import app.settings.core.ContextHolder
import app.settings.sdk.core.support.InstanceCreator
import app.settings.sdk.core.support.JsonUtils
import app.settings.sdk.core.support.RemoteConfigLoader
import app.settings.sdk.core.support.WebViewHelper
import app.settings.sdk.core.storage.exposure.ExposedManager
import app.settings.data.SettingsStore
import app.settings.data.SettingsData
import com.bigo.common.settings.api.annotation.BaseSettings
import com.google.gson.Gson
import org.json.JSONObject
import java.util.concurrent.Callable
import java.util.concurrent.ConcurrentHashMap

/**
 * Every property getter reads mStorage live and caches nothing, so a value written by
 * updateSettings shows up on the next read. Reads and writes share the same literal key strings,
 * and the three places that name a key (getter, initGetters entry, updateSettings branch) must
 * agree or a setting silently falls back to its default.
 */
class `IMySettings$$Impl`(private var mStorage: SettingsStore) : BaseSettings(), IMySettings {
    companion object {
        private val GSON = Gson()
        /**
         * Compared in updateSettings with the version the WebViewHelper holds for this settings
         * class; any mismatch forces a remote load and overwrites the held version with this
         * constant.
         */
        private const val VERSION = -933607336
    }

    private val mCachedSettings = ConcurrentHashMap<String, Any>()
    /**
     * Every getter calls record on this manager before touching storage, so each read, including
     * reads made through the mGetters Callables, is counted for its key.
     */
    private var mExposedManager: ExposedManager = ExposedManager.getInstance(ContextHolder.getContext())
    private val mInstanceCreator: InstanceCreator = object : InstanceCreator() {
    }
    private val mStickySettings = ConcurrentHashMap<String, Any>()
    private val mTransientSettings = ConcurrentHashMap<String, Any>()

    /**
     * The pattern used by every getter below: record the key, then read it only if storage
     * contains it, because with no update applied yet the key may be absent. String settings fall
     * back to "", so a caller cannot tell a stored empty string from a missing key.
     */
    override val apiHostReplaceConfig: String
        get() {
            mExposedManager.record("key_base_api_host_proxy")
            return if (mStorage.contains("key_base_api_host_proxy")) {
                mStorage.getString("key_base_api_host_proxy")
            } else {
                ""
            }
        }

    override val appUpdateConfig: String
        get() {
            mExposedManager.record("key_biz_app_update")
            return if (mStorage.contains("key_biz_app_update")) {
                mStorage.getString("key_biz_app_update")
            } else {
                ""
            }
        }

    override val baseAPMSwitch: String
        get() {
            mExposedManager.record("key_base_apm_switch")
            return if (mStorage.contains("key_base_apm_switch")) {
                mStorage.getString("key_base_apm_switch")
            } else {
                ""
            }
        }

    override val cartAddOnUrlConfig: String
        get() {
            mExposedManager.record("key_biz_cart_add_on_url")
            return if (mStorage.contains("key_biz_cart_add_on_url")) {
                mStorage.getString("key_biz_cart_add_on_url")
            } else {
                ""
            }
        }

    /**
     * Boolean settings read with getBoolean and mostly fall back to false when the key is absent.
     */
    override val externalImageConfig: Boolean
        get() {
            mExposedManager.record("key_tech_external_image")
            return if (mStorage.contains("key_tech_external_image")) {
                mStorage.getBoolean("key_tech_external_image")
            } else {
                false
            }
        }

    override val externalImageConfigV2: Boolean
        get() {
            mExposedManager.record("key_tech_external_image_v2")
            return if (mStorage.contains("key_tech_external_image_v2")) {
                mStorage.getBoolean("key_tech_external_image_v2")
            } else {
                false
            }
        }

    /**
     * Unlike most flags here, an absent key yields true, so this switch counts as on until an
     * update stores false for key_tech_external_image_v2_21_06_3.
     */
    override val externalImageSwitchAfter21_06_3: Boolean
        get() {
            mExposedManager.record("key_tech_external_image_v2_21_06_3")
            return if (mStorage.contains("key_tech_external_image_v2_21_06_3")) {
                mStorage.getBoolean("key_tech_external_image_v2_21_06_3")
            } else {
                true
            }
        }

    override val externalImageSwitchAfter21_11_1: Boolean
        get() {
            mExposedManager.record("key_tech_external_image_v2_21_11_1")
            return if (mStorage.contains("key_tech_external_image_v2_21_11_1")) {
                mStorage.getBoolean("key_tech_external_image_v2_21_11_1")
            } else {
                true
            }
        }

    override val hostProxyWhitelist: String
        get() {
            mExposedManager.record("key_base_host_proxy_whitelist")
            return if (mStorage.contains("key_base_host_proxy_whitelist")) {
                mStorage.getString("key_base_host_proxy_whitelist")
            } else {
                ""
            }
        }

    /**
     * Long settings read with getLong; this one falls back to 0 when no update has stored the key.
     */
    override val keyAbAppCouponPattern: Long
        get() {
            mExposedManager.record("key_biz_app_coupon_pattern")
            return if (mStorage.contains("key_biz_app_coupon_pattern")) {
                mStorage.getLong("key_biz_app_coupon_pattern")
            } else {
                0
            }
        }

    override val keyAndroidOnlinePayPreWarm: Boolean
        get() {
            mExposedManager.record("key_android_online_pay_pre_warm")
            return if (mStorage.contains("key_android_online_pay_pre_warm")) {
                mStorage.getBoolean("key_android_online_pay_pre_warm")
            } else {
                false
            }
        }

    /**
     * Reads key_login_rules and falls back to -1 when absent. Since updateSettings writes optLong,
     * a present but non-numeric JSON value is stored as 0, so an absent key and an unparsable
     * value yield different results (-1 versus 0).
     */
    override val keyLoginType: Long
        get() {
            mExposedManager.record("key_login_rules")
            return if (mStorage.contains("key_login_rules")) {
                mStorage.getLong("key_login_rules")
            } else {
                -1
            }
        }

    /**
     * With the key absent this returns 8; a stored value replaces it only after an update contains
     * key_online_pay_result_waiting_time.
     */
    override val keyOnlinePayResultWaitTime: Long
        get() {
            mExposedManager.record("key_online_pay_result_waiting_time")
            return if (mStorage.contains("key_online_pay_result_waiting_time")) {
                mStorage.getLong("key_online_pay_result_waiting_time")
            } else {
                8
            }
        }

    override val nativeWebviewSwitch: Boolean
        get() {
            mExposedManager.record("key_base_native_webview_switch")
            return if (mStorage.contains("key_base_native_webview_switch")) {
                mStorage.getBoolean("key_base_native_webview_switch")
            } else {
                false
            }
        }

    override val nativeWebviewSwitchAfter21_05_1: Boolean
        get() {
            mExposedManager.record("key_base_native_webview_switch_21_05_1")
            return if (mStorage.contains("key_base_native_webview_switch_21_05_1")) {
                mStorage.getBoolean("key_base_native_webview_switch_21_05_1")
            } else {
                true
            }
        }

    override val nimbusConfig: String
        get() {
            mExposedManager.record("key_tech_nimbus_config")
            return if (mStorage.contains("key_tech_nimbus_config")) {
                mStorage.getString("key_tech_nimbus_config")
            } else {
                ""
            }
        }

    override val profileShowUnpaidOrderSwitch: Boolean
        get() {
            mExposedManager.record("key_biz_profile_show_unpaid_order_switch")
            return if (mStorage.contains("key_biz_profile_show_unpaid_order_switch")) {
                mStorage.getBoolean("key_biz_profile_show_unpaid_order_switch")
            } else {
                false
            }
        }

    /**
     * Defaults to 800 when key_biz_recommend_preload_extentafter has never been stored.
     */
    override val recommendPreloadExtentAfter: Long
        get() {
            mExposedManager.record("key_biz_recommend_preload_extentafter")
            return if (mStorage.contains("key_biz_recommend_preload_extentafter")) {
                mStorage.getLong("key_biz_recommend_preload_extentafter")
            } else {
                800
            }
        }

    /**
     * Defaults to 20 when key_biz_recommend_request_size is absent; the matching Callable in
     * initGetters then returns "20".
     */
    override val recommendRequestSizeConfig: Long
        get() {
            mExposedManager.record("key_biz_recommend_request_size")
            return if (mStorage.contains("key_biz_recommend_request_size")) {
                mStorage.getLong("key_biz_recommend_request_size")
            } else {
                20
            }
        }

    /**
     * Defaults to 5 when key_biz_router_stat_max_size is absent.
     */
    override val routerStatMaxSize: Long
        get() {
            mExposedManager.record("key_biz_router_stat_max_size")
            return if (mStorage.contains("key_biz_router_stat_max_size")) {
                mStorage.getLong("key_biz_router_stat_max_size")
            } else {
                5
            }
        }

    override val themeConfig: String
        get() {
            mExposedManager.record("key_biz_theme_config")
            return if (mStorage.contains("key_biz_theme_config")) {
                mStorage.getString("key_biz_theme_config")
            } else {
                ""
            }
        }

    override val uploadLogAfterCrash: Boolean
        get() {
            mExposedManager.record("key_base_upload_log_after_crash")
            return if (mStorage.contains("key_base_upload_log_after_crash")) {
                mStorage.getBoolean("key_base_upload_log_after_crash")
            } else {
                false
            }
        }

    override val webCacheConfig: String
        get() {
            mExposedManager.record("key_base_webview_offline_resourse_urls")
            return if (mStorage.contains("key_base_webview_offline_resourse_urls")) {
                mStorage.getString("key_base_webview_offline_resourse_urls")
            } else {
                ""
            }
        }

    /**
     * A Long rather than a Boolean switch: it falls back to 0, and updateSettings stores optLong
     * of the JSON value, so a non-numeric value also ends up as 0.
     */
    override val webCacheSwitch: Long
        get() {
            mExposedManager.record("key_base_webview_sdk_offline_load_switch_v1")
            return if (mStorage.contains("key_base_webview_sdk_offline_load_switch_v1")) {
                mStorage.getLong("key_base_webview_sdk_offline_load_switch_v1")
            } else {
                0
            }
        }

    override val webViewHostProxyConfig: String
        get() {
            mExposedManager.record("key_base_web_host_proxy")
            return if (mStorage.contains("key_base_web_host_proxy")) {
                mStorage.getString("key_base_web_host_proxy")
            } else {
                ""
            }
        }

    override val webViewSDkBlackHost: String
        get() {
            mExposedManager.record("key_tech_web_view_sdk_black_host")
            return if (mStorage.contains("key_tech_web_view_sdk_black_host")) {
                mStorage.getString("key_tech_web_view_sdk_black_host")
            } else {
                ""
            }
        }

    override val webViewSDkConfig: String
        get() {
            mExposedManager.record("key_tech_web_view_sdk_config")
            return if (mStorage.contains("key_tech_web_view_sdk_config")) {
                mStorage.getString("key_tech_web_view_sdk_config")
            } else {
                ""
            }
        }

    override val webViewSDkWhiteHost: String
        get() {
            mExposedManager.record("key_tech_web_view_sdk_white_host")
            return if (mStorage.contains("key_tech_web_view_sdk_white_host")) {
                mStorage.getString("key_tech_web_view_sdk_white_host")
            } else {
                ""
            }
        }

    override val webviewSupportConfig: String
        get() {
            mExposedManager.record("key_base_webview_support_config")
            return if (mStorage.contains("key_base_webview_support_config")) {
                mStorage.getString("key_base_webview_support_config")
            } else {
                ""
            }
        }

    /**
     * Fills the inherited mGetters map with one Callable per IMySettings property, keyed by that
     * property's storage key, so a caller holding only a key string can read the current value as
     * text. Each Callable goes through the property getter, so it also records exposure and
     * applies the same default when the key is absent. The keys here are the same strings the
     * getters read and updateSettings writes; a new setting needs an entry in all three places.
     */
    override fun initGetters() {
        mGetters.put("key_tech_web_view_sdk_config", object : Callable<String> {
            @Throws(Exception::class)
            override fun call(): String {
                // Prefixing "" turns the value into its string form; a String setting passes
                // through unchanged, so an absent key gives "".
                return "" + webViewSDkConfig
            }
        })

        mGetters.put("key_tech_web_view_sdk_white_host", object : Callable<String> {
            @Throws(Exception::class)
            override fun call(): String {
                return "" + webViewSDkWhiteHost
            }
        })

        mGetters.put("key_tech_web_view_sdk_black_host", object : Callable<String> {
            @Throws(Exception::class)
            override fun call(): String {
                return "" + webViewSDkBlackHost
            }
        })

        mGetters.put("key_tech_nimbus_config", object : Callable<String> {
            @Throws(Exception::class)
            override fun call(): String {
                return "" + nimbusConfig
            }
        })

        mGetters.put("key_base_upload_log_after_crash", object : Callable<String> {
            @Throws(Exception::class)
            override fun call(): String {
                // For a Boolean the concatenation yields "true" or "false"; with nothing stored
                // this entry returns "false".
                return "" + uploadLogAfterCrash
            }
        })

        mGetters.put("key_base_apm_switch", object : Callable<String> {
            @Throws(Exception::class)
            override fun call(): String {
                return "" + baseAPMSwitch
            }
        })

        mGetters.put("key_base_host_proxy_whitelist", object : Callable<String> {
            @Throws(Exception::class)
            override fun call(): String {
                return "" + hostProxyWhitelist
            }
        })

        mGetters.put("key_base_api_host_proxy", object : Callable<String> {
            @Throws(Exception::class)
            override fun call(): String {
                return "" + apiHostReplaceConfig
            }
        })

        mGetters.put("key_base_web_host_proxy", object : Callable<String> {
            @Throws(Exception::class)
            override fun call(): String {
                return "" + webViewHostProxyConfig
            }
        })

        mGetters.put("key_tech_external_image", object : Callable<String> {
            @Throws(Exception::class)
            override fun call(): String {
                return "" + externalImageConfig
            }
        })

        mGetters.put("key_biz_cart_add_on_url", object : Callable<String> {
            @Throws(Exception::class)
            override fun call(): String {
                return "" + cartAddOnUrlConfig
            }
        })

        mGetters.put("key_base_webview_sdk_offline_load_switch_v1", object : Callable<String> {
            @Throws(Exception::class)
            override fun call(): String {
                return "" + webCacheSwitch
            }
        })

        mGetters.put("key_base_webview_offline_resourse_urls", object : Callable<String> {
            @Throws(Exception::class)
            override fun call(): String {
                return "" + webCacheConfig
            }
        })

        mGetters.put("key_biz_theme_config", object : Callable<String> {
            @Throws(Exception::class)
            override fun call(): String {
                return "" + themeConfig
            }
        })

        mGetters.put("key_biz_app_update", object : Callable<String> {
            @Throws(Exception::class)
            override fun call(): String {
                return "" + appUpdateConfig
            }
        })

        mGetters.put("key_base_webview_support_config", object : Callable<String> {
            @Throws(Exception::class)
            override fun call(): String {
                return "" + webviewSupportConfig
            }
        })

        mGetters.put("key_tech_external_image_v2", object : Callable<String> {
            @Throws(Exception::class)
            override fun call(): String {
                return "" + externalImageConfigV2
            }
        })

        mGetters.put("key_biz_recommend_request_size", object : Callable<String> {
            @Throws(Exception::class)
            override fun call(): String {
                // A Long becomes its decimal text, for example "20" when
                // key_biz_recommend_request_size has never been stored.
                return "" + recommendRequestSizeConfig
            }
        })

        mGetters.put("key_biz_recommend_preload_extentafter", object : Callable<String> {
            @Throws(Exception::class)
            override fun call(): String {
                return "" + recommendPreloadExtentAfter
            }
        })

        mGetters.put("key_base_native_webview_switch", object : Callable<String> {
            @Throws(Exception::class)
            override fun call(): String {
                return "" + nativeWebviewSwitch
            }
        })

        mGetters.put("key_biz_profile_show_unpaid_order_switch", object : Callable<String> {
            @Throws(Exception::class)
            override fun call(): String {
                return "" + profileShowUnpaidOrderSwitch
            }
        })

        mGetters.put("key_base_native_webview_switch_21_05_1", object : Callable<String> {
            @Throws(Exception::class)
            override fun call(): String {
                return "" + nativeWebviewSwitchAfter21_05_1
            }
        })

        mGetters.put("key_biz_router_stat_max_size", object : Callable<String> {
            @Throws(Exception::class)
            override fun call(): String {
                return "" + routerStatMaxSize
            }
        })

        mGetters.put("key_tech_external_image_v2_21_06_3", object : Callable<String> {
            @Throws(Exception::class)
            override fun call(): String {
                return "" + externalImageSwitchAfter21_06_3
            }
        })

        mGetters.put("key_login_rules", object : Callable<String> {
            @Throws(Exception::class)
            override fun call(): String {
                // With no stored key_login_rules this returns "-1", the getter's default.
                return "" + keyLoginType
            }
        })

        mGetters.put("key_biz_app_coupon_pattern", object : Callable<String> {
            @Throws(Exception::class)
            override fun call(): String {
                return "" + keyAbAppCouponPattern
            }
        })

        mGetters.put("key_online_pay_result_waiting_time", object : Callable<String> {
            @Throws(Exception::class)
            override fun call(): String {
                // Returns "8" until an update stores key_online_pay_result_waiting_time.
                return "" + keyOnlinePayResultWaitTime
            }
        })

        mGetters.put("key_android_online_pay_pre_warm", object : Callable<String> {
            @Throws(Exception::class)
            override fun call(): String {
                return "" + keyAndroidOnlinePayPreWarm
            }
        })

        mGetters.put("key_tech_external_image_v2_21_11_1", object : Callable<String> {
            @Throws(Exception::class)
            override fun call(): String {
                return "" + externalImageSwitchAfter21_11_1
            }
        })
    }

    /**
     * Chooses an update source, then writes it into storage. A non-null argument is used as given;
     * with null, a remote load happens only when the version check or content check asks for it.
     * When an update is chosen, each key its JSON contains overwrites the stored value with the
     * type its getter reads, and the store is committed once at the end. Keys missing from the
     * JSON keep their old stored values, so an update can change any subset of settings without
     * clearing the rest.
     */
    override fun updateSettings(update: SettingsData?) {
        // The helper holds both the version and the content marker for this settings class under
        // one key string, config_ followed by the interface's full name.
        val helper = WebViewHelper.getInstance(ContextHolder.getContext())
        var versionUpdate: SettingsData? = null
        if (update == null) {
            // With no update given, load one when the stored version differs or the content check asks for it
            if (VERSION != helper.getVersion("config_sg.bigo.stalar.component.config.IMySettings")) {
                // The new version is stored before loading, so a later call with the same VERSION
                // skips this branch and reaches the content check instead.
                helper.setVersion("config_sg.bigo.stalar.component.config.IMySettings", VERSION)
                versionUpdate = RemoteConfigLoader.getInstance(ContextHolder.getContext()).load("")
            } else if (helper.checkContent("config_sg.bigo.stalar.component.config.IMySettings", "")) {
                versionUpdate = RemoteConfigLoader.getInstance(ContextHolder.getContext()).load("")
            }
        } else {
            // A caller-supplied update skips both the version and the content checks and is
            // applied directly.
            versionUpdate = update
        }
        // With no update chosen, nothing is written, committed or recorded, and the stored
        // settings stay as they were.
        if (versionUpdate != null) {
            val json: JSONObject? = versionUpdate.getJson()
            // A null JSON skips every put but still reaches the commit and the setContent call
            // below.
            if (json != null) {
                // Each key is written only if the JSON has it, so absent keys keep their previous
                // stored value rather than being reset to defaults. String settings use optString,
                // numeric ones optLong and flags JsonUtils.getBoolean, matching the getString,
                // getLong and getBoolean calls in the getters.
                if (json.has("key_tech_web_view_sdk_config")) {
                    mStorage.put("key_tech_web_view_sdk_config", json.optString("key_tech_web_view_sdk_config"))
                }
                if (json.has("key_tech_web_view_sdk_white_host")) {
                    mStorage.put("key_tech_web_view_sdk_white_host", json.optString("key_tech_web_view_sdk_white_host"))
                }
                if (json.has("key_tech_web_view_sdk_black_host")) {
                    mStorage.put("key_tech_web_view_sdk_black_host", json.optString("key_tech_web_view_sdk_black_host"))
                }
                if (json.has("key_tech_nimbus_config")) {
                    mStorage.put("key_tech_nimbus_config", json.optString("key_tech_nimbus_config"))
                }
                if (json.has("key_base_upload_log_after_crash")) {
                    // Boolean keys are converted through JsonUtils.getBoolean before storing, so
                    // the getter's getBoolean reads a value of the type it expects.
                    mStorage.put("key_base_upload_log_after_crash", JsonUtils.getBoolean(json, "key_base_upload_log_after_crash"))
                }
                if (json.has("key_base_apm_switch")) {
                    mStorage.put("key_base_apm_switch", json.optString("key_base_apm_switch"))
                }
                if (json.has("key_base_host_proxy_whitelist")) {
                    mStorage.put("key_base_host_proxy_whitelist", json.optString("key_base_host_proxy_whitelist"))
                }
                if (json.has("key_base_api_host_proxy")) {
                    mStorage.put("key_base_api_host_proxy", json.optString("key_base_api_host_proxy"))
                }
                if (json.has("key_base_web_host_proxy")) {
                    mStorage.put("key_base_web_host_proxy", json.optString("key_base_web_host_proxy"))
                }
                if (json.has("key_tech_external_image")) {
                    mStorage.put("key_tech_external_image", JsonUtils.getBoolean(json, "key_tech_external_image"))
                }
                if (json.has("key_biz_cart_add_on_url")) {
                    mStorage.put("key_biz_cart_add_on_url", json.optString("key_biz_cart_add_on_url"))
                }
                if (json.has("key_base_webview_sdk_offline_load_switch_v1")) {
                    // optLong converts the JSON value to a long and uses 0 when it cannot; a JSON
                    // value of 1 stores 1, a value like "abc" stores 0.
                    mStorage.put("key_base_webview_sdk_offline_load_switch_v1", json.optLong("key_base_webview_sdk_offline_load_switch_v1"))
                }
                if (json.has("key_base_webview_offline_resourse_urls")) {
                    mStorage.put("key_base_webview_offline_resourse_urls", json.optString("key_base_webview_offline_resourse_urls"))
                }
                if (json.has("key_biz_theme_config")) {
                    mStorage.put("key_biz_theme_config", json.optString("key_biz_theme_config"))
                }
                if (json.has("key_biz_app_update")) {
                    mStorage.put("key_biz_app_update", json.optString("key_biz_app_update"))
                }
                if (json.has("key_base_webview_support_config")) {
                    mStorage.put("key_base_webview_support_config", json.optString("key_base_webview_support_config"))
                }
                if (json.has("key_tech_external_image_v2")) {
                    mStorage.put("key_tech_external_image_v2", JsonUtils.getBoolean(json, "key_tech_external_image_v2"))
                }
                if (json.has("key_biz_recommend_request_size")) {
                    mStorage.put("key_biz_recommend_request_size", json.optLong("key_biz_recommend_request_size"))
                }
                if (json.has("key_biz_recommend_preload_extentafter")) {
                    mStorage.put("key_biz_recommend_preload_extentafter", json.optLong("key_biz_recommend_preload_extentafter"))
                }
                if (json.has("key_base_native_webview_switch")) {
                    mStorage.put("key_base_native_webview_switch", JsonUtils.getBoolean(json, "key_base_native_webview_switch"))
                }
                if (json.has("key_biz_profile_show_unpaid_order_switch")) {
                    mStorage.put("key_biz_profile_show_unpaid_order_switch", JsonUtils.getBoolean(json, "key_biz_profile_show_unpaid_order_switch"))
                }
                if (json.has("key_base_native_webview_switch_21_05_1")) {
                    mStorage.put("key_base_native_webview_switch_21_05_1", JsonUtils.getBoolean(json, "key_base_native_webview_switch_21_05_1"))
                }
                if (json.has("key_biz_router_stat_max_size")) {
                    mStorage.put("key_biz_router_stat_max_size", json.optLong("key_biz_router_stat_max_size"))
                }
                if (json.has("key_tech_external_image_v2_21_06_3")) {
                    mStorage.put("key_tech_external_image_v2_21_06_3", JsonUtils.getBoolean(json, "key_tech_external_image_v2_21_06_3"))
                }
                if (json.has("key_login_rules")) {
                    // A value such as 2 is stored as 2; after that the getter returns 2 instead of
                    // its -1 default.
                    mStorage.put("key_login_rules", json.optLong("key_login_rules"))
                }
                if (json.has("key_biz_app_coupon_pattern")) {
                    mStorage.put("key_biz_app_coupon_pattern", json.optLong("key_biz_app_coupon_pattern"))
                }
                if (json.has("key_online_pay_result_waiting_time")) {
                    mStorage.put("key_online_pay_result_waiting_time", json.optLong("key_online_pay_result_waiting_time"))
                }
                if (json.has("key_android_online_pay_pre_warm")) {
                    mStorage.put("key_android_online_pay_pre_warm", JsonUtils.getBoolean(json, "key_android_online_pay_pre_warm"))
                }
                if (json.has("key_tech_external_image_v2_21_11_1")) {
                    mStorage.put("key_tech_external_image_v2_21_11_1", JsonUtils.getBoolean(json, "key_tech_external_image_v2_21_11_1"))
                }
            }
            // Called once after all the puts for this update, whether or not any key was present.
            mStorage.commit()
            // Records the applied update's version under the same key string the no-update path
            // passes to checkContent.
            helper.setContent("config_sg.bigo.stalar.component.config.IMySettings", versionUpdate.getVersion())
        }
    }
}
