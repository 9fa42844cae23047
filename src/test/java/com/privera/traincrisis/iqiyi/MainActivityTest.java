/*
 * Tests MainActivity's configuration getters, SIM and pay-result reporting, phone dialling and
 * exit. It also holds launch, idle and unity, which the other test classes import. Messages to the
 * game are checked as log lines under the tag "Unity", written as object.method(argument).
 */
package com.privera.traincrisis.iqiyi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	static MainActivity launch(String simOperator) {
		// The SIM operator is set on the telephony shadow before setup, so each launch runs with
		// that operator; "" gives none.
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
				.setSimOperator(simOperator);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static void idle() {
		// Runs every task already due on the main looper; delayed tasks wait until the clock
		// advances.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What reached UnityPlayer.UnitySendMessage, oldest first. */
	static List<String> unity() {
		// Log order gives send order, and each call builds a new list, so tests clear ShadowLog to
		// look at a single step.
		List<String> sent = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			sent.add(item.msg);
		}
		return sent;
	}

	@Test
	public void launchReadsTheManifestConfig() {
		launch("");
		// These static fields hold the configuration values the activity read at launch.
		assertEquals("welreria", MainActivity.mCompany);
		assertEquals("10086", MainActivity.mGameId);
		assertEquals("oppo", MainActivity.mChannel);
		assertEquals("v1.0.0", MainActivity.mVersion);
		assertEquals("oppo", MainActivity.mOperate);
	}

	@Test
	public void gameConfigAnswers() {
		MainActivity activity = launch("");
		// GetGameConfigInfo joins company, game id, channel and version with "|".
		assertEquals("welreria|10086|oppo|v1.0.0", activity.GetGameConfigInfo(""));
		assertEquals("oppo", activity.getGameConfigChannel(""));
		assertEquals("welreria", activity.getGameConfigCompany(""));
		assertEquals("10086", activity.getGameConfigGameId(""));
		assertEquals("v1.0.0", activity.getGameConfigVersion(""));
		assertEquals("oppo", activity.getGameConfigOperate(""));
		assertEquals(1, activity.isMusicEnable(""));
		assertEquals(1, activity.GetGameCPType(""));
	}

	@Test
	public void simStateIsThePhones() {
		MainActivity activity = launch("46000");
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE))
				.setSimState(TelephonyManager.SIM_STATE_ABSENT);
		assertEquals(TelephonyManager.SIM_STATE_ABSENT, activity.GetPhoneSimState(""));
	}

	@Test
	public void payResultSendsEachStateWithTheSimTypeOnce() {
		MainActivity activity = launch("46000");
		// Result codes 0, 1 and 2 index these states.
		String[] states = {"STATE_COMPLETE_CANCEL", "STATE_COMPLETE_OK", "STATE_COMPLETE_FAIL"};
		for (int result = 0; result < 3; result++) {
			ShadowLog.clear();
			activity.setResulte(result);
			activity.PayResult();
			// Each message carries state, null and sim type joined by "|", and operator 46000
			// gives sim type 1. For example, result 1 sends "STATE_COMPLETE_OK|null|1" to both
			// receivers in this order.
			String sent = states[result] + "|null|1";
			assertEquals(List.of("AndroidManager.GetJavaResulte(" + sent + ")",
					"InAppPayments.GetPayResult(" + sent + ")"), unity());
			// PayResult resets the result to -1 after sending.
			assertEquals(-1, activity.getResulte());
		}
		ShadowLog.clear();
		// Code 3 has no state, so nothing is sent, but the result is still reset.
		activity.setResulte(3);
		activity.PayResult();
		assertEquals(List.of(), unity());
		assertEquals(-1, activity.getResulte());
	}

	@Test
	public void simTypeTellsTheOperators() {
		// Operator to expected sim type: 46002 gives 1, 46009 gives 2, 46011 gives 3, and an
		// unknown or empty operator gives 0.
		String[][] operators = {{"46002", "1"}, {"46009", "2"}, {"46011", "3"}, {"31026", "0"}, {"", "0"}};
		for (String[] operator : operators) {
			MainActivity activity = launch(operator[0]);
			ShadowLog.clear();
			activity.setResulte(1);
			activity.PayResult();
			// Index 1 is the second message, the one for InAppPayments.GetPayResult.
			assertEquals("InAppPayments.GetPayResult(STATE_COMPLETE_OK|null|" + operator[1] + ")", unity().get(1));
		}
	}

	@Test
	public void payTileShowsThatBillingIsNotOpen() {
		launch("").payTile();
		idle();
		assertEquals("\u6682\u672a\u5f00\u901a\u8ba1\u8d39\u529f\u80fd", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void callPhoneDialsTheTrimmedNumberAndNotABlankOne() {
		MainActivity activity = launch("");
		// A number that is blank after trimming starts no activity; a padded one is trimmed and
		// dialled through ACTION_DIAL.
		activity.callPhone("   ");
		assertNull(shadowOf(activity).getNextStartedActivity());
		activity.callPhone(" 10086 ");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, intent.getAction());
		assertEquals("tel:10086", intent.getDataString());
	}

	@Test
	public void exitGameFinishesAndEndsTheProcessOnConfirm() {
		MainActivity activity = launch("");
		activity.ExitGame("");
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertFalse(activity.isFinishing());
		// System.exit would end the test JVM, so a temporary SecurityManager turns the exit into a
		// SecurityException carrying its status. checkPermission is left empty so every other
		// check passes, including putting the old manager back.
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			// The confirm button runs GameCenterSDK.onExit's callback, which must finish the
			// activity and call System.exit(0).
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
			fail("the process goes on");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// The previous manager is restored even when the exit never happens.
			System.setSecurityManager(before);
		}
		assertTrue(activity.isFinishing());
	}
}
