// Stand-in for the OPPO ad SDK (the SDK is not rebuilt): a filled request hands the listener
// one valid ad whose title and description name its position id, with no icon or logo file.
package com.oppo.mobad.api.ad;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.oppo.mobad.api.listener.INativeAdListener;
import com.oppo.mobad.api.params.INativeAdData;
import com.oppo.mobad.api.params.INativeAdFile;
import com.oppo.mobad.api.params.NativeAdError;

import java.util.Collections;
import java.util.List;

public class NativeAd {
	private final String posId;
	private final INativeAdListener listener;

	public NativeAd(Context context, String posId, INativeAdListener listener) {
		this.posId = posId;
		this.listener = listener;
	}

	public void loadAd() {
		if (Fill.filled(posId)) {
			listener.onAdSuccess(Collections.<INativeAdData>singletonList(new Data()));
		} else {
			listener.onAdFailed(new NativeAdError(Fill.NO_FILL));
		}
	}

	public void destroyAd() {
		Log.d("NativeAd", "native ad " + posId + " destroyed");
	}

	private class Data implements INativeAdData {
		@Override
		public boolean isAdValid() {
			return true;
		}

		@Override
		public List<INativeAdFile> getIconFiles() {
			return null;
		}

		@Override
		public INativeAdFile getLogoFile() {
			return null;
		}

		@Override
		public String getTitle() {
			return "Native ad " + posId;
		}

		@Override
		public String getDesc() {
			return "Description of native ad " + posId;
		}

		@Override
		public void onAdClick(View view) {
			Log.d("NativeAd", "native ad " + posId + " clicked");
		}

		@Override
		public void onAdShow(View view) {
			Log.d("NativeAd", "native ad " + posId + " shown");
		}
	}
}
