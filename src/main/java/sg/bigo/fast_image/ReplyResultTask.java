/*
 * Main-thread task that replies to hasCache with the disk-cache answer CacheCheckSubscriber read.
 */
package sg.bigo.fast_image;

class ReplyResultTask implements Runnable {
    final CacheCheckSubscriber subscriber;
    final boolean cached;

    ReplyResultTask(CacheCheckSubscriber subscriber, boolean cached) {
        this.subscriber = subscriber;
        this.cached = cached;
    }

    @Override
    public void run() {
        subscriber.fetchTask.result.success(cached);
    }
}
