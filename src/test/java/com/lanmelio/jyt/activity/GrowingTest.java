/*
 * Drives the growth-album screens through taps and list rows: browsing entries, posting a new one,
 * deleting by long press, the parents' growth log and the child picker. Each test but the
 * growth-log one first calls open(), which fills the shared growing and list fields and waits
 * until the adapter holds six entries plus header and footer. Later row indexes 1 to 6 therefore
 * address entries directly. Posting walks the add screen's three pickers (pictures, range,
 * children), each built with next() and handed back with back(), before submitting and checking
 * the reloaded list.
 */
package com.lanmelio.jyt.activity;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.lanmelio.jyt.R;
import com.lanmelio.jyt.bean.Clzss;
import com.lanmelio.jyt.gallery.PhotoActivity;
import com.lanmelio.jyt.gallery.SelectPictureActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class GrowingTest extends Screens {

	/**
	 * Set by open() and read by the tests and by delete(), so open() must run before either is
	 * used.
	 */
	private GrowingActivity growing;
	private ListView list;

	/** Opens 成长相册 with the class's six entries (rows 1..6 between the list's header and footer). */
	private void open() throws Exception {
		growing = home(R.id.imageView5, GrowingActivity.class);
		list = growing.findViewById(R.id.listView1);
		// Entries load asynchronously, so the count is polled; 8 means six entries plus the list's
		// header and footer rows.
		waitUntil(() -> list.getCount() == 8);
	}

	/** Long-presses an entry's cover and confirms 确定 in the dialog. */
	private void delete(int row) {
		// Relies on the delete option being item 0 of the latest dialog's list; the dialog only
		// exists after the long click.
		row(list, row).findViewById(R.id.photo).performLongClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.select_dialog_list)).performItemClick(null, 0, 0);
	}

	@Test
	public void entriesShowDateRangeOrChildrenTextCountAndCoverPagedAndTheCoverOpensThePhotos() throws Exception {
		open();
		View first = row(list, 1);
		// Yesterday formatted as "yyyyMM/dd" equals the year view's text followed by the month/day
		// view's text, so the row's date is split across those two views.
		assertEquals(new SimpleDateFormat("yyyyMM/dd").format(new Date(System.currentTimeMillis() - 86400000L)),
				text(first, R.id.year) + text(first, R.id.mouth_day));
		assertEquals("@全部\n今天我们学会了折纸飞机，小朋友们玩得很开心！", text(first, R.id.content));
		assertEquals("2", text(first, R.id.num));
		assertEquals("@张小明,李思思,王浩然等4人\n户外活动时间，大家一起跳绳。", text(row(list, 3), R.id.content));
		assertEquals("@陈子轩,杨梓涵\n绘本阅读课上的小读者们。", text(row(list, 5), R.id.content));
		waitUntil(() -> shown("pictures/photo1.png"));
		// The count stays 8 after asking for more, so the six entries are the whole list.
		more(list);
		assertEquals(8, list.getCount());

		first.findViewById(R.id.photo).performClick();
		// The cover opens the photo viewer on the first of the entry's two pictures, matching the
		// "2" shown in its num view.
		assertEquals("1/2", text(next(PhotoActivity.class).findViewById(R.id.title)));
	}

	@Test
	public void postingNeedsTextAndAPictureAndForPrivateTheChildrenThenUploadsAndReloads() throws Exception {
		open();
		growing.findViewById(R.id.action).performClick();
		AddGrowingActivity add = next(AddGrowingActivity.class);
		EditText idea = add.findViewById(R.id.comment_content);
		View submit = add.findViewById(R.id.action);
		submit.performClick();
		assertEquals("请输入这一刻的想法", idea.getError().toString());
		idea.setText("拔河比赛");
		submit.performClick();
		assertEquals("你还没有选择照片", ShadowToast.getTextOfLatestToast());

		pictures(2);
		GridView grid = add.findViewById(R.id.noScrollgridview);
		grid.performItemClick(null, 0, 0);
		SelectPictureActivity select = next(SelectPictureActivity.class);
		GridView pictures = select.findViewById(R.id.select_picture_grid);
		pictures.performItemClick(null, 0, 0);
		pictures.performItemClick(null, 1, 1);
		select.findViewById(R.id.action).performClick();
		back(add, select);
		// The grid reaches three cells once the two picks come back to the add screen.
		waitUntil(() -> grid.getCount() == 3);

		add.findViewById(R.id.rl1).performClick();
		RangeActivity range = next(RangeActivity.class);
		range.findViewById(R.id.simi).performClick();
		back(add, range);
		assertEquals("私密", text(add.findViewById(R.id.range)));
		submit.performClick();
		// A private range needs children: with a picture and text present, submitting is still
		// refused until children are picked.
		assertEquals("你还没有选择被@宝贝", ShadowToast.getTextOfLatestToast());

		add.findViewById(R.id.rl2).performClick();
		BabyListActivity babies = next(BabyListActivity.class);
		ListView children = babies.findViewById(R.id.listView1);
		// Twelve rows in the child picker; this list is checked by count only, with rows from
		// index 0.
		waitUntil(() -> children.getCount() == 12);
		row(children, 0).findViewById(R.id.checkBox1).performClick();
		row(children, 1).findViewById(R.id.checkBox1).performClick();
		babies.findViewById(R.id.action).performClick();
		back(add, babies);
		assertEquals("张小明,李思思", text(add.findViewById(R.id.baby)));

		submit.performClick();
		back(growing, add);
		// One more row than before and the new text at row 1 shows the posted entry is listed
		// first after the reload.
		waitUntil(() -> list.getCount() == 9);
		assertEquals("@张小明,李思思\n拔河比赛", text(row(list, 1), R.id.content));
		assertEquals("2", text(row(list, 1), R.id.num));
	}

	@Test
	public void longPressDeletesTheUsersOwnEntryAndRefusesOthers() throws Exception {
		open();
		delete(1);
		// Row 1 is the user's own entry; after deleting it the former second entry moves up to row
		// 1.
		waitUntil(() -> list.getCount() == 7);
		assertEquals("@全部\n周末带小明去动物园看大熊猫。", text(row(list, 1), R.id.content));
		// Row 4 belongs to someone else: only a refusal toast appears and the count stays 7.
		delete(4);
		assertEquals("对不起，您没有权限删除该成长点滴！", ShadowToast.getTextOfLatestToast());
		assertEquals(7, list.getCount());
	}

	@Test
	public void growthLogShowsTheParentsEntriesOfTheClassPaged() throws Exception {
		// The log holds three entries (5 with header and footer), and asking for more adds none.
		BabyBookListActivity book = home(R.id.imageView7, BabyBookListActivity.class);
		ListView entries = book.findViewById(R.id.listView1);
		waitUntil(() -> entries.getCount() == 5);
		assertEquals("@全部\n周末带小明去动物园看大熊猫。", text(row(entries, 1), R.id.content));
		assertEquals("@全部\n浩然第一次自己骑自行车。", text(row(entries, 3), R.id.content));
		more(entries);
		assertEquals(5, entries.getCount());
	}

	@Test
	public void aLongPressOnACoverOnlyAsksToDeleteAndARecycledChildRowKeepsTheChoices() throws Exception {
		open();
		View cover = list.getChildAt(1).findViewById(R.id.photo);
		cover.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Idling a full second while the finger is down lets the long-press timeout fire before
		// the up event.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		cover.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		ShadowLooper.idleMainLooper();
		// The long press shows the delete dialog, and no activity is started, so the press did not
		// also count as a click opening the photos.
		assertEquals(true, ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(app).getNextStartedActivity());

		Clzss clzss = new Clzss();
		clzss.ID = 1L;
		// The picker is started directly with a class whose ID is 1 in the "clz" extra.
		BabyListActivity babies = start(BabyListActivity.class, new Intent().putExtra("clz", clzss));
		ListView children = babies.findViewById(R.id.listView1);
		waitUntil(() -> children.getCount() == 12);
		View first = row(children, 0);
		first.findViewById(R.id.checkBox1).performClick();
		// scrolled away, the first row's view shows the next child
		children.getAdapter().getView(1, first, children);
		// Only the first child's name comes back, so the checked state stayed with the child and
		// not with the reused row view.
		babies.findViewById(R.id.action).performClick();
		assertEquals(true, babies.isFinishing());
		assertEquals("张小明", shadowOf(babies).getResultIntent().getStringExtra("value"));
	}
}
