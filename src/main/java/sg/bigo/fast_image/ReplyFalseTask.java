/*
 * Main-thread task that replies false when the disk-cache check fails.
 */
package sg.bigo.fast_image;

class ReplyFalseTask implements Runnable {
    final CacheCheckSubscriber subscriber;

    ReplyFalseTask(CacheCheckSubscriber subscriber) {
        this.subscriber = subscriber;
    }

    @Override
    public void run() {
        subscriber.fetchTask.result.success(false);
    }
}
