/*
 * Checks the app's first screens under Robolectric. With no saved login, IndexActivity moves on to
 * LoginActivity. The login button refuses an empty phone and then an empty password by putting
 * errors on those fields, and it neither connects to the server nor starts a screen.
 */
package com.lanmelio.jyt.activity;

import android.widget.EditText;

import com.lanmelio.jyt.AppTestBase;
import com.lanmelio.jyt.R;
import com.lanmelio.jyt.utils.HttpUtil;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

public class StartTest extends AppTestBase {

	@Test
	public void startWithoutSavedLoginMovesOnToLogin() throws Exception {
		Robolectric.buildActivity(IndexActivity.class).setup();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void loginRefusesEmptyPhoneAndPasswordWithoutARequest() throws Exception {
		// Port 0 asks for any free port, and the socket listens only on loopback, so the app's
		// requests can reach nothing but this socket.
		try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// The app is pointed at a server that accepts connections but never answers, so any
			// request would show up as a connection on the listener.
			System.setProperty(HttpUtil.SERVER_PROPERTY, "http://127.0.0.1:" + listener.getLocalPort() + "/");
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			EditText phone = login.findViewById(R.id.username);
			EditText password = login.findViewById(R.id.password);
			login.findViewById(R.id.login).performClick();
			assertEquals(login.getString(R.string.login_checkNull), phone.getError().toString());
			phone.setText(TEL);
			login.findViewById(R.id.login).performClick();
			assertEquals(login.getString(R.string.login_password_text), password.getError().toString());
			// Runs whatever the clicks posted to the main looper, so a request queued by them
			// would already have been sent.
			ShadowLooper.idleMainLooper();
			// Waiting 500 ms for a connection is the check: a timeout is the pass, and an accepted
			// connection means the app tried to log in.
			listener.setSoTimeout(500);
			try {
				listener.accept();
				fail("a request was sent");
			} catch (SocketTimeoutException expected) {
			}
			assertNull(org.robolectric.Shadows.shadowOf(app).getNextStartedActivity());
		}
	}
}
