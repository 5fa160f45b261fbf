package com.melmetra.MinionRush.minionrushbanana;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/** One interstitial ad network, as InterstitialAdManager drives it. */
abstract class InterstitialHelperBase {

    /** Set by a helper that wants the audio service receiver registered. */
    static boolean audioReceiverEnabled = false;
    static AudioServiceReceiver audioServiceReceiver = null;

    abstract boolean initializeInterstitial(Activity activity);

    abstract boolean isInterstitialReady();

    /**
     * Shows the ad and returns whether it was shown. onDone, which may be null, then belongs to
     * the helper: it runs once, when the ad closes, or at once when nothing is shown.
     */
    abstract boolean showInterstitial(Runnable onDone);

    abstract void destroy(Activity activity);

    static class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            Log.i("AdManager", "AudioServiceReceiver received: " + intent);
        }
    }
}
