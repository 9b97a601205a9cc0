package android.app.wallpaper;

/**
 * Test-only stand-in for the SDK 36 class android.app.wallpaper.WallpaperDescription, which the
 * SDK 35 device jar lacks. Robolectric 4.18.1's ShadowWallpaperManager names it in its methods,
 * so without it WallpaperManager cannot be used on SDK 35 (robolectric issue #11520). The app
 * never uses it; it only has to exist for the shadow's methods to resolve.
 */
public final class WallpaperDescription {
    private WallpaperDescription() {
    }
}
