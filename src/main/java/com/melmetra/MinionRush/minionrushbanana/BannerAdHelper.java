package com.melmetra.MinionRush.minionrushbanana;

import android.app.Activity;
import android.view.ViewGroup;

/** One banner ad network. */
abstract class BannerAdHelper {

    abstract boolean showBanner(Activity activity, ViewGroup viewGroup, AdPosition adPosition);

    abstract void destroy(Activity activity);
}
