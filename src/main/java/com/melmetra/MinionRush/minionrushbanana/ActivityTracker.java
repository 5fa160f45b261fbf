package com.melmetra.MinionRush.minionrushbanana;

import android.app.Activity;

/** Keeps the count of started activities and the resumed activity. */
class ActivityTracker {

    int startedActivities = 0;
    Activity resumedActivity = null;

    void initialize() {
        startedActivities = 0;
        resumedActivity = null;
    }

    void onStart() {
        startedActivities++;
    }

    void onStop() {
        startedActivities--;
    }

    void onResume(final Activity activity) {
        resumedActivity = activity;
    }

    void onPause(final Activity activity) {
        if (resumedActivity == activity) {
            resumedActivity = null;
        }
    }

    void onDestroy(final Activity activity) {
        onPause(activity);
    }
}
