/*
 * Turns upload-trigger and upload-result events into string maps and hands each map to one
 * app-wide ReportListener. Every event is logged, and without a listener it is only logged.
 * Trigger maps carry event_type 1 and result maps event_type 2. Both record the current network
 * type and availability.
 */
package sg.bigo.framework.service.uploadfile;

import android.util.Log;

import java.util.HashMap;

import sg.bigo.common.ThreadUtils;

public class UploadFileReporter {

    private static UploadFileReporter instance;

    private UploadFileReporter() {

    }

    /**
     * Lazily creates the singleton. The method is synchronized so that concurrent first calls
     * build only one instance.
     */
    public synchronized static UploadFileReporter getInstance() {
        if (instance == null) {
            instance = new UploadFileReporter();
        }
        return instance;
    }

    /**
     * The field is static, so one listener serves every caller. Setting it replaces any previous
     * listener, and setting null stops reporting.
     */
    private static ReportListener listener;

    public void setListener(ReportListener reportListener) {
        listener = reportListener;
    }

    /**
     * zip_file_name stores whatever string the caller passes; UploadFileService passes the zip's
     * absolute path.
     */
    public void reportTrigger(int uploadChannel, String zipName, int uploadType) {
        Log.d("UploadFileReporter", "reportUploadTrigger = uploadChannel:" + uploadChannel + " uploadType:" + uploadType);
        if (listener != null) {
            HashMap<String, String> stringHashMap = new HashMap<>();

            stringHashMap.put("event_type", "1");
            stringHashMap.put("upload_channel", String.valueOf(uploadChannel));
            stringHashMap.put("network_type", String.valueOf(ThreadUtils.getNetworkType()));
            stringHashMap.put("network_enable", ThreadUtils.isNetworkAvailable() ? "1" : "0");
            stringHashMap.put("upload_type", String.valueOf(uploadType));
            stringHashMap.put("zip_file_name", zipName);

            listener.onReport(stringHashMap);
        }
    }

    public void reportUploadResult(int uploadChannel, String zipSize, int responseCode, String errorMessage, String zipName) {
        Log.d("UploadFileReporter", "reportUploadTrigger = uploadChannel:" + uploadChannel
                + " zipSize:" + zipSize
                + " responseCode:" + responseCode
                + " errorMessage:" + errorMessage);
        if (listener != null) {
            boolean networkEnabled = ThreadUtils.isNetworkAvailable();
            HashMap<String, String> stringHashMap = new HashMap<>();
            // When the device reports no network, the real code is replaced by 4, so offline
            // outcomes share one code. For example, a code-3 DNS failure while offline is reported
            // as 4.
            if (networkEnabled) {
                stringHashMap.put("network_enable", "1");
                stringHashMap.put("response_code", String.valueOf(responseCode));
            } else {
                stringHashMap.put("network_enable", "0");
                stringHashMap.put("response_code", String.valueOf(4));
            }
            stringHashMap.put("event_type", "2");
            stringHashMap.put("upload_channel", String.valueOf(uploadChannel));
            stringHashMap.put("zip_size", zipSize);
            stringHashMap.put("zip_file_name", zipName);
            stringHashMap.put("network_type", String.valueOf(ThreadUtils.getNetworkType()));
            stringHashMap.put("error_message", errorMessage);

            listener.onReport(stringHashMap);
        }
    }

    /**
     * Builds the same map as reportUploadResult plus an ip key, for posts that were retried
     * against a resolved address.
     */
    public void reportUploadResultWithIp(String ip, int uploadChannel, String zipSize, int responseCode, String errorMessage, String zipName) {
        Log.d("UploadFileReporter", "reportUploadTrigger = ip: " + ip + " uploadChannel:" + uploadChannel
                + " zipSize:" + zipSize
                + " responseCode:" + responseCode
                + " errorMessage:" + errorMessage);
        if (listener != null) {
            boolean networkEnabled = ThreadUtils.isNetworkAvailable();
            HashMap<String, String> stringHashMap = new HashMap<>();
            if (networkEnabled) {
                stringHashMap.put("network_enable", "1");
                stringHashMap.put("response_code", String.valueOf(responseCode));
            } else {
                stringHashMap.put("network_enable", "0");
                stringHashMap.put("response_code", String.valueOf(4));
            }
            stringHashMap.put("event_type", "2");
            stringHashMap.put("ip", ip);
            stringHashMap.put("upload_channel", String.valueOf(uploadChannel));
            stringHashMap.put("zip_size", zipSize);
            stringHashMap.put("zip_file_name", zipName);
            stringHashMap.put("network_type", String.valueOf(ThreadUtils.getNetworkType()));
            stringHashMap.put("error_message", errorMessage);

            listener.onReport(stringHashMap);
        }
    }


    /**
     * Called once per event, with a fresh map, on whichever thread made the report.
     */
    public interface ReportListener {
        void onReport(HashMap<String, String> stringHashMap);
    }
}
