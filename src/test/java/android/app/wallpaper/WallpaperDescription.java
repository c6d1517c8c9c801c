package android.app.wallpaper;

/**
 * Test stand-in for the API 36 class that Robolectric's WallpaperManager shadow names in its
 * methods; the SDK 35 android-all jar lacks it, so WallpaperManager could not load in tests.
 */
public final class WallpaperDescription {
}
