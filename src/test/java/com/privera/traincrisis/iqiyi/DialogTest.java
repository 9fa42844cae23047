/*
 * Checks MainActivity's toast, wait-dialog and input-dialog calls. Each call posts its UI, so
 * tests idle the main looper before looking. Messages to the game are read back from the log
 * through MainActivityTest.unity.
 */
package com.privera.traincrisis.iqiyi;

import static com.privera.traincrisis.iqiyi.MainActivityTest.idle;
import static com.privera.traincrisis.iqiyi.MainActivityTest.launch;
import static com.privera.traincrisis.iqiyi.MainActivityTest.unity;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.EditText;

import com.welreria.hc3.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DialogTest {
	static AlertDialog shownDialog() {
		// The latest alert dialog Robolectric saw, asserted to be on screen.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling after the click runs whatever the button's handler posted.
		idle();
	}

	@Test
	public void showToastShowsTheText() {
		launch("").showToast("\u4f60\u597d");
		idle();
		assertEquals("\u4f60\u597d", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void waitViewIsCancelableOrNotAndCloses() {
		MainActivity activity = launch("");
		activity.showWaitView("");
		idle();
		ProgressDialog dialog = activity.getProgressDialog();
		assertTrue(dialog.isShowing());
		// showWaitView makes a cancelable dialog with the wait text. closeWaitView hides it, and
		// showUnCancelWaitView shows the same ProgressDialog object again, now not cancelable.
		assertTrue(shadowOf(dialog).isCancelable());
		assertEquals(activity.getString(R.string.wait), shadowOf(dialog).getMessage().toString());
		activity.closeWaitView("");
		idle();
		assertFalse(dialog.isShowing());
		activity.showUnCancelWaitView("");
		idle();
		assertTrue(dialog.isShowing());
		assertFalse(shadowOf(dialog).isCancelable());
	}

	@Test
	public void playerNameDialogSendsTheFieldOnOkOnlyAndComesAgain() {
		MainActivity activity = launch("");
		activity.showSubmitPlayerNameAlert("");
		idle();
		AlertDialog dialog = shownDialog();
		assertEquals(activity.getString(R.string.input_name), shadowOf(dialog).getTitle().toString());
		EditText field = (EditText) shadowOf(dialog).getView();
		String name = field.getText().toString();
		List<String> names = Arrays.asList(activity.getResources().getStringArray(R.array.names));
		// The field comes pre-filled with one entry of R.array.names followed by four digits: for
		// "Name1234", dropping the last four characters gives "Name", which must be in the array.
		assertTrue(name, name.matches(".+\\d{4}") && names.contains(name.substring(0, name.length() - 4)));
		field.setText("Alice");
		// Clearing the log first leaves only the message that OK sends.
		ShadowLog.clear();
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals(List.of("AndroidManager.GetAndroidPlayerName(Alice)"), unity());

		activity.showSubmitPlayerNameAlert("");
		idle();
		AlertDialog again = shownDialog();
		assertNotSame(dialog, again);
		// Cancel sends nothing, so the list still holds the one message from OK.
		press(again, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(1, unity().size());
		activity.showSubmitPlayerNameAlert("");
		idle();
		// Each call builds a fresh dialog, whichever button closed the previous one.
		assertNotSame(again, shownDialog());
	}

	@Test
	public void exchangeCodeDialogAsksForTheCode() {
		MainActivity activity = launch("");
		activity.showExchangeCodeAlert("");
		idle();
		assertEquals(activity.getString(R.string.input_exchangecode), shadowOf(shownDialog()).getTitle().toString());
	}
}
