package com.melmetra.MinionRush.minionrushbanana;

/** Holds the current ad settings. */
final class AdSettings {

    static AdSettingsValue current = null;
}
