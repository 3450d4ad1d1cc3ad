/*
 * Lets a vertical LinearLayoutManager be created without arguments, passing null for the context.
 */
package com.example.hotword.utils;

import android.support.v7.widget.LinearLayoutManager;

/** A vertical list; LinearLayoutManager does not use the context it is given. */
public class ListLayoutManager extends LinearLayoutManager {

    public ListLayoutManager() {
        super(null);
    }
}
