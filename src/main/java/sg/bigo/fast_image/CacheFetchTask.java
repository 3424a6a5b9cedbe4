/*
 * Runs on FastImagePlugin.executor to answer a hasCache call on a memory-cache miss. It asks the
 * pipeline whether the uri is in the disk cache, then subscribes a CacheCheckSubscriber on that
 * same executor. The subscriber replies through this task's result.
 */
package sg.bigo.fast_image;

import android.net.Uri;

import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.core.ImagePipeline;

import io.flutter.plugin.common.MethodChannel;

class CacheFetchTask implements Runnable {

    final ImagePipeline pipeline;
    final Uri uri;
    final MethodChannel.Result result;

    /**
     * The plugin argument is not stored.
     */
    CacheFetchTask(FastImagePlugin plugin, ImagePipeline pipeline, Uri uri, MethodChannel.Result result) {
        this.pipeline = pipeline;
        this.uri = uri;
        this.result = result;
    }

    @Override
    public void run() {
        DataSource<Boolean> dataSource = pipeline.isInDiskCache(uri);
        dataSource.subscribe(new CacheCheckSubscriber(this), FastImagePlugin.executor);
    }
}
