/*
 * Checks school notices: opening them from the main tab clears the unread count of one notice type
 * only, the list pages, and the detail shows text and picture. A detail whose load fails shows a
 * failure view that loads again on tap. Unread counts live in the notice_history table, seeded
 * directly through DbHelper before the tab is built.
 */
package com.lanmelio.jyt.activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmelio.jyt.AppTestBase;
import com.lanmelio.jyt.R;
import com.lanmelio.jyt.db.DbHelper;
import com.lanmelio.jyt.tabhost.MainTabHostActivity;
import com.lanmelio.jyt.utils.HttpUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class NoticeTest extends AppTestBase {

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Searches the whole decor view.
	 */
	private static String text(android.app.Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	@Test
	public void schoolNoticesArePagedResetTheirUnreadCountAndOpenTheDetailWithPhoto() throws Exception {
		login();
		SQLiteDatabase db = DbHelper.getDBInstance(app).getWritableDatabase();
		// Type 1 starts at 3 and type 2 at 4; only type 2 drops to 0 after opening, so school
		// notices are type 2.
		db.execSQL("insert into notice_history(type, count) values (1, 3), (2, 4)");
		MainTabHostActivity host = start(MainTabHostActivity.class, new Intent(app, MainTabHostActivity.class));
		host.findViewById(R.id.schoolnotice).performClick();
		NoticeActivity notices = start(NoticeActivity.class, nextStarted());
		assertEquals("校园公告", text(notices, R.id.title));
		try (Cursor c = db.rawQuery("select count from notice_history order by type", null)) {
			c.moveToFirst();
			assertEquals(3, c.getInt(0));
			c.moveToNext();
			assertEquals(0, c.getInt(0));
		}
		ListView list = notices.findViewById(R.id.notice);
		View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
		// The footer's first child is its label; waiting for its idle text ensures loading has
		// finished.
		TextView more = (TextView) ((ViewGroup) footer).getChildAt(0);
		// Seven rows are five notices plus header and footer; the footer tap adds none.
		waitUntil(() -> list.getCount() == 7 && more.getText().equals("查看更多"));
		footer.performClick();
		waitUntil(() -> more.getText().equals("查看更多"));
		assertEquals(7, list.getCount());
		assertEquals("亲子游园活动安排", text(list.getAdapter().getView(1, null, list), R.id.title));

		// Position 1 is the first notice.
		list.performItemClick(null, 1, 0);
		NoticeDetailActivity detail = start(NoticeDetailActivity.class, nextStarted());
		ImageView photo = detail.findViewById(R.id.imageView1);
		// Waits until the loaded picture, 64 pixels wide, replaces whatever was shown before.
		waitUntil(() -> photo.getDrawable() != null && photo.getDrawable().getIntrinsicWidth() == 64);
		assertEquals("亲子游园活动安排", text(detail, R.id.noticetitle));
		assertEquals("阳光幼儿园", text(detail, R.id.school));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(detail, R.id.date));
		assertEquals("本月底举行亲子游园活动，请家长当天上午九点前到园。", text(detail, R.id.content));
	}

	@Test
	public void aFailedPlatformNoticeShowsTheFailureViewAndATapLoadsAgain() throws Exception {
		// Nothing is served under this path, so the first load fails.
		System.setProperty(HttpUtil.SERVER_PROPERTY, server.getUrl() + "gone/");
		NoticeDetailActivity detail = start(NoticeDetailActivity.class,
				new Intent(app, NoticeDetailActivity.class).putExtra("noticeid", 1L));
		ViewGroup content = detail.findViewById(android.R.id.content);
		// The failure view is the last child of the content frame.
		View fail = content.getChildAt(content.getChildCount() - 1);
		waitUntil(() -> fail.getVisibility() == View.VISIBLE);
		// The base address is restored before the tap so the reload succeeds.
		System.setProperty(HttpUtil.SERVER_PROPERTY, server.getUrl());
		fail.performClick();
		waitUntil(() -> text(detail, R.id.noticetitle).equals("平台功能升级通知"));
		assertEquals(View.GONE, fail.getVisibility());
		assertEquals("幼教智慧云平台", text(detail, R.id.school));
		// This notice has no picture, so the image view stays empty.
		assertNull(((ImageView) detail.findViewById(R.id.imageView1)).getDrawable());
	}
}
