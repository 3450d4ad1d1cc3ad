/*
 * Interface through which a drag's origin learns how the drag ended, including whether any target
 * took the item.
 */
package com.zalririx.launcher;

import android.view.View;

/** The source of a drag: told where its drag ended. */
public interface DragSource {
    boolean isDropTarget();

    /** target: the view the item was dropped on, null when none took it. */
    void onDrop(View target, DragTarget.DragObject d, boolean success, boolean isFlingToDelete);
}
