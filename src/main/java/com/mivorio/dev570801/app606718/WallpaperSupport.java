/*
 * Static helpers: isChooserPreferred is a fixed true, hasWallpaperPicker asks the package manager,
 * openWallpaperPicker starts the picker.
 */
package com.mivorio.dev570801.app606718;

import android.app.Activity;
import android.content.Intent;

/**
 * The system's own wallpaper picker, used when the ACTION_ATTACH_DATA chooser cannot start.
 */
public final class WallpaperSupport {
    private WallpaperSupport() {
    }

    /**
     * The chooser is always preferred: the wallpaper is not set directly from the asset.
     */
    public static boolean isChooserPreferred() {
        return true;
    }

    public static boolean hasWallpaperPicker() {
        // Resolves through the stored application's package manager; null means no activity
        // handles ACTION_SET_WALLPAPER, and startActivity would then throw
        // ActivityNotFoundException.
        return new Intent(Intent.ACTION_SET_WALLPAPER).resolveActivity(MivorioApplication.getInstance().getPackageManager()) != null;
    }

    public static void openWallpaperPicker(Activity activity) {
        // Check hasWallpaperPicker first.
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
