/*
 * Every method has an empty body, so a banner load started through this class never calls the
 * given load listener; getInstance ignores its class name and builds a new object on each call,
 * and initSdk does nothing.
 */
package com.valvonex.sdk.customevent;

import android.content.Context;
import android.view.ViewGroup;

import java.util.List;
import java.util.Map;

/**
 * A custom event banner whose load never answers.
 */
public class SilentCustomEventBanner implements CustomEventBanner {
    public static SilentCustomEventBanner getInstance(String className) {
        return new SilentCustomEventBanner();
    }

    public static void initSdk(Context context, List<String> dataList) {
    }

    @Override
    public void loadBannerAd(Context context, CustomEventLoadListener customEventLoadListener, String data,
                             Map<String, Object> localExtras, String localDataString) {
    }

    @Override
    public void showBannerAd(ViewGroup adContainer, CustomEventShowListener eventShowListener) {
    }

    @Override
    public void destroy() {
    }
}
