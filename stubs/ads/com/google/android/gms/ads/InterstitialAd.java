// Stand-in for Google Play Services' interstitial ad, which no registry here serves. No ad
// network is asked: loadAd makes it loaded, show() counts the showing, unloads it and tells the
// listener that the ad was closed, as a closed ad would.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * The ad unit ID is dropped, and loadAd succeeds without one, where Play Services throws
 * IllegalStateException.
 */
public class InterstitialAd {
	private boolean loaded;
	private int shown;
	private AdListener listener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		loaded = false;
		shown++;
		if (listener != null) {
			listener.onAdClosed();
		}
	}

	/** How often an ad was shown, for a test to read. */
	public int timesShown() {
		return shown;
	}
}
