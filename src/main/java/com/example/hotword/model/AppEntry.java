/*
 * A plain holder for one app of the search grid; every field starts null and is set directly.
 */
package com.example.hotword.model;

import android.content.ComponentName;
import android.graphics.Bitmap;

/** An app offered in the search grid: the activity it starts, its label and its icon. */
public class AppEntry {
    public ComponentName component;
    public CharSequence label;
    public Bitmap icon;
}
