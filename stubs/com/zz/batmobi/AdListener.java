package com.zz.batmobi;

import java.util.List;

/** Stand-in for the BatMobi ad SDK's load callback. */
public interface AdListener {
    void onAdLoadSuccess(List<Offer> offers);

    void onError(String error);
}
