/*
 * Stand-in for the ironSource mediation SDK 7.x (not served in the 7.x API by any registry): only
 * the members that this project calls, enough to let its code run. Not the real SDK.
 */
package com.ironsource.mediationsdk;

/**
 * A banner size in dp.
 */
public class ISBannerSize {
    public static final ISBannerSize BANNER = new ISBannerSize(320, 50);
    public static final ISBannerSize LARGE = new ISBannerSize(320, 90);
    public static final ISBannerSize RECTANGLE = new ISBannerSize(300, 250);
    /**
     * Always 320x50 here; in ironSource, SMART grows to 728x90 on tablets.
     */
    public static final ISBannerSize SMART = new ISBannerSize(320, 50);

    final int width;
    final int height;

    public ISBannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
