// Stand-in for the OPPO ad SDK (the SDK is not rebuilt): a filled request is ready at once,
// and each showAd reports the ad shown.
package com.oppo.mobad.api.ad;

import android.app.Activity;

import com.oppo.mobad.api.listener.IInterstitialAdListener;

public class InterstitialAd {
	private final String posId;
	private IInterstitialAdListener listener;

	public InterstitialAd(Activity activity, String posId) {
		this.posId = posId;
	}

	public void setAdListener(IInterstitialAdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		if (Fill.filled(posId)) {
			listener.onAdReady();
		} else {
			listener.onAdFailed(Fill.NO_FILL);
		}
	}

	public void showAd() {
		listener.onAdShow();
	}
}
