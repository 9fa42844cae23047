// Stand-in for the OPPO ad SDK (the SDK is not rebuilt).
package com.oppo.mobad.api.params;

public interface INativeAdFile {
	String getUrl();
}
