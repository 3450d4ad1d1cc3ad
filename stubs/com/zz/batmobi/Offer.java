/*
 * Holds one ad offer's fields, set once by the constructor and returned unchanged by the getters;
 * nothing is fetched or checked.
 */
package com.zz.batmobi;

/** Stand-in for the BatMobi ad SDK's offer: a plain holder. */
public class Offer {
    private final String campId, clickUrl, clickCallbackUrl, mobileAppId, iconGp, name, description, category;
    private final int preload;

    public Offer(String campId, String clickUrl, String clickCallbackUrl, String mobileAppId, String iconGp,
            String name, String description, int preload, String category) {
        this.campId = campId;
        this.clickUrl = clickUrl;
        this.clickCallbackUrl = clickCallbackUrl;
        this.mobileAppId = mobileAppId;
        this.iconGp = iconGp;
        this.name = name;
        this.description = description;
        this.preload = preload;
        this.category = category;
    }

    public String getCamp_id() { return campId; }
    public String getClick_url() { return clickUrl; }
    public String getClick_callback_url() { return clickCallbackUrl; }
    public String getMobile_app_id() { return mobileAppId; }
    public String getIcon_gp() { return iconGp; }
    public String getName() { return name; }
    public String getDescription() { return description; }
    public int getPreload() { return preload; }
    public String getCategory() { return category; }
}
