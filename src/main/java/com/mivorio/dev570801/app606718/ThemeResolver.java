/*
 * Reads the theme from the activity's manifest entry by its component name, falling back to the
 * application theme.
 */
package com.mivorio.dev570801.app606718;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Finds the theme an activity runs with: its own from the manifest, else the application's.
 */
public final class ThemeResolver {
    private ThemeResolver() {
    }

    public static int resolveTheme(Activity activity) {
        try {
            return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).getThemeResource();
        } catch (PackageManager.NameNotFoundException e) {
            return activity.getApplicationInfo().theme;
        }
    }
}
