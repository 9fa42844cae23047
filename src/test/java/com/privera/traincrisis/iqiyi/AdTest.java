/*
 * Drives MainActivity's ad calls under Robolectric and checks what the mobad ad classes report:
 * log lines they write, windows on screen, and MainActivity's static isShown and isBanner flags. A
 * request fails to fill when its position id is in the comma-separated system property
 * mobad.nofill, so each test picks which ids go unfilled. An unfilled interstitial falls back to a
 * native popup, and an unfilled banner falls back to a native banner popup. The tests cover both
 * popups, the ad switch in HttpUtils and what onDestroy releases.
 */
package com.privera.traincrisis.iqiyi;

import static com.privera.traincrisis.iqiyi.MainActivityTest.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welreria.hc3.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdTest {
	/**
	 * Ad position ids that MainActivity requests; listing one in mobad.nofill makes that request
	 * fail.
	 */
	private static final String INTERSTITIAL = "33341", NATIVE = "33343", BANNER = "33340";

	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void setUp() {
		// The flags and the switch are static, so each test sets them back to no popup, no banner
		// and ads on before building its activity.
		MainActivity.isShown = false;
		MainActivity.isBanner = false;
		HttpUtils.isAdState = true;
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void tearDown() {
		// System properties are shared by the whole JVM, so a nofill list left behind would make
		// later tests' requests fail.
		System.clearProperty("mobad.nofill");
	}

	/** The view with this id in a window on screen, or null. */
	static View shown(int id) {
		// Popups and dialogs live in their own windows, so every root view that
		// WindowManagerGlobal tracks is searched, not just the activity's; the first match that is
		// actually visible wins.
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		for (String name : windows.getViewRootNames()) {
			View view = windows.getRootView(name).findViewById(id);
			if (view != null && view.isShown()) {
				return view;
			}
		}
		return null;
	}

	static String text(int id) {
		// Throws instead of returning null when no visible view has the id, which fails the
		// calling test.
		return ((TextView) shown(id)).getText().toString();
	}

	private static int logs(String tag, String msg) {
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			// Counts exact message matches only, so a test can ask how many times one event was
			// logged.
			count += item.msg.equals(msg) ? 1 : 0;
		}
		return count;
	}

	private View bannerAdView() {
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The banner container is taken to be the last child added to the content view, and the ad
		// its first child; an empty container means no banner.
		ViewGroup container = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
		return container.getChildCount() > 0 ? container.getChildAt(0) : null;
	}

	@Test
	public void interstitialShowsOnEachCall() {
		activity.showAD();
		idle();
		assertEquals(1, logs("IInterstitialAdListener", "onAdShow"));
		// Each of these three calls also shows an interstitial, taking the count from 1 to 4; none
		// opens the native popup, because the interstitial filled.
		activity.showAllAD();
		activity.showBanner();
		activity.InitBaiduSDK("");
		idle();
		assertEquals(4, logs("IInterstitialAdListener", "onAdShow"));
		assertNull(shown(R.id.inter_title_tv));
	}

	@Test
	public void interstitialNoFillShowsTheNativePopupAndItsClickReportsAndCloses() {
		// Only the interstitial id is unfilled, so the native request fills and the popup shows
		// its title and description.
		System.setProperty("mobad.nofill", INTERSTITIAL);
		activity.showAD();
		idle();
		assertEquals("Native ad " + NATIVE, text(R.id.inter_title_tv));
		assertEquals("Description of native ad " + NATIVE, text(R.id.inter_desc_tv));
		// Clicking reports the click to the native ad, closes the popup and clears isShown.
		shown(R.id.native_inter_container).performClick();
		assertEquals(1, logs("NativeAd", "native ad " + NATIVE + " clicked"));
		assertNull(shown(R.id.inter_title_tv));
		assertFalse(MainActivity.isShown);
	}

	@Test
	public void nativePopupCloseControlClosesIt() {
		System.setProperty("mobad.nofill", INTERSTITIAL);
		activity.showAD();
		idle();
		shown(R.id.inter_close_iv).performClick();
		assertNull(shown(R.id.native_inter_container));
		// The close control closes the popup without reporting a click.
		assertEquals(0, logs("NativeAd", "native ad " + NATIVE + " clicked"));
		assertFalse(MainActivity.isShown);
	}

	@Test
	public void nativePopupWithoutAnAdClosesItselfAfter150ms() {
		// With both ids unfilled, the popup opens empty: isShown turns true but no title appears.
		System.setProperty("mobad.nofill", INTERSTITIAL + "," + NATIVE);
		activity.showAD();
		idle();
		assertTrue(MainActivity.isShown);
		assertNull(shown(R.id.inter_title_tv));
		// The empty popup closes on a 150 ms delay: after 149 ms it is still open, and one more
		// millisecond closes it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(149));
		assertTrue(MainActivity.isShown);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertFalse(MainActivity.isShown);
	}

	@Test
	public void bannerSitsAtTheBottomUntilCloseBanner() {
		activity.showBannerAD();
		idle();
		View ad = bannerAdView();
		assertNotNull(ad);
		int[] rules = ((RelativeLayout.LayoutParams) ad.getLayoutParams()).getRules();
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		activity.closeBanner();
		idle();
		assertNull(bannerAdView());
	}

	@Test
	public void bannerNoFillShowsTheNativeBannerPopup() {
		System.setProperty("mobad.nofill", BANNER);
		activity.showBannerAD();
		idle();
		assertEquals("Native ad " + NATIVE, text(R.id.banner_title_tv));
		assertEquals("Description of native ad " + NATIVE, text(R.id.banner_desc_tv));
		shown(R.id.native_banner_container).performClick();
		assertEquals(1, logs("NativeAd", "native ad " + NATIVE + " clicked"));
		// A click on the native banner popup clears isBanner; the second showBannerAD opens it
		// again to try the close control.
		assertFalse(MainActivity.isBanner);
		activity.showBannerAD();
		idle();
		shown(R.id.banner_close_iv).performClick();
		assertNull(shown(R.id.native_banner_container));
	}

	@Test
	public void nativeBannerPopupWithoutAnAdClosesItselfAfter150ms() {
		System.setProperty("mobad.nofill", BANNER + "," + NATIVE);
		activity.showBannerAD();
		idle();
		assertTrue(MainActivity.isBanner);
		// The same 150 ms self-close as the interstitial popup, tracked through isBanner.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		assertFalse(MainActivity.isBanner);
	}

	@Test
	public void adsStayOffWhileTheSwitchIsOff() {
		// This banner is shown while the switch is on, so one banner log line and a banner view
		// exist before the switch goes off.
		activity.showBannerAD();
		idle();
		HttpUtils.isAdState = false;
		activity.showAD();
		activity.showAllAD();
		activity.showBannerAD();
		activity.closeBanner();
		idle();
		// With the switch off, no interstitial shows, no second banner loads, and closeBanner
		// leaves the first banner in place.
		assertEquals(0, logs("IInterstitialAdListener", "onAdShow"));
		assertEquals(1, logs("BannerAd", "banner " + BANNER + " shown"));
		assertNotNull(bannerAdView());
	}

	@Test
	public void onDestroyDestroysTheAdsItLoaded() {
		// The unfilled interstitial makes showAD load a native ad, so onDestroy has a native ad to
		// destroy.
		System.setProperty("mobad.nofill", INTERSTITIAL);
		activity.showBannerAD();
		activity.showAD();
		idle();
		// Destroying must remove the banner view and destroy the native ad exactly once.
		controller.pause().stop().destroy();
		assertNull(bannerAdView());
		assertEquals(1, logs("NativeAd", "native ad " + NATIVE + " destroyed"));
	}
}
