/*
 * Holds a device, app and network header together with a list of inner events. fillNecessaryFields
 * gathers each header value from DataPackHelper, NetworkUtil and the Config. Subclasses add their
 * own fields and define the byte layout through Marshallable. The class also implements
 * Serializable, so renaming or retyping these fields changes that serialized shape.
 */
package sg.bigo.sdk.stat.event.common

import android.content.Context
import sg.bigo.sdk.stat.config.Config
import sg.bigo.sdk.stat.event.Event
import sg.bigo.sdk.stat.packer.DataPackHelper
import sg.bigo.sdk.stat.util.NetworkUtil
import sg.bigo.svcapi.proto.Marshallable
import java.io.Serializable

abstract class CommonEvent : Marshallable, Event, Serializable {
    /**
     * Until fillNecessaryFields runs, uid and dpi stay 0 and the string fields stay null.
     */
    var uid = 0

    var deviceId: String? = null

    var os: String? = null

    var os_version: String? = null

    var imei: String? = null

    var imsi: String? = null

    var client_version: String? = null

    var session_id: String? = null

    var tz: String? = null

    var locale: String? = null

    var country: String? = null

    var resolution: String? = null

    var dpi = 0

    var isp: String? = null

    var channel: String? = null

    var model: String? = null

    var vendor: String? = null

    var sdk_version: String? = null

    var appkey: String? = null

    var guid: String? = null

    var hdid: String? = null

    var mac: String? = null
    /**
     * fillNecessaryFields does not set this list, so it stays null unless it is assigned
     * elsewhere.
     */
    var events: List<InnerEvent>? = null

    var debug: Byte = 0

    /**
     * Each call overwrites every header field except session_id and events. client_version is the
     * numeric version code turned into text, and tz is the offset in hours turned into text rather
     * than a zone name.
     */
    override fun fillNecessaryFields(context: Context, config: Config) {
        uid = DataPackHelper.getUid(config)
        imei = DataPackHelper.getImei(config)
        imsi = DataPackHelper.getImsi(config)
        hdid = DataPackHelper.getHdid(config)
        sdk_version = DataPackHelper.getSdkVersion(config)
        mac = DataPackHelper.getMacAddress(config)
        debug = DataPackHelper.getDebugFlag(config)
        country = DataPackHelper.getCountryCode(config)
        deviceId = DataPackHelper.getDeviceId(config, context)
        os = DataPackHelper.getOsDesc(config)
        os_version = DataPackHelper.getOsRelease()
        client_version = DataPackHelper.getVersionCode(context).toString()
        isp = NetworkUtil.getNetworkOperator(context)
        channel = DataPackHelper.getAppChannel(config)
        resolution = DataPackHelper.getDisplaySize(context)
        dpi = DataPackHelper.getDensityDpi(context)
        tz = DataPackHelper.getTimeZoneOffsetHours().toString()
        locale = DataPackHelper.getLanguageCode(context)
        model = DataPackHelper.getDeviceModel()
        vendor = DataPackHelper.getManufacturer()
        appkey = DataPackHelper.getAppKey(config)
        // Each call generates a new UUID, so filling the same event twice gives it a different
        // guid.
        guid = DataPackHelper.generateUuid()
    }

    override fun toString(): String {
        return "CommonEvent(uid=$uid, deviceId=$deviceId, os=$os, os_version=$os_version, imei=$imei, imsi=$imsi," +
                " client_version=$client_version, session_id=$session_id, tz=$tz, locale=$locale, country=$country, " +
                "resolution=$resolution, dpi=$dpi, isp=$isp, channel=$channel, model=$model, vendor=$vendor, " +
                "sdk_version=$sdk_version, appkey=$appkey, guid=$guid, hdid=$hdid, mac=$mac, " +
                "events=$events, debug=$debug)"
    }


}
