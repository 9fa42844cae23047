package com.privera.traincrisis.iqiyi;

public class HttpUtils {
	/** The ad switch: showAD, showBannerAD, showAllAD and closeBanner act only while it is true. */
	public static boolean isAdState = true;
}
