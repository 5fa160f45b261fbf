package com.melmetra.MinionRush.minionrushbanana;

import android.app.Activity;

/** Tracks the activities like ActivityTracker, and holds the banner network. */
final class AdLifecycleTracker extends ActivityTracker {

    private BannerAdHelper bannerHelper = null;

    @Override
    void initialize() {
        super.initialize();
        bannerHelper = null;
    }

    void prepareBanner() {
        if (bannerHelper == null) {
            bannerHelper = AdNetworkRegistry.bannerHelper;
        }
    }

    BannerAdHelper getBannerHelper() {
        return bannerHelper;
    }

    @Override
    void onDestroy(final Activity activity) {
        super.onDestroy(activity);
        if (bannerHelper != null) {
            bannerHelper.destroy(activity);
        }
    }
}
