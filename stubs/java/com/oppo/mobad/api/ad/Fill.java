// Stand-in for the OPPO ad SDK (the SDK is not rebuilt): every request is filled unless its
// position id is listed in the system property mobad.nofill (comma-separated).
package com.oppo.mobad.api.ad;

import java.util.Arrays;

class Fill {
	static final String NO_FILL = "no fill";

	static boolean filled(String posId) {
		return !Arrays.asList(System.getProperty("mobad.nofill", "").split(",")).contains(posId);
	}
}
