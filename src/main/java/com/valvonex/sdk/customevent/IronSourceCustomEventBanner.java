/*
 * Adapts an IronSource banner to the SDK's custom event banner interface through one shared
 * instance. loadBannerAd checks SDK state, picks a banner size from the requested width and
 * height, creates the banner layout and reports loaded at once. The ad request itself is made by
 * showBannerAd, and its result arrives in bannerListener, which on the main thread puts the banner
 * into the container passed to show. The lock guards the banner, container, show listener and
 * lifecycle callbacks, which show, destroy and the listener share.
 */
package com.valvonex.sdk.customevent;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.valvonex.sdk.Reason;
import com.valvonex.sdk.util.CustomEventHandler;
import com.valvonex.sdk.util.DefaultActivityLifecycleCallbacks;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class IronSourceCustomEventBanner implements CustomEventBanner {
	private static final String LOG_TAG = "IronSourceCustomEvent";

	/**
	 * Every getInstance call returns this one object, so all banner requests share its activity,
	 * banner, container and listener, and a second load replaces the first one's banner.
	 */
	private static final IronSourceCustomEventBanner instance = new IronSourceCustomEventBanner();
	private Activity activity = null;
	private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = null;
	private IronSourceBannerLayout banner;
	private ViewGroup valvonexBannerView = null;
	private String placement = null;

	private final Object lock = new Object();
	private CustomEventShowListener customEventShowListener = null;

	private IronSourceCustomEventBanner() {
	}

	public static String getVersion() {
		return IronSourceCustomEvent.getVersion();
	}

	/**
	 * className is not used; the same instance is returned for any value.
	 */
	public static IronSourceCustomEventBanner getInstance(String className) {
		return instance;
	}

	public static void initSdk(final Context context, final List<String> dataList) {
		IronSourceCustomEvent.initSdk(context, dataList);
	}

	@Override
	public void loadBannerAd(Context context, final CustomEventLoadListener customEventLoadListener, String data,
	                         Map<String, Object> localExtras, String localDataString) {
		Log.v(LOG_TAG, "loadBannerAd() called with data=" + data);
		// Only the init callback sets this flag, so a load made before IronSource reports
		// completion fails immediately rather than waiting.
		if (!IronSourceCustomEvent.getSdkInitCompleted()) {
			Log.i(LOG_TAG, "Cannot load IronSource banner because it is still initializing");
			customEventLoadListener.onAdFailedToLoad(Reason.CUSTOM_EVENT_ERROR);
			return;
		}
		if (!(context instanceof Activity)) {
			Log.i(LOG_TAG, "Cannot load IronSource banner because context is not of type Activity");
			customEventLoadListener.onAdFailedToLoad(Reason.CUSTOM_EVENT_ERROR);
			return;
		}

		activity = (Activity) context;

		try {
			JSONObject customEventData = new JSONObject(data);
			// The casts need Double values under these keys. Anything else throws and is reported
			// as a load failure in the catch below. Rounding lets near values match, e.g. 319.6 by
			// 50.2 rounds to 320 by 50 and selects BANNER.
			long bannerWidth = Math.round((double) localExtras.get("valvonexAdWidth"));
			long bannerHeight = Math.round((double) localExtras.get("valvonexAdHeight"));
			// SMART is kept for any size not listed below, e.g. 728 by 90.
			ISBannerSize bannerSize = ISBannerSize.SMART;

			if (bannerWidth == 320 && bannerHeight == 50) // Regular portrait banner
				bannerSize = ISBannerSize.BANNER;
			else if (bannerWidth == 300 && bannerHeight == 250) // Medium Rectangle
				bannerSize = ISBannerSize.RECTANGLE;
			else if (bannerWidth == 320 && bannerHeight == 90) // Large portrait banner
				bannerSize = ISBannerSize.LARGE;

			// A missing placement stays null, which showBannerAd treats as the default placement.
			placement = customEventData.optString("placement", null);
			synchronized (lock) {
				banner = IronSource.createBanner(activity, bannerSize);
			}
			// Loaded is reported as soon as the layout exists. No ad has been fetched yet, and a
			// fill failure surfaces later as a show failure through onBannerAdLoadFailed.
			customEventLoadListener.onAdLoaded();
		} catch (Exception e) {
			Log.w(LOG_TAG, "Exception IronSource data and creating IronSource banner: " + e.toString());
			customEventLoadListener.onAdFailedToLoad(Reason.CUSTOM_EVENT_ERROR);
		}
	}

	@Override
	public void showBannerAd(ViewGroup adContainer, CustomEventShowListener eventShowListener) {
		synchronized (lock) {
			customEventShowListener = eventShowListener;
			valvonexBannerView = adContainer;

			// An earlier show's callbacks are replaced, not kept.
			if (activity != null && activityLifecycleCallbacks != null) {
				activity.getApplication().unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
			}

			activityLifecycleCallbacks = new DefaultActivityLifecycleCallbacks() {
				@Override
				public void onActivityPaused(Activity activity) {
					super.onActivityPaused(activity);

					if (IronSourceCustomEventBanner.this.activity == activity) {
						IronSource.onPause(activity);
					}
				}

				@Override
				public void onActivityResumed(Activity activity) {
					super.onActivityResumed(activity);

					if (IronSourceCustomEventBanner.this.activity == activity) {
						IronSource.onResume(activity);
					}
				}
			};

			// The callbacks are registered before the null-banner check, so they stay registered
			// even when the show fails, until destroy() removes them. With no activity, as after
			// destroy(), there is nothing to register with.
			if (activity != null) {
				activity.getApplication().registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
			}

			if (banner == null) {
				Log.w(LOG_TAG, "Cannot show IronSource banner because banner is null");
				CustomEventHandler.onAdFailedToShow(eventShowListener, Reason.INVALID_STATE);
				return;
			}

			// The listener is attached before loadBanner so the load result reaches it; the view
			// is added only when onBannerAdLoaded fires.
			banner.setBannerListener(bannerListener);

			try {
				if (TextUtils.isEmpty(placement)) {
					IronSource.loadBanner(banner);
				} else {
					IronSource.loadBanner(banner, placement);
				}
			} catch (Exception e) {
				Log.w(LOG_TAG, "Exception showing IronSource banner: " + e);
				CustomEventHandler.onAdFailedToShow(eventShowListener, Reason.CUSTOM_EVENT_ERROR);
			}
		}
	}

	@Override
	public void destroy() {
		Log.v(LOG_TAG, "destroy() called");
		// The work is posted to the main thread because it touches views. Cleanup therefore
		// happens after destroy() returns, not before. It tears down what was held when destroy()
		// was called, so a load and show made in between are kept.
		final Activity destroyedActivity;
		final Application.ActivityLifecycleCallbacks destroyedCallbacks;
		final ViewGroup destroyedView;
		final IronSourceBannerLayout destroyedBanner;
		synchronized (lock) {
			destroyedActivity = activity;
			destroyedCallbacks = activityLifecycleCallbacks;
			destroyedView = valvonexBannerView;
			destroyedBanner = banner;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				synchronized (lock) {
					// Comparing banner with the captured one shows whether loadBannerAd created a
					// new layout after destroy() was called; only when it did not are the shared
					// fields cleared.
					boolean unchanged = banner == destroyedBanner;
					if (unchanged) {
						customEventShowListener = null;
						activity = null;
						activityLifecycleCallbacks = null;
						valvonexBannerView = null;
						banner = null;
					}

					// The captured objects are torn down whether or not the shared fields were
					// cleared, so the old banner is destroyed even when a newer one has taken its
					// place.
					if (destroyedActivity != null) {
						destroyedActivity.getApplication().unregisterActivityLifecycleCallbacks(destroyedCallbacks);
					}

					if (destroyedView != null) {
						destroyedView.removeAllViews();
					}

					if (destroyedBanner != null) {
						// Errors from IronSource teardown are logged so they do not propagate on
						// the main thread.
						try {
							destroyedBanner.removeBannerListener();
							IronSource.destroyBanner(destroyedBanner);
						} catch (Exception e) {
							Log.w(LOG_TAG, "Exception destroying IronSource banner: " + e);
						}
					}
				}
			}
		});
	}

	private final BannerListener bannerListener = new BannerListener() {
		@Override
		public void onBannerAdLoaded() {
			Log.v(LOG_TAG, "IronSource onBannerAdLoaded() called");
			// The attach is posted because views must be changed on the main thread. The container
			// is read under the lock when the post runs, so if destroy has already cleared it, the
			// failure branch is taken.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					synchronized (lock) {
						if (valvonexBannerView != null) {
							// Clearing first leaves the banner as the container's only child.
							valvonexBannerView.removeAllViews();
							valvonexBannerView.addView(banner);
							banner.setVisibility(View.VISIBLE);
							CustomEventHandler.onAdShown(customEventShowListener);
						} else {
							Log.w(LOG_TAG, "Cannot show IronSource banner because banner view is null");
							CustomEventHandler.onAdFailedToShow(customEventShowListener, Reason.INVALID_STATE);
						}
					}
				}
			});
		}

		@Override
		public void onBannerAdLoadFailed(IronSourceError error) {
			Log.v(LOG_TAG, "IronSource onBannerAdLoadFailed() called with error: " + error.getErrorMessage());
			// showBannerAd issued the request, so a fill failure goes to the show listener, not
			// the load listener.
			CustomEventHandler.onAdFailedToShow(customEventShowListener, Reason.CUSTOM_EVENT_ERROR);
		}

		@Override
		public void onBannerAdClicked() {
			Log.v(LOG_TAG, "IronSource onBannerAdClicked() called");
			// Unlike onBannerAdLoaded, this callback and those below read the show listener
			// without the lock, on whatever thread IronSource uses.
			CustomEventHandler.onAdClicked(customEventShowListener);
		}

		@Override
		public void onBannerAdScreenPresented() {
			Log.v(LOG_TAG, "IronSource onBannerAdScreenPresented() called");
			CustomEventHandler.onAdExpanded(customEventShowListener);
		}

		@Override
		public void onBannerAdScreenDismissed() {
			Log.v(LOG_TAG, "IronSource onBannerAdScreenDismissed() called");
			CustomEventHandler.onAdCollapsed(customEventShowListener);
		}

		@Override
		public void onBannerAdLeftApplication() {
			// Only logged; no event is forwarded.
			Log.v(LOG_TAG, "IronSource onBannerAdLeftApplication() called");
		}
	};
}
