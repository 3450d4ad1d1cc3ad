/*
 * Contract for views that receive a dragged item. Enter, over and exit track the hover, acceptDrop
 * decides whether to take the item, and onDrop takes the item described by DragObject.
 */
package com.zalririx.launcher;

/** A view that can take a dragged item. */
public interface DragTarget {
    /** The item on its way, with the view that shows it. */
    static class DragObject {
        public Object dragInfo;
        public DragView dragView;
        public Runnable onDropComplete;
        public boolean dragComplete;
        public boolean deferDragViewCleanup;
        /** Finger position in DragLayer coordinates. */
        public int x;
        public int y;
    }

    void onDragEnter(DragObject d);

    void onDragOver(DragObject d);

    void onDragExit(DragObject d);

    boolean acceptDrop(DragObject d);

    void onDrop(DragObject d);
}
