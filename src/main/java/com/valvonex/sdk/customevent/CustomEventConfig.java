/*
 * Holds the settings for one custom event ad: the class name and data string that select and
 * configure it, three tracking URL lists, an engine reference, load and passback timeouts, an
 * expiration time, a request token and the ad size. Values come in through the constructor and are
 * read or changed through getters and setters. Two configs are equal when their mediated flag,
 * timings, class name, data, token and URL lists match. Engine and ad size play no part in
 * equality, and the hash uses only class name and data.
 */
package com.valvonex.sdk.customevent;

import com.valvonex.sdk.ad.AdEngine;
import com.valvonex.sdk.util.Util;

import java.util.ArrayList;
import java.util.List;

public class CustomEventConfig {
	private String className = null;
	
	private String data = null;
	/**
	 * Each list starts empty and has its own storage. The constructor copies the caller's entries
	 * in, so later changes to the passed lists do not reach this config.
	 */
	private List<String> adRequestedTrackingUrlList = new ArrayList<>();
	private List<String> adReceivedTrackingUrlList = new ArrayList<>();
	private List<String> adUsedTrackingUrlList = new ArrayList<>();
	private boolean isMediatedAd = false;
	private String requestToken = null;
	private long expirationTime = 0;
	private long customJsPassbackTimeout = 0;
	/**
	 * The only constructor always overwrites this 6000 with its timeout argument, so the default
	 * is replaced before any getter can read it.
	 */
	private long loadCustomEventTimeout = 6000;
    private AdEngine adEngine = null;
	private double adWidth;
	private double adHeight;

	public CustomEventConfig(String className, String data, List<String> adRequestedTrackingUrlList,
                             List<String> adReceivedTrackingUrlList, List<String> adUsedTrackingUrlList,
                             AdEngine adEngine, long timeout, double width, double height) {
		this.className = className;
		this.data = data;
		// addAll reads each passed list as given, so a null list here throws NullPointerException
		// and the config is not built.
		this.adRequestedTrackingUrlList.addAll(adRequestedTrackingUrlList);
		this.adReceivedTrackingUrlList.addAll(adReceivedTrackingUrlList);
		this.adUsedTrackingUrlList.addAll(adUsedTrackingUrlList);
        this.adEngine = adEngine;
        loadCustomEventTimeout = timeout;
		adWidth = width;
		adHeight = height;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	/**
	 * This getter and the two below return the internal lists themselves, so a caller that adds to
	 * or removes from them changes this config and its equality.
	 */
	public List<String> getAdRequestedTrackingUrlList() {
		return adRequestedTrackingUrlList;
	}

	public List<String> getAdReceivedTrackingUrlList() {
		return adReceivedTrackingUrlList;
	}

	public List<String> getAdUsedTrackingUrlList() {
		return adUsedTrackingUrlList;
	}

    public AdEngine getAdEngine() {
        return adEngine;
    }

	public String getRequestToken() {
		return requestToken;
	}

	public void setRequestToken(String requestToken) {
		this.requestToken = requestToken;
	}

	public long getExpirationTime() {
		return expirationTime;
	}

	public void setExpirationTime(long expirationTime) {
		this.expirationTime = expirationTime;
	}

	public long getCustomJsPassbackTimeout() {
		return customJsPassbackTimeout;
	}

	public void setCustomJsPassbackTimeout(long customJsPassbackTimeout) {
		this.customJsPassbackTimeout = customJsPassbackTimeout;
	}

	public long getLoadCustomEventTimeout() {
		return loadCustomEventTimeout;
	}

	public void setLoadCustomEventTimeout(long loadCustomEventTimeout) {
		this.loadCustomEventTimeout = loadCustomEventTimeout;
	}

	public double getAdWidth() {
		return adWidth;
	}

	public void setAdWidth(double adWidth) {
		this.adWidth = adWidth;
	}

	public double getAdHeight() {
		return adHeight;
	}

	public void setAdHeight(double adHeight) {
		this.adHeight = adHeight;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}

		CustomEventConfig other = (CustomEventConfig) obj;

		return isMediatedAd == other.isMediatedAd
				&& expirationTime == other.expirationTime
				&& customJsPassbackTimeout == other.customJsPassbackTimeout
				&& loadCustomEventTimeout == other.loadCustomEventTimeout
				&& Util.objectEquals(className, other.className)
				&& Util.objectEquals(data, other.data)
				&& Util.objectEquals(adRequestedTrackingUrlList, other.adRequestedTrackingUrlList)
				&& Util.objectEquals(adReceivedTrackingUrlList, other.adReceivedTrackingUrlList)
				&& Util.objectEquals(adUsedTrackingUrlList, other.adUsedTrackingUrlList)
				&& Util.objectEquals(requestToken, other.requestToken);
	}

	@Override
	public int hashCode() {
		// Hashes only className and data, both of which equals also compares, so equal configs
		// share a hash. With both null the result is 7 * 31 * 31 = 6727.
		int result = 7;
		result = result * 31 + (className == null ? 0 : className.hashCode());
		result = result * 31 + (data == null ? 0 : data.hashCode());
		return result;
	}
}
