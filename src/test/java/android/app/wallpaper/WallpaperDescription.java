package android.app.wallpaper;

/**
 * Empty test-only class: Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36 type in its
 * fields and methods, and without it WallpaperManager cannot load on SDK 35.
 */
public class WallpaperDescription {
}
