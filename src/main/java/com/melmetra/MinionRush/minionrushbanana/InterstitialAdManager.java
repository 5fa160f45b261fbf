/*
 * Coordinates interstitial and banner ads for the app's activities through static state. Lifecycle
 * callbacks forward to two trackers and keep one tracked activity. They call
 * initializeInterstitial when a different activity starts or the helper is not yet initialized.
 * Interstitial pacing lives in a private SharedPreferences file: showInterstitialAd shows only
 * after the stored expiration time has passed, then pushes that time ten minutes ahead.
 * initializeInterstitial skips setup while more than five minutes of that wait remain. A network
 * switch goes through selectNextInterstitialNetwork, which runs after a failed initialization or
 * after repeated not-ready checks.
 */
package com.melmetra.MinionRush.minionrushbanana;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.ViewGroup;

import java.util.Random;

/**
 * Holds only static members, so every caller shares one tracked activity, one selected helper and
 * one set of counters.
 */
public final class InterstitialAdManager {

    /**
     * The activity ads are bound to; it is set on create and start, cleared only when that same
     * activity is destroyed, and compared by identity in each callback.
     */
    private static Activity activity = null;
    private static AdLifecycleTracker lifecycleTracker = new AdLifecycleTracker();
    private static ActivityTracker activityTracker = new ActivityTracker();
    /**
     * Current interstitial network; it is null until selectNextInterstitialNetwork picks one, and
     * it stays null if the selector returns none.
     */
    private static InterstitialHelperBase interstitialHelper = null;
    private static AdNetworkSelector networkSelector = new AdNetworkSelector();
    private static AdNetworkRegistry networkRegistry = new AdNetworkRegistry();
    /**
     * True only after the current helper's initializeInterstitial returned true; reset to false
     * whenever a network is selected or initialization starts.
     */
    private static boolean interstitialInitialized = false;

    /**
     * Consecutive show attempts that found the helper not ready; reset on a successful ready check
     * and on every network switch.
     */
    private static int notReadyCount = 0;

    /**
     * Initializes the selector, the registry and both trackers, in this order.
     */
    static void startTrackers() {
        networkSelector.initialize();
        networkRegistry.initialize();
        lifecycleTracker.initialize();
        activityTracker.initialize();
    }

    /**
     * Always rebinds to the new activity and reinitializes, even if the same activity was already
     * tracked.
     */
    static void onActivityCreated(final Activity activity) {
        final String createdMessage = "onActivityCreated: " + activity;
        final String settingMessage = "Setting mActivity: " + activity + ", was: " + InterstitialAdManager.activity;
        InterstitialAdManager.activity = activity;
        initializeInterstitial(activity);
    }

    /**
     * Always reports true; no setting is read.
     */
    static boolean isAdsEnabled() {
        return true;
    }

    private static BannerAdHelper getBannerHelper() {
        BannerAdHelper bannerAdHelper = lifecycleTracker.getBannerHelper();
        return bannerAdHelper;
    }

    public static boolean showBannerAd(final Activity activity, final ViewGroup viewGroup) {
        lifecycleTracker.prepareBanner();
        // This overload shows the banner with AdPosition.NONE.
        final AdPosition none = AdPosition.NONE;
        lifecycleTracker.prepareBanner();
        final BannerAdHelper bannerHelper = getBannerHelper();
        // Returns false without showing anything when the lifecycle tracker has no banner helper.
        if (bannerHelper != null) {
            return bannerHelper.showBanner(activity, viewGroup, none);
        }
        return false;
    }

    public static boolean showBannerAd(final Activity activity, final ViewGroup viewGroup, final AdPosition adPosition) {
        lifecycleTracker.prepareBanner();
        final BannerAdHelper bannerHelper = getBannerHelper();
        if (bannerHelper != null) {
            return bannerHelper.showBanner(activity, viewGroup, adPosition);
        }
        return false;
    }

    static void onActivityResumed(final Activity activity) {
        activityTracker.onResume(activity);
        lifecycleTracker.onResume(activity);
        if (InterstitialAdManager.activity == activity && InterstitialAdManager.interstitialHelper != null) {
            final InterstitialHelperBase interstitialHelper = InterstitialAdManager.interstitialHelper;
        }
    }

    static void onActivityStarted(final Activity activity) {
        activityTracker.onStart();
        lifecycleTracker.onStart();
        final String matchMessage = "activity " + ((InterstitialAdManager.activity == activity) ? "matches mActivity" : "does not match mActivity");
        final String initializedMessage = "mInterstitialInitialized: " + interstitialInitialized;
        // Reinitializes when a different activity starts, or when an earlier attempt left the
        // helper uninitialized, for example because the five-minute window in
        // initializeInterstitial skipped setup.
        if (InterstitialAdManager.activity != activity || !interstitialInitialized) {
            final String settingMessage = "Setting mActivity: " + activity + ", was: " + InterstitialAdManager.activity;
            initializeInterstitial(InterstitialAdManager.activity = activity);
        }
        if (InterstitialAdManager.activity != activity && !interstitialInitialized) {
            final String settingMessage = "Setting mActivity: " + activity + ", was: " + InterstitialAdManager.activity;
            InterstitialAdManager.activity = activity;
            initializeInterstitial(activity);
        }
        if (InterstitialAdManager.activity == activity && InterstitialAdManager.interstitialHelper != null) {
            final InterstitialHelperBase interstitialHelper = InterstitialAdManager.interstitialHelper;
            // Register the shared audio service receiver once, if the helper asks for it. It goes on
            // the application, so it outlives the activity that started it.
            if (InterstitialHelperBase.audioReceiverEnabled && InterstitialHelperBase.audioServiceReceiver == null) {
                final IntentFilter filter = new IntentFilter("");
                filter.addCategory("android.intent.category.DEFAULT");
                InterstitialHelperBase.audioServiceReceiver = new InterstitialHelperBase.AudioServiceReceiver();
                activity.getApplicationContext().registerReceiver(InterstitialHelperBase.audioServiceReceiver, filter);
            }
        }
    }

    static void onActivityPaused(final Activity activity) {
        activityTracker.onPause(activity);
        lifecycleTracker.onPause(activity);
        if (InterstitialAdManager.activity == activity && InterstitialAdManager.interstitialHelper != null) {
            final InterstitialHelperBase interstitialHelper = InterstitialAdManager.interstitialHelper;
        }
    }

    static void onActivityStopped(final Activity activity) {
        activityTracker.onStop();
        lifecycleTracker.onStop();
        if (InterstitialAdManager.activity == activity && InterstitialAdManager.interstitialHelper != null) {
            final InterstitialHelperBase interstitialHelper = InterstitialAdManager.interstitialHelper;
            // The shared receiver is dropped only when the tracked activity stops, so it stays while
            // the app moves from one activity to the next.
            if (InterstitialHelperBase.audioServiceReceiver != null) {
                // Unregistering a receiver that is not registered throws IllegalArgumentException;
                // it is caught so the reference below is still cleared.
                try {
                    activity.getApplicationContext().unregisterReceiver(InterstitialHelperBase.audioServiceReceiver);
                } catch (IllegalArgumentException e) {
                    final String errorMessage = "IllegalArgumentException calling unRegisterReceiver: " + e.getMessage();
                    e.printStackTrace();
                }
                InterstitialHelperBase.audioServiceReceiver = null;
            }
        }
    }

    static void onActivityDestroyed(final Activity activity) {
        activityTracker.onDestroy(activity);
        lifecycleTracker.onDestroy(activity);
        // Only the tracked activity releases the helper and the static reference, so destroying
        // any other activity leaves the current binding in place.
        if (InterstitialAdManager.activity == activity) {
            if (InterstitialAdManager.interstitialHelper != null) {
                InterstitialAdManager.interstitialHelper.destroy(activity);
            }
            final String settingMessage = "Setting mActivity: null, was: " + InterstitialAdManager.activity;
            InterstitialAdManager.activity = null;
        }
    }

    static void onActivitySaveInstanceState(final Activity activity) {
        if (InterstitialAdManager.activity == activity && InterstitialAdManager.interstitialHelper != null) {
            final InterstitialHelperBase interstitialHelper = InterstitialAdManager.interstitialHelper;
        }
    }

    static void selectNextInterstitialNetwork() {
        // Restarts the not-ready streak so the new network gets its own three tolerated misses.
        notReadyCount = 0;
        // The new helper has not been initialized yet, so shows are blocked until
        // initializeInterstitial succeeds.
        interstitialInitialized = false;
        // The selector decides the order; a null result leaves no helper, and the next
        // initializeInterstitial or showInterstitialAd call tries selecting again.
        interstitialHelper = AdNetworkSelector.nextInterstitialHelper();
        final String selectedMessage = "SELECTED: " + ((interstitialHelper != null) ? interstitialHelper.getClass().getSimpleName() : "(null)");
        if (interstitialHelper != null) {
            final InterstitialHelperBase interstitialHelper = InterstitialAdManager.interstitialHelper;
        }
    }

    private static void initializeInterstitial(final Activity activity) {
        // Cleared first so that a skipped or failed setup leaves shows blocked.
        interstitialInitialized = false;
        if (interstitialHelper == null) {
            Log.w("AdManager", "initializeInterstitial called without any ad network selected, calling selectNextInterstitialNetwork()...");
            selectNextInterstitialNetwork();
        }
        if (interstitialHelper != null) {
            final SharedPreferences sharedPreferences = activity.getSharedPreferences("com.melmetra.MinionRush.minionrushbanana.interstitial", Context.MODE_PRIVATE);
            // A missing key gives -1, which is always in the past, so the first run initializes at
            // once.
            final long expiration = sharedPreferences.getLong("interstitialAdExpiration", -1L);
            final long currentTimeMillis = System.currentTimeMillis();
            boolean timeToInitialize = false;
            // Setup runs once fewer than 300000 ms (five minutes) remain before the next show is
            // allowed. Example: right after a show the expiration is now + 600000, a gap of
            // 600000, so setup waits; six minutes later the gap is 240000, so setup runs.
            if (expiration - currentTimeMillis < 300000L) {
                timeToInitialize = true;
            }
            final String timeMessage = "isTimeToInitialize based on time: " + timeToInitialize;
            if (timeToInitialize) {
                final InterstitialHelperBase interstitialHelper = InterstitialAdManager.interstitialHelper;
                final String readyMessage = "Ready to initialize, calling " + interstitialHelper.getClass().getSimpleName() + ".initializeInterstitial()";
                interstitialInitialized = interstitialHelper.initializeInterstitial(activity);
                // On failure the next network is selected and tried exactly once; a second failure
                // leaves interstitialInitialized false until a later call.
                if (!interstitialInitialized) {
                    Log.w("AdManager", "Initialize failed, calling selectNextInterstitialNetwork");
                    selectNextInterstitialNetwork();
                    if (InterstitialAdManager.interstitialHelper != null) {
                        final InterstitialHelperBase interstitialHelper2 = InterstitialAdManager.interstitialHelper;
                        final String retryMessage = "Second time's the charm, calling " + interstitialHelper2.getClass().getSimpleName() + ".initializeInterstitial()";
                        interstitialInitialized = interstitialHelper2.initializeInterstitial(activity);
                    }
                }
            }
        }
    }

    public static boolean showInterstitialAd(final Activity activity, Runnable onDone) {
        boolean enoughTime = false;
        boolean interstitial = false;
        // A missing or uninitialized helper gets one setup attempt here; the time window may still
        // skip it, and then no ad shows.
        if (InterstitialAdManager.interstitialHelper == null || !InterstitialAdManager.interstitialInitialized) {
            Log.w("AdManager", "showInterstitialAd called without any ad network selected, calling initializeInterstitial() to select one and initialize it...");
            initializeInterstitial(activity);
        }
        if (InterstitialAdManager.interstitialHelper != null && InterstitialAdManager.interstitialInitialized) {
            final SharedPreferences sharedPreferences = activity.getSharedPreferences("com.melmetra.MinionRush.minionrushbanana.interstitial", Context.MODE_PRIVATE);
            final long expiration = sharedPreferences.getLong("interstitialAdExpiration", -1L);
            final long currentTimeMillis = System.currentTimeMillis();
            // Shows are allowed only after the stored expiration; the default of -1 lets the first
            // show through.
            if (currentTimeMillis > expiration) {
                enoughTime = true;
            }
            final String enoughTimeMessage = "hasEnoughTimePassed enoughTime: " + enoughTime;
            if (enoughTime) {
                final InterstitialHelperBase interstitialHelper = InterstitialAdManager.interstitialHelper;
                if (interstitialHelper.isInterstitialReady()) {
                    InterstitialAdManager.notReadyCount = 0;
                    final String readyMessage = "Ready to show, calling " + interstitialHelper.getClass().getSimpleName() + ".showInterstitial()";
                    // Pushes the next allowed show ten minutes (600000 ms) ahead before showing;
                    // both preference writes use apply, so they are stored asynchronously.
                    final long newExpiration = System.currentTimeMillis() + 600000L;
                    final SharedPreferences.Editor edit = activity.getSharedPreferences("com.melmetra.MinionRush.minionrushbanana.interstitial", Context.MODE_PRIVATE).edit();
                    edit.putLong("interstitialAdExpiration", newExpiration);
                    edit.apply();
                    final String updateMessage = "updateTimestamp expirationTime: " + newExpiration;
                    // nextInt(3) yields 0 to 2, so the stored event count is 2, 3 or 4.
                    final int eventCount = new Random().nextInt(3) + 2;
                    final String resetMessage = "resetEventCount eventCount: " + eventCount;
                    final SharedPreferences.Editor edit2 = activity.getSharedPreferences("com.melmetra.MinionRush.minionrushbanana.interstitial", Context.MODE_PRIVATE).edit();
                    edit2.putInt("interstitialAdEventCount", eventCount);
                    edit2.apply();
                    interstitial = interstitialHelper.showInterstitial(onDone);
                    // The callback has been handed to the helper, so the fallback at the end does
                    // not run it here.
                    onDone = null;
                }
                else {
                    final String notReadyMessage = "Not ready to show an ad yet. mNotReadyCounter = " + InterstitialAdManager.notReadyCount;
                    // Because of the pre-increment, the fourth not-ready result in a row (count
                    // becomes 4) switches networks; the first three are only counted.
                    if (++InterstitialAdManager.notReadyCount > 3) {
                        Log.w("AdManager", "Too many not readies in a row, switching to another ad network.");
                        selectNextInterstitialNetwork();
                    }
                }
            }
        }
        // When nothing was shown, onDone runs right away so the caller's flow continues without an
        // ad.
        if (!interstitial && onDone != null) {
            onDone.run();
        }
        return interstitial;
    }
}
