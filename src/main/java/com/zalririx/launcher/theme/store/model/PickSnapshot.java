/*
 * Serializable record of one pick's offer, package, title, icon URL, active flag and click type;
 * clear resets every field to its initial value so the instance can be reused.
 */
package com.zalririx.launcher.theme.store.model;

import java.io.Serializable;

public final class PickSnapshot implements Serializable {
    
    public String offerId;
    public String packageName;
    public String title;
    public String iconUrl;
    public boolean active = true;
    public int clickType = 0;

    public final void clear() {
        this.offerId = null;
        this.packageName = null;
        this.title = null;
        this.iconUrl = null;
        this.active = true;
        this.clickType = 0;
    }
}
