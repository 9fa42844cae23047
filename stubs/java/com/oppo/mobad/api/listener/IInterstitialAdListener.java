// Stand-in for the OPPO ad SDK (the SDK is not rebuilt).
package com.oppo.mobad.api.listener;

public interface IInterstitialAdListener {
	void onAdClick();

	void onAdClose();

	void onAdFailed(String reason);

	void onAdReady();

	void onAdShow();
}
