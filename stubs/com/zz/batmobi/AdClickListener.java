package com.zz.batmobi;

/** Stand-in for the BatMobi ad SDK's click callback. */
public interface AdClickListener {
    void onClickError(String error);

    void onClickEnd(Offer offer);
}
