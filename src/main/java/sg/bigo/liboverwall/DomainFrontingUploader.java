package sg.bigo.liboverwall;

import android.util.Log;
import android.util.Pair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import sg.bigo.bigohttp.BigoHttp;
import sg.bigo.bigohttp.HttpConfig;
import sg.bigo.bigohttp.metrics.HostMapRegistry;
import sg.bigo.overwall.config.IDomainFronting;
import sg.bigo.overwall.config.OverwallConfigManager;
import sg.bigo.svcapi.ProtoMessage;

/**
 * Sends stat reports by one of several routes: the binary sender, a plain HTTPS post, a post to an
 * alternate host, or a domain-fronted post. Every route reports through UploadCallback, except the
 * early returns below, which never call it.
 */
class DomainFrontingUploader {
    private OkHttpClient client;
    private OkHttpClient fallbackClient;
    private static int MODE_SINGLE = 1;
    private static int MODE_PAIRED = 2;

    private List<String> alterUrls = new ArrayList<>();
    private List<String> domains = new ArrayList<>();
    private List<String> hosts = new ArrayList<>();
    private StatSender sender;
    private String serviceName;

    public DomainFrontingUploader(StatSender sender, String serviceName) {
        // client has host replacement and the http-to-https retry turned off. fallbackClient turns off
        // the retry only, and only uploadFronted uses it.
        HttpConfig.Builder clientConfig = new HttpConfig.Builder();
        clientConfig.disableHostReplace();
        clientConfig.disableRetry();
        client = BigoHttp.createBuilder(clientConfig.build()).build();
        HttpConfig.Builder fallbackConfig = new HttpConfig.Builder();
        fallbackConfig.disableRetry();
        fallbackClient = BigoHttp.createBuilder(fallbackConfig.build()).build();
        this.sender = sender;
        this.serviceName = serviceName;
    }

    private void loadFrontingConfig() {
        ArrayList<IDomainFronting> entities = OverwallConfigManager.instance()
                .getDomainFrontingConfig(NetChanWrapper.appId, -1).getCommonDomainFronting(serviceName);

        // The lists are built aside and swapped in whole. Entry i of domains and hosts comes from
        // the same config entity, so both lists always have equal length.
        List<String> newDomains = new ArrayList<>();
        List<String> newHosts = new ArrayList<>();

        for (IDomainFronting entity : entities) {
            newDomains.add(entity.getDomain());
            newHosts.add(entity.getHost());
        }

        domains = newDomains;
        hosts = newHosts;
    }

    private void loadAlterUrls() {
        alterUrls = OverwallConfigManager.instance()
                .getDomainFrontingConfig(NetChanWrapper.appId, -1).getCommonAlterUrls(serviceName);
    }

    /**
     * Picks an index that stays stable for a device. It uses the client IP, or else the hash of
     * the fingerprint, the ISP or the device id, in that order. It uses 0 if all are missing or
     * there is no sdk, and returns -1 for size 0.
     */
    public static int pickIndex(int size) {
        if (size == 0) {
            return -1;
        }
        StatInfoProvider statInfoProvider = NetChanWrapper.sdk;
        int seed = 0;
        if (statInfoProvider != null) {
            int clientIP = statInfoProvider.getClientIP();
            if (clientIP == 0) {
                String deviceFingerprint = NetChanWrapper.sdk.getDeviceFingerprint();
                if (deviceFingerprint != null && deviceFingerprint.length() != 0) {
                    clientIP = deviceFingerprint.hashCode();
                } else {
                    String isp = NetChanWrapper.sdk.getIsp();
                    if (isp != null && isp.length() != 0) {
                        clientIP = isp.hashCode();
                    } else {
                        String deviceId = NetChanWrapper.sdk.getDeviceId();
                        if (deviceId != null && deviceId.length() != 0) {
                            clientIP = deviceId.hashCode();
                        }
                    }
                }
            }
            seed = clientIP;
        }
        // The mask clears the sign bit, so a negative hash still gives a non-negative index. For
        // example, -5 becomes 2147483643, and 2147483643 % 3 = 0.
        return (seed & 2147483647) % size;
    }

    public void uploadFronted(String url, String json, UploadCallback callback) {
        loadFrontingConfig();
        // Returns without calling callback, so the caller's retry chain ends here.
        if (domains == null || hosts == null || hosts.isEmpty() || domains.isEmpty()) {
            return;
        }

        int index = pickIndex(domains.size());

        HashMap<String, Pair<String, String>> hostMap = new HashMap<>();
        hostMap.clear();
        hostMap.put(serviceName, new Pair<>(
                domains.get(index),
                hosts.get(index)));

        HostMapRegistry.addMappedHosts(hostMap);

        Log.d("NetChanStatManager", "domain fronting set done , starting to send");
        Log.d("NetChanStatManager", domains.get(index) + hosts.get(index));
        doUpload(url, json, callback, fallbackClient);
    }

    /**
     * Shifts the pick by half the list, so for size > 1 the paired pick differs from the single
     * pick. For example, size 4 with offset 1 gives (2 + 1) % 4 = 3.
     */
    public static int pickIndexWithOffset(int size, int offset) {
        if (size == 0) {
            return -1;
        }
        return ((size / 2) + offset) % size;
    }

    public void uploadByMode(String url, int mode, String json, UploadCallback callback) {
        loadAlterUrls();

        // Neither this path nor an unknown mode calls the callback.
        if (alterUrls == null) {
            return;
        }

        int index = 0;
        if (MODE_SINGLE == mode) {
            index = pickIndex(alterUrls.size());
        } else if (MODE_PAIRED == mode) {
            index = pickIndexWithOffset(alterUrls.size(), pickIndex(alterUrls.size()));
        } else {
            return;
        }

        String urlNow = url;
        // Index -1 (empty list) keeps the original url. replaceFirst treats serviceName as a regex
        // and the alternate as a replacement string, so '.' matches any character, and '$' or '\'
        // in an alternate is special.
        if (index != -1) {
            urlNow = url.replaceFirst(serviceName, alterUrls.get(index));
        }

        Log.d("NetChanStatManager", "number: " + mode + ",index :" + index);
        doUpload(urlNow, json, callback, client);
    }

    public void upload(String url, String json, UploadCallback callback) {
        doUpload(url, json, callback, client);
    }

    private void doUpload(String url, String json, final UploadCallback callback, OkHttpClient client) {
        RequestBody requestBody =
                RequestBody.create(MediaType.parse("application/json"), json);

        Request.Builder builder = new Request.Builder().url(url);
        builder.post(requestBody);

        Request request = builder.build();

        // The call is asynchronous; the callback runs on OkHttp's dispatcher thread, not the
        // caller's.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("NetChanStatManager", "upload fail:" + e.getMessage());
                if (callback != null) {
                    callback.onResult(false);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is closed unread so the connection can be released.
                ResponseBody body = response.body();
                if (body != null) {
                    body.close();
                }
                Log.d("NetChanStatManager", "upload su: " + response.isSuccessful() + " " + response);
                if (callback != null) {
                    callback.onResult(response.isSuccessful());
                }
            }
        });
    }

    public void sendRequest(ProtoMessage message, UploadCallback callback) {
        // With no sender, the callback is never called.
        if (sender != null) {
            sender.send(message, callback);
        }
    }
}
