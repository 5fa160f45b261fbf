package com.melmetra.MinionRush.minionrushbanana;

/** One set of ad settings. */
final class AdSettingsValue {
}
