/*
 * Declares PushTag, an empty marker interface, and a timestamp query that takes an optional tag.
 */
package sg.bigo.sdk.push.upstream;

import androidx.annotation.Nullable;

class PushConfig {

  interface PushTag {
  }

  long getTimestampOf(@Nullable PushTag tag) {
    throw null;
  }
}
