/*
 * Gives the upload endpoint for a channel and a fallback IP for when name resolution fails.
 * getUploadUrl ignores its argument and returns one fixed URL.
 */
package sg.bigo.framework.service.uploadfile;

import java.util.Random;

public class UploadServers {

    public static String getUploadUrl(int uploadChannel) {
        return "https://upload.example/logs/upload_log.php?";
    }

    // 域名解析失败时使用的备用地址
    public static String randomHost() {
        // Picks one of four fixed fallback addresses, each with equal chance.
        switch (new Random().nextInt(4)) {
            case 0:
                return "203.0.113.1";
            case 1:
                return "203.0.113.2";
            case 2:
                return "203.0.113.3";
            case 3:
            default:
                return "203.0.113.4";
        }
    }
}
