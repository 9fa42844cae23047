/*
 * Runs the exchange-code dialog against a local ExchangeServer that answers codes from
 * stubs/exchange/codes.txt. A listed code sends its table text to
 * AndroidManager.GetExchangeCodeResult, an unlisted code sends -1, and an unreachable server gives
 * -2. Each test starts its own server and stops it afterwards.
 */
package com.privera.traincrisis.iqiyi;

import static com.privera.traincrisis.iqiyi.DialogTest.press;
import static com.privera.traincrisis.iqiyi.DialogTest.shownDialog;
import static com.privera.traincrisis.iqiyi.MainActivityTest.idle;
import static com.privera.traincrisis.iqiyi.MainActivityTest.launch;
import static com.privera.traincrisis.iqiyi.MainActivityTest.unity;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import exchange.ExchangeServer;

import java.nio.file.Paths;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ExchangeTest {
	private HttpServer server;
	private String url;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, which is read back from the server's address to
		// build the URL.
		server = ExchangeServer.start(0, Paths.get("stubs/exchange/codes.txt"));
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/opcode/Huoche";
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/** Types the code into the exchange dialog, presses OK and answers what reached the game. */
	private List<String> exchange(String code) throws InterruptedException {
		Context app = RuntimeEnvironment.getApplication();
		// The server URL goes into the manifest meta-data key MY_OPCODE_URL before the activity is
		// built.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo
				.metaData.putString("MY_OPCODE_URL", url);
		MainActivity activity = launch("");
		activity.showExchangeCodeAlert("");
		idle();
		AlertDialog dialog = shownDialog();
		((EditText) shadowOf(dialog).getView()).setText(code);
		ShadowLog.clear();
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		// Idling the looper in press does not wait for the network answer, so the Unity log is
		// polled every 20 ms for up to 10 seconds. On timeout the list comes back empty and the
		// test's equality check fails.
		for (long end = System.currentTimeMillis() + 10000; unity().isEmpty() && System.currentTimeMillis() < end; ) {
			Thread.sleep(20);
		}
		return unity();
	}

	@Test
	public void okSendsTheListedCodesText() throws Exception {
		assertEquals(List.of("AndroidManager.GetExchangeCodeResult(\u94bb\u77f3x50)"), exchange("\u6625\u8282&8"));
	}

	@Test
	public void okSendsMinusOneForAnUnlistedCode() throws Exception {
		assertEquals(List.of("AndroidManager.GetExchangeCodeResult(-1)"), exchange("WELCOME2025"));
	}

	@Test
	public void okSendsMinusTwoWhenTheServerCannotBeReached() throws Exception {
		// Stopping the server first makes the request fail to connect.
		server.stop(0);
		assertEquals(List.of("AndroidManager.GetExchangeCodeResult(-2)"), exchange("WELCOME2026"));
	}
}
