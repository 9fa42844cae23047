// Stand-in for the OPPO ad SDK (the SDK is not rebuilt).
package com.oppo.mobad.api.params;

import android.view.View;

import java.util.List;

public interface INativeAdData {
	boolean isAdValid();

	List<INativeAdFile> getIconFiles();

	INativeAdFile getLogoFile();

	String getTitle();

	String getDesc();

	void onAdClick(View view);

	void onAdShow(View view);
}
