/*
 * For the phone, not the app: Robolectric 4.18.1's wallpaper shadow names this class, which
 * Android 36 added, so on SDK 35 WallpaperManager can't load without it. Nothing uses it.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
