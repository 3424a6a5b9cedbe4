package sg.bigo.webcache.download;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sg.bigo.common.thread.NamedThreadFactory;

/** Runs each started DownloadTask's FileDownloadRunnable on the download thread. */
public class FileDownloadManager {
    private static volatile FileDownloadManager instance;
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory("webcache-download", 3));
    private final Context context;

    private FileDownloadManager(Context context) {
        this.context = context;
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new FileDownloadManager(context);
        }
    }

    public static FileDownloadManager getInstance() {
        return instance;
    }

    public void start(DownloadTask task) {
        executor.execute(new FileDownloadRunnable(task, task.getListener()));
    }
}
