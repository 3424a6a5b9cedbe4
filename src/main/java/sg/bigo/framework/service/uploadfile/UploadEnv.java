/*
 * Supplies the app id, cookie, user id, device id and optional HTTP client that UploadFileService
 * reads for every upload.
 */
package sg.bigo.framework.service.uploadfile;

import okhttp3.OkHttpClient;

import app.lifecycle.Component;

/**
 * 提供给 FileUploader 使用必须的变量
 */
public interface UploadEnv extends Component {
    int getAppId();

    byte[] getCookie();

    long getUid();

    String getDeviceId();

    // 可返回 null，此时使用默认 client
    OkHttpClient getHttpClient();
}
