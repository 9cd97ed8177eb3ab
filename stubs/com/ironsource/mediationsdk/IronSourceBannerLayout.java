/*
 * Stand-in for the ironSource mediation SDK 7.x (not served in the 7.x API by any registry): only
 * the members that this project calls, enough to let its code run. Not the real SDK.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.sdk.BannerListener;

/**
 * An ironSource banner: a plain coloured view of its size.
 */
public class IronSourceBannerLayout extends FrameLayout {
    BannerListener bannerListener = null;

    IronSourceBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
        float density = activity.getResources().getDisplayMetrics().density;
        setMinimumWidth(Math.round(size.width * density));
        setMinimumHeight(Math.round(size.height * density));
        // A solid orange fill stands in for the ad; ironSource puts the network's ad view inside
        // the layout.
        setBackgroundColor(Color.rgb(255, 140, 0));
    }

    public void setBannerListener(BannerListener listener) {
        bannerListener = listener;
    }

    public void removeBannerListener() {
        bannerListener = null;
    }
}
