package com.melmetra.MinionRush.minionrushbanana;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in for an interstitial ad network, a service that is not rebuilt here. It "loads" an ad
 * on the main looper when the device has a connection, and shows it as a full-screen placeholder:
 * a Dialog holding one solid colour view, closed by a tap or by back.
 */
final class StandInInterstitialHelper extends InterstitialHelperBase {

    private Activity activity = null;
    private boolean ready = false;

    @Override
    boolean initializeInterstitial(final Activity activity) {
        // Its ads play sound.
        audioReceiverEnabled = true;
        final ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo network = connectivity.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            return false;
        }
        this.activity = activity;
        load();
        return true;
    }

    private void load() {
        ready = false;
        new Handler(Looper.getMainLooper()).post(() -> ready = activity != null);
    }

    @Override
    boolean isInterstitialReady() {
        return ready;
    }

    @Override
    boolean showInterstitial(final Runnable onDone) {
        if (!ready) {
            if (onDone != null) {
                onDone.run();
            }
            return false;
        }
        ready = false;
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        final View placeholder = new View(activity);
        placeholder.setBackgroundColor(Color.rgb(255, 152, 0));
        placeholder.setOnClickListener(view -> dialog.dismiss());
        dialog.setContentView(placeholder);
        dialog.setOnDismissListener(closed -> {
            if (onDone != null) {
                onDone.run();
            }
            load();
        });
        dialog.show();
        return true;
    }

    @Override
    void destroy(final Activity activity) {
        this.activity = null;
        ready = false;
    }
}
