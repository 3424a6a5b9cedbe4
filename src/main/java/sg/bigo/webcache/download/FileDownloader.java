/*
 * Performs HTTP downloads into files through one shared OkHttp client with a 20-second connect
 * timeout. download sends a GET, or a POST when the task has a body, without blocking. It streams
 * a successful response into downloadPath/filename and reports either the file and response
 * headers or an error code and message through DownloadCallback. The callbacks run on OkHttp's
 * worker threads, not on the caller's thread.
 */
package sg.bigo.webcache.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Headers;

import sg.bigo.webcache.cache.CacheLogger;
import sg.bigo.webcache.file.FileUtils;

public class FileDownloader {

    private static FileDownloader instance;
    private final OkHttpClient client;

    /**
     * onFailure receives -100 for network, file or stream errors and -200 for a non-2xx HTTP
     * status.
     */
    interface DownloadCallback {
        void onSuccess(File file, Headers headers);

        void onFailure(int errCode, String errMsg);
    }

    private FileDownloader() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        //set timeout
        builder.connectTimeout(20L, TimeUnit.SECONDS);
        client = builder.build();
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static FileDownloader getInstance() {
        if (instance == null) {
            instance = new FileDownloader();
        }
        return instance;
    }


    public void download(final DownloadTask task, final DownloadCallback callback) {
        Request.Builder requestBuilder = new Request.Builder();
        // Tags the request with the boxed task id, which can later be read from the Request.
        requestBuilder.tag(Integer.valueOf(task.getTaskData().getTaskId()));
        Request.Builder urlBuilder = requestBuilder.url(task.getTaskData().getUrl());
        if (task.getTaskData().getBody() != null) {
            urlBuilder.post(task.getTaskData().getBody());
        }
        Request request = urlBuilder.build();
        Call call = client.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onFailure(-100, e.toString());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A status outside 200–299 closes the response and fails with -200 and the status
                // code, e.g. a 404 gives "http request get status code:404".
                if (!response.isSuccessful()) {
                    response.close();
                    callback.onFailure(-200, "http request get status code:" + response.code());
                    return;
                }

                InputStream is = null;
                byte[] buf = new byte[4096];
                int len = 0;
                FileOutputStream fos = null;

                try {
                    is = response.body().byteStream();

                    // The target is downloadPath/filename, so the task's file name must already be
                    // set, as FileDownloadRunnable does before calling.
                    File file = new File(task.getTaskData().getDownloadPath(),
                            task.getTaskData().getFilename());

                    if (!FileUtils.INSTANCE.createFile(file.getAbsolutePath())) {
                        callback.onFailure(-100, "Create file fail when download...");
                        return;
                    }

                    fos = new FileOutputStream(file);
                    // Copies the body in 4096-byte chunks until read returns -1 at the end of the
                    // stream.
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    fos.flush();
                    // 如果下载文件成功，第一个参数为下载的文件
                    if (callback != null) {
                        callback.onSuccess(file, response.headers());
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onFailure(-100, e.toString());
                    }
                } finally {
                    // Closes the input and output streams separately so that a failure closing one
                    // still closes the other; closing the body stream releases the response.
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException e) {
                        CacheLogger.error(e.toString());
                    }
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                        CacheLogger.error(e.toString());
                    }
                }
            }
        });
    }
}
