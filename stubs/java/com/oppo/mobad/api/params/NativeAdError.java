// Stand-in for the OPPO ad SDK (the SDK is not rebuilt).
package com.oppo.mobad.api.params;

public class NativeAdError {
	private final String msg;

	public NativeAdError(String msg) {
		this.msg = msg;
	}

	@Override
	public String toString() {
		return "NativeAdError(" + msg + ")";
	}
}
