package com.melmetra.MinionRush.minionrushbanana;

/** Where a banner goes in its group. */
public enum AdPosition {
    NONE,
    TOP,
    BOTTOM
}
