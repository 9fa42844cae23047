// Stand-in for the OPPO ad SDK (the SDK is not rebuilt): the banner is a plain coloured view;
// a filled request is ready and shown at once; destroyAd takes the view off the screen.
package com.oppo.mobad.api.ad;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.oppo.mobad.api.listener.IBannerAdListener;

public class BannerAd {
	private final String posId;
	private final View adView;
	private IBannerAdListener listener;

	public BannerAd(Activity activity, String posId) {
		this.posId = posId;
		adView = new View(activity);
		adView.setBackgroundColor(Color.rgb(255, 152, 0));
		adView.setMinimumHeight(100);
	}

	public void setAdListener(IBannerAdListener listener) {
		this.listener = listener;
	}

	public View getAdView() {
		return adView;
	}

	public void loadAd() {
		if (Fill.filled(posId)) {
			Log.d("BannerAd", "banner " + posId + " shown");
			listener.onAdReady();
			listener.onAdShow();
		} else {
			listener.onAdFailed(Fill.NO_FILL);
		}
	}

	public void destroyAd() {
		if (adView.getParent() instanceof ViewGroup) {
			((ViewGroup) adView.getParent()).removeView(adView);
		}
	}
}
