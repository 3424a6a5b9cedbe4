/*
 * Callbacks for a received message, an acknowledgement result and the channel being closed.
 */
package sg.bigo.sdk.push.upstream;

import androidx.annotation.NonNull;

public interface PushListener {
  void onMessage(@NonNull UpstreamMessage message);

  void onAck(@NonNull UpstreamResult result);

  void onClosed();
}
