package com.melmetra.MinionRush.minionrushbanana;

import java.util.List;

/** Rotates over the registered interstitial networks. */
final class AdNetworkSelector {

    private static int next = 0;

    void initialize() {
        next = 0;
    }

    static InterstitialHelperBase nextInterstitialHelper() {
        final List<InterstitialHelperBase> helpers = AdNetworkRegistry.interstitialHelpers;
        if (helpers.isEmpty()) {
            return null;
        }
        return helpers.get(next++ % helpers.size());
    }
}
