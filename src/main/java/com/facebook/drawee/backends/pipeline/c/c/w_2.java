/*
 * Listener interface: y receives an early y record, z the final one.
 */
package com.facebook.drawee.backends.pipeline.c.c;

public interface w_2 {
  void y(final y data);

  void z(final y data);
}
