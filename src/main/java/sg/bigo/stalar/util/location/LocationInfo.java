/*
 * Carries one location fix: place names, coordinates, capture time, raw source JSON, and device
 * state (Wi-Fi SSID, GPS switch, location permission) sampled by generateSsidGpsSt. It is
 * Parcelable: writeToParcel and the private Parcel constructor, reached through CREATOR, move the
 * fields in one fixed order. getCityProvince turns the fix into a display string, and getPassTime
 * gives its age in milliseconds.
 */
package sg.bigo.stalar.util.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Locale;

import sg.bigo.stalar.util.Utils;

public final class LocationInfo implements Parcelable {

    public static final int LOC_SRC_GOOGLE_BASE = 0;

    public static final int GPS_ST_OFF = 0;
    public static final int GPS_ST_ON = 1;
    public static final int GPS_ST_UNKNOWN = -1;

    public static final Parcelable.Creator<LocationInfo> CREATOR = new Parcelable.Creator<LocationInfo>() {
        @Override
        public LocationInfo createFromParcel(Parcel source) {
            return new LocationInfo(source);
        }

        @Override
        public LocationInfo[] newArray(int size) {
            return new LocationInfo[size];
        }
    };

    public String country; // country
    public String province; // province
    public String city; // city
    public String zone;
    public String address;

    // coordinates in millionths of a degree
    public int latitude;
    public int longitude;

    public String adCode;
    public long timestamp;
    public String languageCode;
    public String originJson;

    public int loc_src = LOC_SRC_GOOGLE_BASE; // 定位来源，0 Google 位置服务
    public double accuracy;
    // WIFI ssid
    public String ssid = "";
    /**
     * gps_st and gps_sw start at GPS_ST_UNKNOWN, and loc_pms starts at -1, until generateSsidGpsSt
     * fills them in.
     */
    public int gps_st = GPS_ST_UNKNOWN;
    public int gps_sw = GPS_ST_UNKNOWN;
    public int loc_pms = -1;

    /**
     * A null context leaves every field untouched. gps_st becomes GPS_ST_ON only when the GPS
     * switch reads GPS_ST_ON and the coarse location check returns 1; any other pair, including an
     * unknown switch, gives GPS_ST_OFF.
     */
    public void generateSsidGpsSt(Context context) {
        if (context == null) {
            return;
        }
        ssid = Utils.getCleanSsid(context);
        gps_sw = Utils.getGpsStatus(context);
        loc_pms = Utils.checkCoarseLocationPermission(context);

        gps_st = (GPS_ST_ON == gps_sw && 1 == loc_pms) ? GPS_ST_ON : GPS_ST_OFF;
    }

    @SuppressLint("DefaultLocale")
    public String getCityProvince() {
        if (!TextUtils.isEmpty(city) && !TextUtils.isEmpty(province)) {
            return String.format("%s, %s", city, province);
        }

        double lat = latitude / 1e6;
        double lng = longitude / 1e6;
        return String.format(Locale.US, "%.06f,%.06f", lat, lng);
    }

    /**
     * Age is measured against the current clock. A timestamp later than now returns
     * Integer.MAX_VALUE instead of a negative span; for example, now 1000 and timestamp 1500 give
     * 2147483647.
     */
    public long getPassTime() {
        long now = System.currentTimeMillis();
        long past = now - timestamp;

        return past < 0L ? Integer.MAX_VALUE : past;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(" province:").append(province)
                .append(" city:").append(city)
                .append(" adCode:").append(adCode)
                .append(" latitude:").append(latitude)
                .append(" longitude:").append(longitude)
                .append(" timestamp:").append(timestamp)
                .append(" originJson:").append(originJson)
                .append(" loc_src:").append(loc_src)
                .append(" accuracy:").append(accuracy)
                .append(" ssid:").append(ssid)
                .append(" gps_st:").append(gps_st)
                .append(" gps_sw:").append(gps_sw)
                .append(" loc_pms:").append(loc_pms);
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the read order in LocationInfo(Parcel) field for field. A new
     * field has to be added at the same position in both, or every later field is read from the
     * wrong bytes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(country);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(zone);
        dest.writeString(address);
        dest.writeInt(latitude);
        dest.writeInt(longitude);
        dest.writeString(adCode);
        dest.writeLong(timestamp);
        dest.writeString(languageCode);
        dest.writeString(originJson);

        dest.writeInt(loc_src);
        dest.writeDouble(accuracy);
        dest.writeString(ssid);
        dest.writeInt(gps_st);
        dest.writeInt(gps_sw);
        dest.writeInt(loc_pms);
    }

    /**
     * A new instance is stamped with the current time, so getPassTime measures from construction
     * unless timestamp is set afterwards.
     */
    public LocationInfo() {
        timestamp = System.currentTimeMillis();
    }

    private LocationInfo(Parcel in) {
        country = in.readString();
        province = in.readString();
        city = in.readString();
        zone = in.readString();
        address = in.readString();
        latitude = in.readInt();
        longitude = in.readInt();
        adCode = in.readString();
        timestamp = in.readLong();
        languageCode = in.readString();
        originJson = in.readString();

        loc_src = in.readInt();
        accuracy = in.readDouble();
        ssid = in.readString();
        gps_st = in.readInt();
        gps_sw = in.readInt();
        loc_pms = in.readInt();
    }
}
