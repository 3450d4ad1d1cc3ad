/*
 * Lets a drag hold a pending touch action and call it off through cancel.
 */
package com.zalririx.launcher.widget;

/** A pending touch action of a drag that can be called off. */
public interface DragTouchCallback {
    void cancel();
}
