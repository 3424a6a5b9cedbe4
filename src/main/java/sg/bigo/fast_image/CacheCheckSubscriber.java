package sg.bigo.fast_image;

import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;

import sg.bigo.fast_image.thread.MainThread;

/**
 * Callbacks run on FastImagePlugin.executor. Every reply is handed to MainThread before the
 * Result is touched.
 */
class CacheCheckSubscriber extends BaseDataSubscriber<Boolean> {
    final CacheFetchTask fetchTask;

    CacheCheckSubscriber(CacheFetchTask fetchTask) {
        this.fetchTask = fetchTask;
    }

    @Override
    protected void onNewResultImpl(DataSource<Boolean> dataSource) {
        // Replies only when isFinished() holds; otherwise this callback sends nothing.
        if (dataSource.isFinished()) {
            boolean cached = dataSource.getResult().booleanValue();
            MainThread.runOnMainThread(new ReplyResultTask(this, cached));
        }
    }

    @Override
    protected void onFailureImpl(DataSource<Boolean> dataSource) {
        MainThread.runOnMainThread(new ReplyFalseTask(this));
    }
}
