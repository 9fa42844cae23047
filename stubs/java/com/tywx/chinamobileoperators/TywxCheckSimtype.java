// Working replacement for the outside library that tells the SIM's operator: it reads the
// SIM operator (MCC+MNC) and the SIM state from TelephonyManager.
package com.tywx.chinamobileoperators;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Arrays;
import java.util.List;

public class TywxCheckSimtype {
	private static final List<String> MOBILE = Arrays.asList("46000", "46002", "46004", "46007", "46008");
	private static final List<String> UNICOM = Arrays.asList("46001", "46006", "46009");
	private static final List<String> TELECOM = Arrays.asList("46003", "46005", "46011");

	/** 1 China Mobile, 2 China Unicom, 3 China Telecom, 0 another or none. */
	public static int getSimType(Context context) {
		String operator = telephony(context).getSimOperator();
		if (MOBILE.contains(operator)) {
			return 1;
		}
		if (UNICOM.contains(operator)) {
			return 2;
		}
		return TELECOM.contains(operator) ? 3 : 0;
	}

	public static int GetSimState(Context context) {
		return telephony(context).getSimState();
	}

	private static TelephonyManager telephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}
}
