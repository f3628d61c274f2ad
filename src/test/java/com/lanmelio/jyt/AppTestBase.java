package com.lanmelio.jyt;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.lanmelio.jyt.activity.LoginActivity;
import com.lanmelio.jyt.tabhost.MainTabHostActivity;
import com.lanmelio.jyt.utils.HttpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import server.SchoolServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Runs each test against a fresh school server stand-in on a free loopback port, set through the app's setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static final String TEL = "13800000001";
	protected static final String PASSWORD = "123456";
	protected SchoolServer server;
	protected Application app;
	/** Screens that start() opened; closed after the test, so none of them listens into the next. */
	private final List<ActivityController<?>> started = new ArrayList<>();

	@Before
	public void startServer() throws Exception {
		server = new SchoolServer(0);
		server.start();
		System.setProperty(HttpUtil.SERVER_PROPERTY, server.getUrl());
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() {
		for (ActivityController<?> controller : started)
			controller.close();
		System.clearProperty(HttpUtil.SERVER_PROPERTY);
		server.stop();
	}

	/** Plays the main thread until the condition holds, as the phone would while answers arrive. */
	protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		}
	}

	/** Waits for the next activity that the app starts and returns its intent. */
	protected Intent nextStarted() throws InterruptedException {
		Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = Shadows.shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Opens the login screen with the teacher's phone and the given password typed in. */
	protected static LoginActivity loginScreen(String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.username)).setText(TEL);
		((EditText) login.findViewById(R.id.password)).setText(password);
		return login;
	}

	/** Logs the teacher in through the login screen, as every job behind it begins. */
	protected void login() throws InterruptedException {
		loginScreen(PASSWORD).findViewById(R.id.login).performClick();
		assertEquals(MainTabHostActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		started.add(controller);
		return controller.get();
	}
}
