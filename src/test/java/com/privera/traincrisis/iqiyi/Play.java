/*
 * Each input line is echoed after "> " and run either as one of the commands type, press or click,
 * or as a call by name to a public MainActivity method, with the rest of the line as its argument.
 * Before the line runs, play snapshots live threads, toast and dialog counts and each window's
 * text. Afterwards, settle runs the main looper until threads started by the line end, and report
 * prints only what changed. Errors are printed and play moves on to the next line.
 */
package com.privera.traincrisis.iqiyi;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import com.welreria.hc3.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: plays the game's scripts on the phone that Robolectric gives, one line of
 * standard input at a time (see README). Not a test: surefire leaves it.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
	/**
	 * Upper bound on how long settle waits for threads started by one line.
	 */
	private static final long WAIT_MS = 10000;

	private MainActivity activity;

	public static void main(String[] args) {
		// Running itself through JUnitCore gives play the Robolectric environment from @RunWith;
		// the process exits 0 only when play passed.
		Result result = new JUnitCore().run(Play.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void play() throws Exception {
		// Sends every log line, including messages to the game, to standard output as it is
		// written.
		ShadowLog.stream = System.out;
		Context app = RuntimeEnvironment.getApplication();
		// The optional system property sim.operator sets the phone's SIM operator before the
		// activity is built.
		String sim = System.getProperty("sim.operator");
		if (sim != null) {
			shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator(sim);
		}
		// Exchange-code requests go to the system property opcode.url, by default a local server
		// on port 8090.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo
				.metaData.putString("MY_OPCODE_URL", System.getProperty("opcode.url", "http://127.0.0.1:8090/opcode/Huoche"));
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		// Reading stops at end of input; blank lines are skipped without output.
		for (String line; (line = in.readLine()) != null; ) {
			line = line.trim();
			if (line.isEmpty()) {
				continue;
			}
			System.out.println("> " + line);
			// Threads alive now are remembered, so settle waits only for ones this line starts.
			Set<Thread> threads = new HashSet<>(Thread.getAllStackTraces().keySet());
			int toasts = ShadowToast.shownToastCount();
			int dialogs = ShadowDialog.getShownDialogs().size();
			Map<View, String> windows = windowTexts();
			try {
				run(line);
			} catch (Exception e) {
				// Reflective calls wrap the method's exception, so the cause is printed when there
				// is one.
				System.out.println("error: " + (e.getCause() != null ? e.getCause() : e));
			}
			settle(threads);
			report(toasts, dialogs, windows);
		}
	}

	private void run(String line) throws Exception {
		// Splits at the first space only: "showToast good day" calls showToast with "good day",
		// and a bare word gets "".
		String[] words = line.split(" ", 2);
		String arg = words.length > 1 ? words[1] : "";
		switch (words[0]) {
		case "type":
			// Sets the latest dialog's text field; a dialog without one raises an error that play
			// prints.
			field(ShadowDialog.getLatestDialog()).setText(arg);
			return;
		case "press":
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(arg.equals("positive")
					? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
			return;
		case "click":
			// The argument is an R.id field name resolved by reflection, as in "click
			// inter_close_iv"; an unknown name raises NoSuchFieldException.
			int id = R.id.class.getField(arg).getInt(null);
			// The first visible view with that id across all windows is clicked.
			for (View root : windowTexts().keySet()) {
				View view = root.findViewById(id);
				if (view != null && view.isShown()) {
					view.performClick();
					return;
				}
			}
			System.out.println("no view " + arg + " on screen");
			return;
		default:
			call(words[0], arg);
		}
	}

	private void call(String name, String arg) throws Exception {
		// The first public method with that name in getMethods order is used, whatever its
		// overloads.
		for (Method method : MainActivity.class.getMethods()) {
			if (method.getName().equals(name)) {
				Class<?>[] types = method.getParameterTypes();
				Object[] args = new Object[types.length];
				for (int i = 0; i < types.length; i++) {
					// Each int parameter gets the argument parsed as a number, each String gets
					// the argument itself, and any other parameter gets the activity; "setResulte
					// 1" calls setResulte(1).
					args[i] = types[i] == int.class ? (Object) Integer.parseInt(arg)
							: types[i] == String.class ? arg : activity;
				}
				Object answer = method.invoke(activity, args);
				// Only a non-void result is printed, after "= ".
				if (method.getReturnType() != void.class) {
					System.out.println("= " + answer);
				}
				return;
			}
		}
		System.out.println("no method " + name);
	}

	/** Runs the main looper, delayed posts included, until the threads that the line started end. */
	private static void settle(Set<Thread> before) throws InterruptedException {
		long deadline = System.currentTimeMillis() + WAIT_MS;
		boolean waiting = true;
		while (waiting) {
			// runToEndOfTasks also runs delayed posts by moving the clock, so a 150 ms timer fires
			// within one settle.
			shadowOf(Looper.getMainLooper()).runToEndOfTasks();
			waiting = false;
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				// Only new threads whose name starts with "Thread-", the default for unnamed
				// threads, are waited on. The loop ends when none is alive or the deadline has
				// passed.
				if (!before.contains(thread) && thread.getName().startsWith("Thread-") && thread.isAlive()) {
					waiting = System.currentTimeMillis() < deadline;
				}
			}
			if (waiting) {
				Thread.sleep(20);
			}
		}
	}

	private void report(int toasts, int dialogs, Map<View, String> windowsBefore) {
		// A toast is reported only if the shown count grew, and then only the latest text.
		if (ShadowToast.shownToastCount() > toasts) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		Set<View> dialogWindows = new HashSet<>();
		for (Dialog dialog : shown) {
			// Dialog windows are set aside so their texts are not printed again as windows.
			dialogWindows.add(dialog.getWindow().getDecorView());
		}
		// Dialogs shown before the line are skipped. A new alert that is still showing prints its
		// title, or its message when the title is empty, then any field text in brackets.
		for (Dialog dialog : shown.subList(dialogs, shown.size())) {
			if (dialog instanceof AlertDialog && dialog.isShowing()) {
				AlertDialog alert = (AlertDialog) dialog;
				CharSequence title = shadowOf(alert).getTitle();
				CharSequence message = shadowOf(alert).getMessage();
				EditText field = field(alert);
				System.out.println("dialog: " + (title.length() > 0 ? title : message)
						+ (field != null ? " [" + field.getText() + "]" : ""));
			}
		}
		// Drains every activity start recorded during the line.
		for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
			System.out.println("intent: " + intent.getAction() + " " + intent.getData());
		}
		for (Map.Entry<View, String> window : windowTexts().entrySet()) {
			// A window is printed when it has text that differs from before the line, which
			// includes windows that did not exist then.
			if (!dialogWindows.contains(window.getKey()) && !window.getValue().isEmpty()
					&& !window.getValue().equals(windowsBefore.get(window.getKey()))) {
				System.out.println("window: " + window.getValue());
			}
		}
	}

	/** The text field that the dialog holds, or null. */
	private static EditText field(Dialog dialog) {
		// Only an AlertDialog whose custom view is itself an EditText counts.
		View view = dialog instanceof AlertDialog ? shadowOf((AlertDialog) dialog).getView() : null;
		return view instanceof EditText ? (EditText) view : null;
	}

	/** Each window on screen and the text of its shown text views, " | " between them. */
	private static Map<View, String> windowTexts() {
		Map<View, String> texts = new HashMap<>();
		WindowManagerGlobal global = WindowManagerGlobal.getInstance();
		for (String name : global.getViewRootNames()) {
			View root = global.getRootView(name);
			StringBuilder text = new StringBuilder();
			collect(root, text);
			texts.put(root, text.toString());
		}
		return texts;
	}

	private static void collect(View view, StringBuilder text) {
		// A hidden view hides its whole subtree, so its children are not visited.
		if (!view.isShown()) {
			return;
		}
		// Editable fields are left out of window text; their content appears in report's dialog
		// line instead.
		if (view instanceof TextView && !(view instanceof EditText) && ((TextView) view).length() > 0) {
			// Texts are collected depth-first with " | " between them, so a title then a
			// description gives "title | description".
			text.append(text.length() > 0 ? " | " : "").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), text);
			}
		}
	}
}
