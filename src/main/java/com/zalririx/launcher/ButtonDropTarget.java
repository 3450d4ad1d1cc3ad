/*
 * A text label that acts as both a drop target and a drag listener. When a drag enters it, its
 * text turns hoverColor. It refuses every drop. When any drag ends, it hides its parent bar.
 */
package com.zalririx.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/** A labelled drop target of the drop-target bar, which shows only while a drag runs. */
public class ButtonDropTarget extends TextView implements DragTarget, DragController.DragListener {
    protected int hoverColor;
    protected boolean active;
    protected int transitionDuration = 200;
    protected Launcher launcher;

    public ButtonDropTarget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ButtonDropTarget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    void setLauncher(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void onDragStart(DragSource source, Object info, int dragAction) {
    }

    @Override
    public void onDragEnd() {
        // A detached view has no parent, so nothing is hidden then.
        if (getParent() != null) {
            ((View) getParent()).setVisibility(View.GONE);
        }
    }

    @Override
    public void onDragEnter(DragObject d) {
        setTextColor(hoverColor);
    }

    @Override
    public void onDragOver(DragObject d) {
    }

    @Override
    public void onDragExit(DragObject d) {
    }

    @Override
    public boolean acceptDrop(DragObject d) {
        // Always false, so DragController skips onDrop here and reports the drop to the source as
        // failed.
        return false;
    }

    @Override
    public void onDrop(DragObject d) {
    }
}
