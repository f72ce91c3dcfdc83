/*
 * Test-host shim, not app code: Robolectric 4.18.1's WallpaperManager shadow names this API 36 class
 * in its method signatures, and the SDK 35 framework jar lacks it, so WallpaperManager cannot load
 * without it. Nothing on SDK 35 uses it.
 */
package android.app.wallpaper;

/**
 * No members: only the class's presence matters, so those shadow signatures resolve.
 */
public final class WallpaperDescription {
}
