package com.melmetra.MinionRush.minionrushbanana;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The app's ad networks. */
final class AdNetworkRegistry {

    static List<InterstitialHelperBase> interstitialHelpers = Collections.emptyList();
    static BannerAdHelper bannerHelper = null;

    void initialize() {
        interstitialHelpers = Arrays.asList(new StandInInterstitialHelper(), new StandInInterstitialHelper());
        bannerHelper = new StandInBannerAdHelper();
    }
}
