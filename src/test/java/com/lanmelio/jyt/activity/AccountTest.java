/*
 * Tests the teacher's account flows through real screens against the local test server. They cover
 * a refused then accepted password login, saved auto-login, SMS code login, changing the password,
 * the profile and logout, and a teacher without classes whose auto-login falls back to the login
 * screen once the server stops. Screens are driven by clicks and checked through the next started
 * activity, toasts and saved preferences.
 */
package com.lanmelio.jyt.activity;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.lanmelio.jyt.AppTestBase;
import com.lanmelio.jyt.R;
import com.lanmelio.jyt.tabhost.MainTabHostActivity;
import com.lanmelio.jyt.utils.ShareService;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTestBase {
	/**
	 * The chat id the server gives the teacher with phone TEL; logging in should sign the chat
	 * client in under it.
	 */
	private static final String IMID = "t13800000001";

	@Before
	public void leaveChat() {
		// Each test starts signed out of chat, so the current-user checks only see this test's
		// login.
		EMChatManager.getInstance().logout(null);
	}

	/**
	 * Taps login without waiting; callers then wait on a toast or on the next started activity.
	 */
	private LoginActivity login(String password) {
		LoginActivity login = loginScreen(password);
		login.findViewById(R.id.login).performClick();
		return login;
	}

	private void assertStarted(Class<?> type) throws InterruptedException {
		assertEquals(type.getName(), nextStarted().getComponent().getClassName());
	}

	/**
	 * This polls the latest toast, so a text equal to an earlier toast passes at once.
	 */
	private static void waitToast(String text) throws InterruptedException {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void passwordLoginRefusesWrongPasswordAndLogsIntoAppAndChat() throws Exception {
		LoginActivity login = login("654321");
		waitToast("用户名或密码错误");
		// A refused login keeps the login screen open for another try.
		assertFalse(login.isFinishing());
		((CheckBox) login.findViewById(R.id.autologin)).setChecked(true);
		((EditText) login.findViewById(R.id.password)).setText(PASSWORD);
		// Retries on the same screen, now with auto-login ticked.
		login.findViewById(R.id.login).performClick();
		assertStarted(MainTabHostActivity.class);
		assertTrue(login.isFinishing());
		// The whole user record is saved as JSON text under "user". Finding the IMID field shows
		// it is this teacher's record.
		assertTrue(app.getSharedPreferences("JYT_Teacher", 0).getString("user", "").contains("\"IMID\":\"" + IMID + "\""));
		Map<String, ?> saved = new ShareService(app).getSharePreference("login");
		// The login screen saves the password and both ticks, and the ticks stay booleans.
		assertEquals(PASSWORD, saved.get("password"));
		assertEquals(true, saved.get("rememberpsd"));
		assertEquals(true, saved.get("autologin"));
		// Chat sign-in finishes after the main screen starts, so the test waits for it.
		waitUntil(() -> IMID.equals(EMChatManager.getInstance().getCurrentUser()));
	}

	@Test
	public void startWithAutoLoginSavedLogsInByItself() throws Exception {
		// The values mix strings and booleans; saveSharePreference keeps the booleans as booleans,
		// the same shape a ticked login saves.
		new ShareService(app).saveSharePreference("login",
				Map.of("username", TEL, "password", PASSWORD, "rememberpsd", true, "autologin", true));
		// The start screen alone, with nothing typed, must go straight to the main screen.
		Robolectric.buildActivity(IndexActivity.class).setup();
		assertStarted(MainTabHostActivity.class);
	}

	@Test
	public void smsLoginTakesOnlyTheSentCodeOfAnElevenDigitNumber() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// textView1 on the login screen opens the SMS code screen.
		login.findViewById(R.id.textView1).performClick();
		GetCaptchaActivity sms = start(GetCaptchaActivity.class, nextStarted());
		EditText phone = sms.findViewById(R.id.phonenum);
		EditText code = sms.findViewById(R.id.captcha);
		// Ten digits: TEL without its first digit.
		phone.setText(TEL.substring(1));
		code.setText("123456");
		// Getting a code and going on must both refuse the short number with the same field error.
		// The error is cleared before each tap, so the second check cannot pass on the first tap's
		// error.
		for (int button : new int[] { R.id.getcaptcha, R.id.next }) {
			phone.setError(null);
			sms.findViewById(button).performClick();
			assertEquals(sms.getString(R.string.login_checkNull), String.valueOf(phone.getError()));
		}
		// The server prints each SMS it sends to standard output; capturing it lets the test read
		// the six-digit code.
		PrintStream out = System.out;
		ByteArrayOutputStream sent = new ByteArrayOutputStream();
		System.setOut(new PrintStream(sent, true, "UTF-8"));
		// An eleven-digit number the server does not know gets the not-registered toast.
		phone.setText("13800009999");
		sms.findViewById(R.id.getcaptcha).performClick();
		waitToast("该手机号未注册");
		phone.setText(TEL);
		Pattern sms1 = Pattern.compile("短信 -> " + TEL + ": 验证码 (\\d{6})");
		Matcher m;
		try {
			sms.findViewById(R.id.getcaptcha).performClick();
			waitToast("发送成功!");
			m = sms1.matcher(sent.toString("UTF-8"));
			assertTrue(m.find());
		} finally {
			// Restored in finally, so a failed check does not leave output captured for later
			// tests.
			System.setOut(out);
		}
		// Picks a code that differs from the one sent: 000000, or 111111 if 000000 was sent.
		code.setText(m.group(1).equals("000000") ? "111111" : "000000");
		sms.findViewById(R.id.next).performClick();
		waitToast("验证码错误");
		// Three toasts so far: not registered, sent, and wrong code. The short-number taps showed
		// none.
		assertEquals(3, ShadowToast.shownToastCount());
		// The captured code logs the teacher in.
		code.setText(m.group(1));
		sms.findViewById(R.id.next).performClick();
		assertStarted(MainTabHostActivity.class);
	}

	@Test
	public void changedPasswordReplacesTheOldOne() throws Exception {
		login();
		// The profile screen is started directly; the login above has already stored the session.
		MineActivity mine = start(MineActivity.class, null);
		mine.findViewById(R.id.psdlayout).performClick();
		SetNewPsdActivity set = start(SetNewPsdActivity.class, nextStarted());
		EditText psd1 = set.findViewById(R.id.psd1);
		EditText psd2 = set.findViewById(R.id.psd2);
		// Four characters, below the 5 to 18 length rule, so the error goes on the first field.
		psd1.setText("1234");
		psd2.setText("1234");
		set.findViewById(R.id.next).performClick();
		assertEquals("密码长度为5-18位!", String.valueOf(psd1.getError()));
		// The length is valid but the fields differ in the last letter, so the error goes on the
		// second field.
		psd1.setText("abcdef");
		psd2.setText("abcdeg");
		set.findViewById(R.id.next).performClick();
		assertEquals("两次输入的密码不同，请重新输入!", String.valueOf(psd2.getError()));
		psd2.setText("abcdef");
		set.findViewById(R.id.next).performClick();
		waitToast("密码修改成功！");
		assertTrue(set.isFinishing());
		// After the change the old password is refused and the new one logs in.
		login(PASSWORD);
		waitToast("用户名或密码错误");
		login("abcdef");
		assertStarted(MainTabHostActivity.class);
	}

	@Test
	public void profileShowsTheTeacherAndLogoutLeavesChatAndAutoLogin() throws Exception {
		// Auto-login is ticked so the test can show that logout turns it off.
		LoginActivity login = loginScreen(PASSWORD);
		((CheckBox) login.findViewById(R.id.autologin)).setChecked(true);
		login.findViewById(R.id.login).performClick();
		assertStarted(MainTabHostActivity.class);
		waitUntil(() -> IMID.equals(EMChatManager.getInstance().getCurrentUser()));
		MoreActivity more = start(MoreActivity.class, null);
		more.findViewById(R.id.mine).performClick();
		MineActivity mine = start(MineActivity.class, nextStarted());
		// Expected texts for TEL's server record, in the same order as ids.
		String[] shown = { "王老师", TEL, "大一班班主任", "1988-03-15" };
		int[] ids = { R.id.name, R.id.phone, R.id.job, R.id.birthday };
		for (int i = 0; i < ids.length; i++)
			assertEquals(shown[i], ((TextView) mine.findViewById(ids[i])).getText().toString());
		// The finish button logs out: it returns to login, closes the profile and signs out of
		// chat.
		mine.findViewById(R.id.finish).performClick();
		assertStarted(LoginActivity.class);
		assertTrue(mine.isFinishing());
		assertNull(EMChatManager.getInstance().getCurrentUser());
		// A fresh start screen now opens login, so the saved auto-login was turned off.
		Robolectric.buildActivity(IndexActivity.class).setup();
		assertStarted(LoginActivity.class);
		LoginActivity again = start(LoginActivity.class, null);
		assertFalse(((CheckBox) again.findViewById(R.id.autologin)).isChecked());
		// The phone number stays filled in after logout, but the auto-login tick does not.
		assertEquals(TEL, ((EditText) again.findViewById(R.id.username)).getText().toString());
	}

	@Test
	public void aTeacherWithoutClassesLogsInWithASymbolInThePasswordAndAutoLogsInUntilTheServerIsDown() throws Exception {
		// This teacher's password holds an ampersand, and the server must receive it unchanged for
		// the login to pass.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.username)).setText("13800000003");
		((EditText) login.findViewById(R.id.password)).setText("zhao&2024");
		((CheckBox) login.findViewById(R.id.autologin)).setChecked(true);
		login.findViewById(R.id.login).performClick();
		assertStarted(MainTabHostActivity.class);
		// The saved auto-login works while the server answers.
		Robolectric.buildActivity(IndexActivity.class).setup();
		assertStarted(MainTabHostActivity.class);
		// With the server stopped, the auto-login request fails and the start screen falls back to
		// login.
		server.stop();
		Robolectric.buildActivity(IndexActivity.class).setup();
		assertStarted(LoginActivity.class);
	}
}
