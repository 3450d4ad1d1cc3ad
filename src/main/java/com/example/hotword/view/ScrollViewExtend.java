/*
 * A ScrollView subclass that only forwards the layout constructor and adds no behaviour.
 */
package com.example.hotword.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** The scroll view that holds both lists of the hot-words screen. */
public class ScrollViewExtend extends ScrollView {

    public ScrollViewExtend(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
