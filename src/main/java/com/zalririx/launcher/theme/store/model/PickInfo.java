/*
 * Mutable holder for one pick's sort order, offer id, score, selection state, package, icon path
 * and summary.
 */
package com.zalririx.launcher.theme.store.model;

public final class PickInfo {
    public int sortOrder = 0;
    public String offerId;
    public int score;
    public boolean selected = false;
    
    public String packageName;
    public String iconPath;
    public String summary;
}
