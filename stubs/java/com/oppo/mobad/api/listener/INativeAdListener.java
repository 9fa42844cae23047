// Stand-in for the OPPO ad SDK (the SDK is not rebuilt).
package com.oppo.mobad.api.listener;

import com.oppo.mobad.api.params.INativeAdData;
import com.oppo.mobad.api.params.NativeAdError;

import java.util.List;

public interface INativeAdListener {
	void onAdError(NativeAdError error, INativeAdData data);

	void onAdFailed(NativeAdError error);

	void onAdSuccess(List<INativeAdData> dataList);
}
