// Stand-in for the OPPO ad SDK (the SDK is not rebuilt).
package com.oppo.mobad.api.listener;

public interface IBannerAdListener {
	void onAdClick();

	void onAdFailed(String reason);

	void onAdShow();

	void onAdClose();

	void onAdReady();
}
