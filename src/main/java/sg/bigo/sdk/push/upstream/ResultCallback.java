/*
 * Callback that receives a ResultInfo for a finished upstream message.
 */
package sg.bigo.sdk.push.upstream;

public interface ResultCallback {

    void onResult(ResultInfo result);

}
