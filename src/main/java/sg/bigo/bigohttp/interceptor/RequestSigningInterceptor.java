/*
 * Interceptor that rewrites each request before sending it. It sets User-Agent and appends device
 * and app query parameters from DeviceInfoProvider. It then signs a string built from the
 * bigo-cookie header, the final URL path and query, and the body, and adds bigo-signature and
 * bigo-hash headers. Each step is skipped when its collaborator is null. Parameters are appended
 * before signing, so the signature covers them.
 */
package sg.bigo.bigohttp.interceptor;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

import sg.bigo.bigohttp.BigoHttpLog;
import sg.bigo.bigohttp.callbacks.AuthKeyProvider;
import sg.bigo.bigohttp.callbacks.DeviceInfoProvider;
import sg.bigo.bigohttp.callbacks.StringSigner;
import sg.bigo.bigohttp.util.AppContext;

public class RequestSigningInterceptor implements Interceptor {
  private final String userAgent;
  private final DeviceInfoProvider deviceInfo;
  private final StringSigner signer;
  private final AuthKeyProvider hashProvider;

  /**
   * Any argument may be null; each null disables only its own step in intercept.
   */
  public RequestSigningInterceptor(String userAgent, DeviceInfoProvider deviceInfo,
                                   StringSigner signer, AuthKeyProvider hashProvider) {
    this.userAgent = userAgent;
    this.deviceInfo = deviceInfo;
    this.signer = signer;
    this.hashProvider = hashProvider;
  }

  @Override
  public Response intercept(Chain chain) throws IOException {
    Request.Builder builder = chain.request().newBuilder();

    // add User-Agent
    if (userAgent != null) {
      builder.header("User-Agent", userAgent);
    }

    HttpUrl url;
    // addQueryParameter appends, so a parameter of the same name already on the URL is kept, and a
    // second copy is added.
    Map<String, String> params = buildQueryParams();
    if (params != null && params.size() > 0) {
      HttpUrl.Builder urlBuilder = chain.request().url().newBuilder();
      for (Map.Entry<String, String> entry: params.entrySet()) {
        urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
      }
      url = urlBuilder.build();
      builder.url(url);
    } else {
      url = chain.request().url();
    }

    // A missing bigo-cookie header signs as an empty cookie, so the signed string then starts with
    // ".".
    String uid = chain.request().header("bigo-cookie");
    if (uid == null) {
      uid = "";
    }

    // the signature covers "<cookie>.<path and query>.<body>"
    if (signer != null) {
      StringBuilder originBuilder = new StringBuilder(128);
      originBuilder.append(uid)
          .append(".");

      String urlString = url.toString();
      int findIndex = urlString.indexOf("://");
      if (findIndex >= 0) {
        findIndex = findIndex + 3;

        findIndex = urlString.indexOf('/', findIndex);
        if (findIndex >= 0) {
          originBuilder.append(urlString.substring(findIndex));
        }
      }

      originBuilder.append(".");
      RequestBody body = chain.request().body();
      if (body != null) {
        // The body is copied into a fresh buffer just for signing, and the bytes are decoded with
        // the platform default charset.
        Buffer buffer = new Buffer();
        body.writeTo(buffer);
        originBuilder.append(new String(buffer.readByteArray()));
      }

      String sign = signer.signAndEncode(originBuilder.toString());
      BigoHttpLog.error("BigoRequestInterceptor", "signing request");
      builder.header("bigo-signature", sign);
    }

    // add bigo-hash values
    if (hashProvider != null) {
      String bigoHash = hashProvider.getAuthKey();
      if (!TextUtils.isEmpty(bigoHash)) {
        builder.header("bigo-hash", bigoHash);
      }
    }

    return chain.proceed(builder.build());
  }

  /**
   * Returns null when there is no device info provider, which intercept treats as no parameters.
   * HashMap iteration gives no fixed parameter order.
   */
  private Map<String, String> buildQueryParams() {
    if (deviceInfo == null) {
      return null;
    }

    Map<String, String> commParam = new HashMap<>();

    Context context = AppContext.getContext();

    // Appending "" turns a null value into the text "null" rather than throwing.
    commParam.put("lng", deviceInfo.getLongitude() + ""); // device longitude
    commParam.put("lat", deviceInfo.getLatitude() + ""); // device latitude
    commParam.put("country", deviceInfo.getCountry() + "");
    commParam.put("province", deviceInfo.getProvince() + "");
    commParam.put("city", deviceInfo.getCity() + "");
    // Raw offset in whole hours, truncated toward zero and ignoring daylight saving. For example,
    // +5:30 (19800000 ms) gives "5" and -3:30 gives "-3".
    commParam.put("tz", "" + TimeZone.getDefault().getRawOffset() / (60 * 60 * 1000)); // time zone
    commParam.put("lan", deviceInfo.getLanguage() + ""); // device language
    commParam.put("deviceId", deviceInfo.getDeviceId() + "");
    commParam.put("os", "Android");
    commParam.put("osVersion", Build.VERSION.RELEASE + "");
    commParam.put("vendor", Build.MANUFACTURER + "");
    commParam.put("model", Build.MODEL + "");

    // Without an app context, dpi and resolution are sent as empty strings. Resolution is
    // width_height in pixels, for example "1080_2340".
    String dpi = "";
    String resolution = "";
    if (context != null) {
      DisplayMetrics metrics = context.getResources().getDisplayMetrics();
      dpi = metrics.densityDpi + "";
      resolution = metrics.widthPixels + "_" + metrics.heightPixels;
    }
    commParam.put("dpi", dpi);
    commParam.put("resolution", resolution);
    commParam.put("clientVersionCode", deviceInfo.getVersionCode() + "");
    commParam.put("clientVersion", deviceInfo.getVersionName() + "");
    commParam.put("channel", deviceInfo.getChannel() + "");
    commParam.put("net", deviceInfo.getNetworkType() + "");
    commParam.put("isp", deviceInfo.getIsp() + "");
    commParam.put("sessionId", deviceInfo.getSessionId() + "");
    return commParam;
  }
}
