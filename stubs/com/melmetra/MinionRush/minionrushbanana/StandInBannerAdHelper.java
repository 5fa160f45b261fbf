package com.melmetra.MinionRush.minionrushbanana;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for a banner ad network, a service that is not rebuilt here. Its banner is a plain
 * placeholder: one solid colour view of banner size (320 x 50 dp), made for the activity that
 * shows it.
 */
final class StandInBannerAdHelper extends BannerAdHelper {

    private final Map<Activity, View> banners = new HashMap<>();

    @Override
    boolean showBanner(final Activity activity, final ViewGroup viewGroup, final AdPosition adPosition) {
        View banner = banners.get(activity);
        if (banner == null) {
            final float density = activity.getResources().getDisplayMetrics().density;
            banner = new View(activity);
            banner.setBackgroundColor(Color.rgb(33, 150, 243));
            banner.setLayoutParams(new ViewGroup.LayoutParams((int) (320 * density), (int) (50 * density)));
            banners.put(activity, banner);
        }
        removeFromGroup(banner);
        viewGroup.addView(banner, adPosition == AdPosition.TOP ? 0 : -1);
        return banner.getParent() == viewGroup;
    }

    @Override
    void destroy(final Activity activity) {
        final View banner = banners.remove(activity);
        if (banner != null) {
            removeFromGroup(banner);
        }
    }

    private static void removeFromGroup(final View banner) {
        if (banner.getParent() != null) {
            ((ViewGroup) banner.getParent()).removeView(banner);
        }
    }
}
