/*
 * Static wallpaper checks that each fetch WallpaperManager for the application stored by
 * MivorioApplication, so its onCreate must have run first.
 */
package com.mivorio.dev570801.app606718;

import android.app.WallpaperManager;
import android.os.Build;

/**
 * What the device allows for wallpapers, from WallpaperManager.
 */
public final class DeviceSupport {
    private DeviceSupport() {
    }

    /**
     * True when the device has no wallpaper at all.
     */
    public static boolean isWallpaperUnsupported() {
        // isWallpaperSupported exists from API 23; older devices answer false here, treated as
        // supported.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !wallpaperManager().isWallpaperSupported();
    }

    /**
     * True when the user may not set the wallpaper.
     */
    public static boolean isRestricted() {
        // isSetWallpaperAllowed exists from API 24, so older devices are never reported
        // restricted.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !wallpaperManager().isSetWallpaperAllowed();
    }

    private static WallpaperManager wallpaperManager() {
        return WallpaperManager.getInstance(MivorioApplication.getInstance());
    }
}
