/*
 * Stands in for the phone's android.app.wallpaper.WallpaperDescription (Android 16). Robolectric
 * 4.18.1's ShadowWallpaperManager names it in its signatures, but the SDK 35 android-all jar lacks
 * it, so WallpaperManager fails to load (robolectric issue #11520). Only the type is needed.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
