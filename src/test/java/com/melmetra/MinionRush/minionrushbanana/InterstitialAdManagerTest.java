package com.melmetra.MinionRush.minionrushbanana;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdManagerTest {

    private final AtomicInteger done = new AtomicInteger();

    /** InterstitialAdManager's static state outlives each test's Application: start it anew. */
    @Before
    public void selectFromThisAppsNetworks() {
        InterstitialAdManager.selectNextInterstitialNetwork();
        InterstitialHelperBase.audioServiceReceiver = null;
    }

    /** Reads one of InterstitialAdManager's private static fields. */
    private static Object field(final String name) throws Exception {
        final java.lang.reflect.Field field = InterstitialAdManager.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static InterstitialHelperBase helper() throws Exception {
        return (InterstitialHelperBase) field("interstitialHelper");
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.melmetra.MinionRush.minionrushbanana.interstitial", Context.MODE_PRIVATE);
    }

    private static LinearLayout layoutIn(final Activity activity) {
        final LinearLayout layout = new LinearLayout(activity);
        layout.addView(new View(activity));
        activity.setContentView(layout);
        return layout;
    }

    @Test
    public void appStartsAndShowsAds() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AdApplication);
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(InterstitialAdManager.showBannerAd(activity, layoutIn(activity)));
        assertTrue(InterstitialAdManager.showInterstitialAd(activity, null));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void setUpWaitsUntilExpirationIsNear() throws Exception {
        final long now = System.currentTimeMillis();
        prefs().edit().putLong("interstitialAdExpiration", now + 360000L).commit();
        Robolectric.buildActivity(Activity.class).setup();
        assertFalse((Boolean) field("interstitialInitialized"));
        prefs().edit().putLong("interstitialAdExpiration", now + 240000L).commit();
        Robolectric.buildActivity(Activity.class).setup();
        assertTrue((Boolean) field("interstitialInitialized"));
    }

    @Test
    public void failedInitializationTriesOneOtherNetwork() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(InterstitialAdManager.showInterstitialAd(activity, done::incrementAndGet));
        assertEquals(1, done.get());
        // Created, started and shown: three attempts, each switching once, end on the second network.
        assertSame(AdNetworkRegistry.interstitialHelpers.get(1), helper());
    }

    @Test
    public void showInterstitialAdShowsThenWaitsForCooldown() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final long before = System.currentTimeMillis();
        assertTrue(InterstitialAdManager.showInterstitialAd(activity, done::incrementAndGet));
        final long expiration = prefs().getLong("interstitialAdExpiration", -1L);
        assertTrue(expiration >= before + 600000L && expiration <= System.currentTimeMillis() + 600000L);
        final int eventCount = prefs().getInt("interstitialAdEventCount", -1);
        assertTrue(eventCount >= 2 && eventCount <= 4);
        assertEquals(0, done.get());
        final Dialog ad = ShadowDialog.getLatestDialog();
        ad.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ad.isShowing());
        assertEquals(1, done.get());
        assertFalse(InterstitialAdManager.showInterstitialAd(activity, done::incrementAndGet));
        assertEquals(2, done.get());
    }

    @Test
    public void fourthNotReadyShowSwitchesNetwork() throws Exception {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InterstitialAdManager.selectNextInterstitialNetwork();
        final InterstitialHelperBase first = helper();
        // The show initializes the new network, whose ad loads only when the main looper runs.
        for (int i = 0; i < 3; i++) {
            assertFalse(InterstitialAdManager.showInterstitialAd(activity, null));
            assertSame(first, helper());
        }
        assertFalse(InterstitialAdManager.showInterstitialAd(activity, null));
        assertNotSame(first, helper());
    }

    @Test
    public void bannerStandsInGroupAtPositionAndLeavesWithActivity() {
        final ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        final LinearLayout layout = layoutIn(controller.get());
        assertTrue(InterstitialAdManager.showBannerAd(controller.get(), layout));
        assertEquals(2, layout.getChildCount());
        final View banner = layout.getChildAt(1);
        assertTrue(InterstitialAdManager.showBannerAd(controller.get(), layout, AdPosition.TOP));
        assertEquals(2, layout.getChildCount());
        assertSame(banner, layout.getChildAt(0));
        controller.pause().stop().destroy();
        assertEquals(1, layout.getChildCount());
        final Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        final LinearLayout nextLayout = layoutIn(next);
        assertTrue(InterstitialAdManager.showBannerAd(next, nextLayout, AdPosition.BOTTOM));
        assertNotSame(banner, nextLayout.getChildAt(1));
    }

    @Test
    public void lifecycleRegistersReceiverAndReleasesOnStopAndDestroy() throws Exception {
        final ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        final ActivityTracker[] trackers = {
                (ActivityTracker) field("activityTracker"),
                (ActivityTracker) field("lifecycleTracker")};
        assertEquals(1, audioReceivers());
        for (final ActivityTracker tracker : trackers) {
            assertEquals(1, tracker.startedActivities);
            assertSame(controller.get(), tracker.resumedActivity);
        }
        controller.pause().stop();
        assertEquals(0, audioReceivers());
        for (final ActivityTracker tracker : trackers) {
            assertEquals(0, tracker.startedActivities);
            assertEquals(null, tracker.resumedActivity);
        }
        assertTrue(helper().isInterstitialReady());
        controller.destroy();
        assertFalse(helper().isInterstitialReady());
        // Moving on: the next activity starts before the old one stops and is destroyed.
        final ActivityController<ReceiverCountingActivity> old = Robolectric.buildActivity(ReceiverCountingActivity.class).setup().pause();
        final ActivityController<Activity> next = Robolectric.buildActivity(Activity.class).setup();
        old.stop().destroy();
        assertEquals(0, old.get().receivers);
        assertEquals(1, audioReceivers());
        next.pause().stop();
        assertEquals(0, audioReceivers());
    }

    /** Counts the receivers that stay registered on this activity itself. */
    public static class ReceiverCountingActivity extends Activity {
        int receivers = 0;

        @Override
        public Intent registerReceiver(final BroadcastReceiver receiver, final IntentFilter filter) {
            receivers++;
            return super.registerReceiver(receiver, filter);
        }

        @Override
        public void unregisterReceiver(final BroadcastReceiver receiver) {
            receivers--;
            super.unregisterReceiver(receiver);
        }
    }

    private static long audioReceivers() {
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(wrapper -> wrapper.broadcastReceiver instanceof InterstitialHelperBase.AudioServiceReceiver).count();
    }
}
