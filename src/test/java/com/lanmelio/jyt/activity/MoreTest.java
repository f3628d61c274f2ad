/*
 * Covers the more tab and what hangs off it: navigation to the mine, about and suggestion screens,
 * suggestion checks and delivery, and the app's crash handler. The suggestion test reads, by
 * reflection, the private school object of SchoolServer to see what the server kept. The crash
 * test installs a recording default handler, calls the app's handler directly, and checks both the
 * forwarding and the single log file written under external storage.
 */
package com.lanmelio.jyt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.lanmelio.jyt.AppTestBase;
import com.lanmelio.jyt.R;
import com.lanmelio.jyt.app.AppException;
import com.lanmelio.jyt.tabhost.MainTabHostActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.SchoolServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class MoreTest extends AppTestBase {

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/**
	 * Checks only where the next started intent goes, without building that screen.
	 */
	private void next(Class<?> type) throws Exception {
		assertEquals(type.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void moreOpensMineAndAboutWhichShowsTheVersionAndOpensSuggestions() throws Exception {
		login();
		start(MainTabHostActivity.class, new Intent(app, MainTabHostActivity.class)).findViewById(R.id.more).performClick();
		Intent more = nextStarted();
		// The same intent builds a fresh MoreActivity for each tap, so each check starts from an
		// untouched screen.
		start(MoreActivity.class, more).findViewById(R.id.mine).performClick();
		next(MineActivity.class);
		start(MoreActivity.class, more).findViewById(R.id.about).performClick();
		AboutActivity about = start(AboutActivity.class, nextStarted());
		assertEquals("版本 1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
		about.findViewById(R.id.suggestion).performClick();
		next(SuggestActivity.class);
	}

	@Test
	public void aSuggestionNeedsAValidEmailAndATextAndASentOneIsKeptByTheServer() throws Exception {
		login();
		SuggestActivity suggest = start(SuggestActivity.class, new Intent(app, SuggestActivity.class));
		// An address without a domain part is refused before the text is checked.
		type(suggest, R.id.email, "wang@");
		type(suggest, R.id.content, "希望增加家长会提醒");
		suggest.findViewById(R.id.action).performClick();
		assertEquals("请输入你的邮箱", ShadowToast.getTextOfLatestToast());
		type(suggest, R.id.email, "wang@example.com");
		// Content of a single space counts as missing.
		type(suggest, R.id.content, " ");
		suggest.findViewById(R.id.action).performClick();
		assertEquals("请输入你的意见", ShadowToast.getTextOfLatestToast());
		type(suggest, R.id.content, "希望增加家长会提醒");
		suggest.findViewById(R.id.action).performClick();
		// Sending is asynchronous; the screen finishes only after a successful answer.
		waitUntil(suggest::isFinishing);
		assertEquals("提交成功,谢谢您宝贵的意见", ShadowToast.getTextOfLatestToast());
		// The kept suggestions are private server state, reached by reflection.
		Field school = SchoolServer.class.getDeclaredField("school");
		school.setAccessible(true);
		Object kept = school.get(server);
		Field suggestions = kept.getClass().getDeclaredField("suggestions");
		suggestions.setAccessible(true);
		// The kept entry combines the typed email and content with school, type and name taken
		// from the logged-in user.
		assertEquals("[{SchoolName=阳光幼儿园, Type=2, Name=王老师, E_mail=wang@example.com, Content=希望增加家长会提醒}]",
				suggestions.get(kept).toString());
	}

	@Test
	public void aCrashInAScreenIsWrittenToTheLogFolderAndThenPassedOnToTheHandlerThatEndsTheApp() throws Exception {
		// With storage mounted the handler writes its log under external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		start(AboutActivity.class, new Intent(app, AboutActivity.class));
		Throwable[] passed = new Throwable[1];
		// Records what the app handler forwards, so the same throwable must arrive here.
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> passed[0] = ex);
		IllegalStateException crash = new IllegalStateException("坏了");
		AppException.getAppExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		assertSame(crash, passed[0]);
		File[] logs = new File(Environment.getExternalStorageDirectory(), "com.lanmelio.jyt/Log").listFiles();
		// Exactly one log file, holding the exception's class and message.
		assertEquals(1, logs.length);
		String log = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
		assertTrue(log, log.contains("java.lang.IllegalStateException: 坏了"));
	}
}
