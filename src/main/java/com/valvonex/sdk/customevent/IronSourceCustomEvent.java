/*
 * Starts the IronSource SDK at most once per process for both the banner and interstitial
 * adapters, and reports whether that start has finished. initSdk registers the interstitial
 * listener, reads the app id from the first data entry and calls IronSource.init. The completion
 * callback sets a flag that both load methods check before doing any work.
 */
package com.valvonex.sdk.customevent;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.sdk.InitializationListener;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class IronSourceCustomEvent {
	private static final String LOG_TAG = "IronSourceCustomEvent";

	private static AtomicBoolean sdkInitAttempted = new AtomicBoolean(false);
	private static AtomicBoolean sdkInitCompleted = new AtomicBoolean(false);

	protected static void initSdk(final Context context, final List<String> dataList) {
		Log.v(LOG_TAG, "initSdk() called with dataList=" + dataList.toString());

		try {
			// The first call sets this flag however it ends, so if that call returns early for
			// empty data or a non-Activity context, or throws, later calls will not retry.
			if (sdkInitAttempted.getAndSet(true)) {
				Log.d(LOG_TAG, "IronSource SDK initialization attempted.  Will not init again.");
				return;
			}

			Log.v(LOG_TAG, "Initializing IronSource SDK");

			if (dataList.size() < 1) {
				Log.i(LOG_TAG, "No IronSource custom event data found.  Skipping IronSource init.");
				return;
			}

			if (!(context instanceof Activity)) {
				Log.i(LOG_TAG, "Cannot init IronSource SDK because context is not of type Activity");
				return;
			}

			IronSourceCustomEventInterstitial.setEventListener();

			// Only the first entry is parsed, and optString returns an empty string when appId is
			// absent.
			JSONObject customEventData = new JSONObject(dataList.get(0));
			String userId = IronSource.getAdvertiserId(context);
			String appId = customEventData.optString("appId");

			IronSource.setUserId(userId);

			IronSource.init((Activity) context, appId, new InitializationListener() {
				@Override
				public void onInitializationComplete() {
					sdkInitCompleted.set(true);
				}
			});
		} catch (Exception e) {
			Log.w(LOG_TAG, "Exception initializing IronSource SDK: " + e.toString());
		}
	}

	protected static boolean getSdkInitCompleted() {
		return sdkInitCompleted.get();
	}

	public static String getVersion() {
		return "7.2.1.1";
	}
}
