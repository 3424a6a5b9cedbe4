/*
 * Callback receiving a boolean whenever foreground or background state changes.
 */
package com.tencent.matrix.listener;

public interface StateListener {
    void onStateChanged(boolean foreground);
}
