/*
 * Adapts IronSource interstitials to the SDK's custom event interstitial interface through one
 * shared instance. setEventListener, called during SDK init, gives IronSource a static listener
 * that forwards each event to whichever load or show listener the instance holds at that moment.
 * loadInterstitialAd stores the load listener, registers lifecycle callbacks that forward pause
 * and resume of its activity, and starts the load. showInterstitialAd stores the show listener and
 * shows if an ad is ready, and destroy clears both listeners and the callbacks. The placement used
 * by a show is the one parsed by the latest load.
 */
package com.valvonex.sdk.customevent;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.valvonex.sdk.Reason;
import com.valvonex.sdk.util.DefaultActivityLifecycleCallbacks;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class IronSourceCustomEventInterstitial implements CustomEventInterstitial {
	private static final String LOG_TAG = "IronSourceCustomEvent";

	/**
	 * Every getInstance call returns this object, so a new load or show replaces the listeners of
	 * any earlier one, and late events for the earlier request reach the newer listener.
	 */
	private static final IronSourceCustomEventInterstitial instance = new IronSourceCustomEventInterstitial();
	private Activity activity = null;
	private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = null;
	private CustomEventLoadListener customEventLoadListener = null;
	private CustomEventShowListener customEventShowListener = null;
	private String placement = null;

	private final Object lock = new Object();

	private IronSourceCustomEventInterstitial() {
	}

	public static String getVersion() {
		return IronSourceCustomEvent.getVersion();
	}

	/**
	 * className is not used; the same instance is returned for any value.
	 */
	public static IronSourceCustomEventInterstitial getInstance(String className) {
		return instance;
	}

	public static void initSdk(final Context context, final List<String> dataList) {
		IronSourceCustomEvent.initSdk(context, dataList);
	}

	/**
	 * IronSourceCustomEvent.initSdk calls this before IronSource.init. The callbacks read the
	 * instance's listeners without the lock, so after destroy() they find null and the events are
	 * dropped.
	 */
	public static void setEventListener() {
		IronSource.setInterstitialListener(new InterstitialListener() {
			/**
			 * Invoked when the interstitial ad was loaded successfully.
			 */
			@Override
			public void onInterstitialAdReady() {
				Log.v(LOG_TAG, "IronSource onInterstitialAdReady() called");

				if (instance.customEventLoadListener != null) {
					instance.customEventLoadListener.onAdLoaded();
				}
			}

			/**
			 * Invoked when there is no Interstitial Ad Available after calling load ad
			 *
			 * @param error - Object which contains details decription if Ad load failed
			 */
			@Override
			public void onInterstitialAdLoadFailed(IronSourceError error) {
				Log.v(LOG_TAG, "IronSource onInterstitialAdLoadFailed() called with error: " + error.getErrorMessage());

				if (instance.customEventLoadListener != null) {
					instance.customEventLoadListener.onAdFailedToLoad(Reason.CUSTOM_EVENT_ERROR);
				}
			}

			/**
			 * Invoked when the ad appears on the screen
			 */
			@Override
			public void onInterstitialAdOpened() {
				Log.v(LOG_TAG, "IronSource onInterstitialAdOpened() called");

				if (instance.customEventShowListener != null) {
					instance.customEventShowListener.onAdShown();
				}
			}

			/**
			 * Invoked when the interstitial ad is closed
			 */
			@Override
			public void onInterstitialAdClosed() {
				Log.v(LOG_TAG, "IronSource onInterstitialAdClosed() called");

				if (instance.customEventShowListener != null) {
					instance.customEventShowListener.onAdDismissed();
				}
			}

			/**
			 * Invoked when the ad was shown successfully
			 */
			@Override
			public void onInterstitialAdShowSucceeded() {
				// Only logged; the shown event is forwarded from onInterstitialAdOpened instead.
				Log.v(LOG_TAG, "IronSource onInterstitialAdShowSucceeded() called");
			}

			/**
			 * Invoked when the ad failed to show
			 *
			 * @param error - Object which contains details decription if Ad show failed
			 */
			@Override
			public void onInterstitialAdShowFailed(IronSourceError error) {
				Log.v(LOG_TAG, "IronSource onInterstitialAdShowFailed() called with error: " + error.getErrorMessage());

				if (instance.customEventShowListener != null) {
					instance.customEventShowListener.onAdFailedToShow(Reason.CUSTOM_EVENT_ERROR);
				}
			}

			/**
			 * Invoked when end user clicked on the interstitial ad
			 */
			@Override
			public void onInterstitialAdClicked() {
				Log.v(LOG_TAG, "IronSource onInterstitialAdClicked() called");

				if (instance.customEventShowListener != null) {
					instance.customEventShowListener.onAdClicked();
				}
			}
		});
	}

	@Override
	public void loadInterstitialAd(Context context, CustomEventLoadListener customEventLoadListener, String data,
	                               Map<String, Object> localExtras, String localDataString) {
		Log.v(LOG_TAG, "loadInterstitialAd() called with data=" + data);
		// Fails immediately, without storing the listener, until the init callback has set the
		// completed flag.
		if (!IronSourceCustomEvent.getSdkInitCompleted()) {
			Log.i(LOG_TAG, "Cannot load IronSource interstitial because it is still initializing");
			customEventLoadListener.onAdFailedToLoad(Reason.CUSTOM_EVENT_ERROR);
			return;
		}

		synchronized (lock) {
			if (!(context instanceof Activity)) {
				Log.i(LOG_TAG, "Cannot load IronSource interstitial because context is not of type Activity");
				if (customEventLoadListener != null) {
					customEventLoadListener.onAdFailedToLoad(Reason.CUSTOM_EVENT_ERROR);
				}
				return;
			}

			activity = (Activity) context;
			// Stored so the static IronSource listener can deliver the ready or failed result,
			// which arrives after this method returns.
			this.customEventLoadListener = customEventLoadListener;

			// An earlier load's callbacks are replaced, not kept.
			if (activityLifecycleCallbacks != null) {
				activity.getApplication().unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
			}

			activityLifecycleCallbacks = new DefaultActivityLifecycleCallbacks() {
				@Override
				public void onActivityPaused(Activity activity) {
					super.onActivityPaused(activity);

					if (IronSourceCustomEventInterstitial.this.activity == activity) {
						IronSource.onPause(activity);
					}
				}

				@Override
				public void onActivityResumed(Activity activity) {
					super.onActivityResumed(activity);

					if (IronSourceCustomEventInterstitial.this.activity == activity) {
						IronSource.onResume(activity);
					}
				}
			};

			// Registered before the data is parsed, so the callbacks stay registered even when
			// parsing fails, until the next load or destroy() replaces or removes them.
			activity.getApplication().registerActivityLifecycleCallbacks(activityLifecycleCallbacks);

			try {
				JSONObject customEventData = new JSONObject(data);

				// A missing placement stays null, and showInterstitialAd then uses the default
				// placement.
				placement = customEventData.optString("placement", null);
				// If the JSON is malformed this line is never reached, and the catch reports the
				// failure at once.
				IronSource.loadInterstitial();
			} catch (Exception e) {
				Log.w(LOG_TAG, "Exception loading IronSource interstitial: " + e);
				customEventLoadListener.onAdFailedToLoad(Reason.CUSTOM_EVENT_ERROR);
			}
		}
	}

	@Override
	public void showInterstitialAd(CustomEventShowListener customEventShowListener) {
		synchronized (lock) {
			this.customEventShowListener = customEventShowListener;
			try {
				// When no ad is ready the failure is reported here and now; otherwise the outcome
				// arrives later through onInterstitialAdOpened or onInterstitialAdShowFailed.
				if (IronSource.isInterstitialReady()) {
					if (TextUtils.isEmpty(placement)) {
						IronSource.showInterstitial();
					} else {
						IronSource.showInterstitial(placement);
					}
				} else if (customEventShowListener != null) {
					customEventShowListener.onAdFailedToShow(Reason.CUSTOM_EVENT_ERROR);
				}
			} catch (Exception e) {
				Log.w(LOG_TAG, "Exception showing IronSource interstitial: " + e);
				customEventShowListener.onAdFailedToShow(Reason.CUSTOM_EVENT_ERROR);
			}
		}
	}

	@Override
	public void destroy() {
		Log.v(LOG_TAG, "destroy() called");
		synchronized (lock) {
			// With both listeners cleared, any late IronSource event for this request does
			// nothing. placement is left as it was.
			customEventLoadListener = null;
			customEventShowListener = null;

			if (activity != null) {
				activity.getApplication().unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
				activity = null;
			}

			activityLifecycleCallbacks = null;
		}
	}
}
