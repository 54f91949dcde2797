/* Stand-in for the Google Mobile Ads SDK class AdSize: a plain replacement so the app runs under Robolectric; not the vendor's code. */
package com.google.android.gms.ads;

/**
 * A banner size in dp. A width of -1 means the full width and a height of -2 means the height is
 * chosen automatically.
 */
public final class AdSize {

    /** Smart banner: full width, automatic height. */
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    /** Large banner: 320x100 dp. */
    public static final AdSize LARGE_BANNER = new AdSize(320, 100);

    /** Banner: 320x50 dp. */
    public static final AdSize BANNER = new AdSize(320, 50);

    /** Width in dp, or -1 for the full width. */
    public final int width;

    /** Height in dp, or -2 for an automatic height. */
    public final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Returns the width in dp, or -1 for the full width. */
    public int getWidth() {
        return width;
    }

    /** Returns the height in dp, or -2 for an automatic height. */
    public int getHeight() {
        return height;
    }
}
