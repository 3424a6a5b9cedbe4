package sg.bigo.sdk.push.upstream;

/**
 * 上行任务。
 */
abstract class UpstreamTask implements Runnable {
}
