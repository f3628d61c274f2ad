/*
 * Exercises the kindergarten tab's tiles: attendance lists with state and class filters, a child's
 * in/out days, timetable and menu day stepping, experts with a call confirmation, the camera
 * token, and refusals for users without classes. Screens are reached by open(), which taps a view,
 * takes the next started intent, checks its target class and builds that activity. Popups hand
 * their result back through pick(). Server answers arrive asynchronously, so expect() and
 * waitUntil() play the main thread until the shown text matches. rows() and texts() flatten each
 * list row's view tree into one line of text.
 */
package com.lanmelio.jyt.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.lanmelio.jyt.AppTestBase;
import com.lanmelio.jyt.R;
import com.lanmelio.jyt.bean.Clzss;
import com.lanmelio.jyt.bean.Photo;
import com.lanmelio.jyt.bean.User;
import com.lanmelio.jyt.constant.Constant;
import com.lanmelio.jyt.gallery.PhotoActivity;
import com.lanmelio.jyt.tabhost.MainTabHostActivity;
import com.lanmelio.jyt.utils.GSONUtils;
import com.lanmelio.jyt.utils.HttpUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.videogo.openapi.EzvizAPI;
import com.videogo.ui.cameralist.CameraListActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.function.Supplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs behind the main screen's 幼儿园 tab, run through the app's screens against the school server stand-in. */
public class KindergartenTest extends AppTestBase {

	/**
	 * Indexed by Calendar.DAY_OF_WEEK, which runs from 1 for Sunday to 7 for Saturday, so slot 0
	 * is unused padding.
	 */
	static final String[] WEEK = { "", "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
	static final String NO_RIGHT = "对不起，您没有权限查看该内容！";
	/**
	 * Rows as texts() renders them: each TextView's text followed by a space, so a row with an
	 * empty time shows a double space.
	 */
	static final String IN = "张小明 08:08 已进园 \n李思思 08:11 已进园 \n王浩然 08:14 已进园 \n刘欣怡 08:17 已进园 \n陈子轩 08:20 已进园 \n杨梓涵 08:23 已进园 \n";
	static final String LEFT = "赵一鸣 16:11 已离园 \n黄诗琪 16:14 已离园 \n周宇航 16:17 已离园 \n吴雨桐  未到园 \n";

	@Test
	public void studentFilesPageAndFollowStateAndClass() throws Exception {
		StudentListActivity students = open(kindergarten(), R.id.imageView1, StudentListActivity.class);
		ListView list = students.findViewById(R.id.listView1);
		assertEquals("大一班 全部", text(students, R.id.title) + " " + text(students, R.id.action));
		// The first page holds ten children; tapping the footer appends the last two.
		expect(IN + LEFT, () -> rows(list));
		footer(list).performClick();
		expect(IN + LEFT + "徐嘉豪  未到园 \n孙悦  未到园 \n", () -> rows(list));
		// State popup row 1 keeps children who are in, row 2 those who left or never came, and row
		// 0 shows all.
		pick(students, R.id.action, StateSelectActivity.class, 1);
		assertEquals("在园", text(students, R.id.action));
		expect(IN, () -> rows(list));
		pick(students, R.id.action, StateSelectActivity.class, 2);
		assertEquals("不在园", text(students, R.id.action));
		expect(LEFT + "徐嘉豪  未到园 \n孙悦  未到园 \n", () -> rows(list));
		// Changing class keeps the current state filter, so only the second class's left and
		// absent children show until row 0 resets it.
		pick(students, R.id.titlelayout, ClzssSelectActivity.class, 1);
		assertEquals("中二班", text(students, R.id.title));
		expect("朱可欣 16:12 已离园 \n胡晨阳  未到园 \n", () -> rows(list));
		pick(students, R.id.action, StateSelectActivity.class, 0);
		assertEquals("全部", text(students, R.id.action));
		expect("马天宇 08:24 已进园 \n朱可欣 16:12 已离园 \n胡晨阳  未到园 \n", () -> rows(list));
	}

	@Test
	public void childShowsInOutDaysWithGatePictures() throws Exception {
		StudentListActivity students = open(kindergarten(), R.id.imageView1, StudentListActivity.class);
		ListView list = students.findViewById(R.id.listView1);
		// More than two rows means at least one child besides the header and footer.
		waitUntil(() -> list.getCount() > 2);
		InOutActivity inOut = open(students, () -> list.performItemClick(null, 1, 1), InOutActivity.class);
		ListView days = inOut.findViewById(R.id.listView1);
		// The pattern's "E" adds the weekday name; today's row has only an entry time, yesterday's
		// both entry and exit.
		SimpleDateFormat day = new SimpleDateFormat("yyyy/MM/dd E ");
		Calendar c = Calendar.getInstance();
		String today = day.format(c.getTime()) + "08:08\t\t入园  \n";
		c.add(Calendar.DATE, -1);
		String top = today + day.format(c.getTime()) + "08:05\t\t入园 17:09\t\t离园 \n";
		// Twelve rows are ten days plus header and footer; the footer adds one more day.
		waitUntil(() -> days.getCount() == 12);
		assertEquals(top, rows(days).substring(0, top.length()));
		footer(days).performClick();
		waitUntil(() -> days.getCount() == 13);
		assertTrue(rows(days).endsWith("08:18\t\t入园 17:22\t\t离园 \n"));
		// Position 1 is today, which has no exit yet, so its exit picture is hidden.
		View first = days.getAdapter().getView(1, null, days);
		assertEquals(View.INVISIBLE, first.findViewById(R.id.outImage).getVisibility());
		PhotoActivity photos = open(inOut, () -> first.findViewById(R.id.inImage).performClick(), PhotoActivity.class);
		// The Photos extra is an array of Photo whose first path is the gate picture of that
		// entry.
		assertEquals("pictures/gate_in.png", ((Photo) ((Object[]) photos.getIntent().getSerializableExtra("Photos"))[0]).Path);
	}

	@Test
	public void timetableSplitsMorningAndAfternoonStepsDaysAndClasses() throws Exception {
		CourseActivity course = open(kindergarten(), R.id.imageView2, CourseActivity.class);
		Calendar day = Calendar.getInstance();
		expect(WEEK[day.get(Calendar.DAY_OF_WEEK)], () -> text(course, R.id.week));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()), text(course, R.id.date));
		// The do-while steps at least once, so even when today is Monday it lands on the next
		// Monday.
		do
			step(course, R.id.next, day, 1);
		while (day.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()), text(course, R.id.date));
		assertEquals("上午 08:30-09:10\n09:30-10:10\n10:30-11:00 语言\n数学\n体育 下午 14:30-15:10\n15:30-16:00 美术\n游戏 ",
				texts(course.findViewById(R.id.ll)));
		// One day back from Monday is Sunday, which has no timetable, so the table hides and the
		// notice shows.
		step(course, R.id.pre, day, -1);
		assertEquals(View.GONE, course.findViewById(R.id.ll).getVisibility());
		assertEquals(View.VISIBLE, course.findViewById(R.id.notice).getVisibility());
		assertEquals("放假无课程安排或课程安排尚未上传！", text(course, R.id.notice));
		// Back to Monday before switching class, so the second class's Monday timetable is the one
		// loaded.
		step(course, R.id.next, day, 1);
		pick(course, R.id.titlelayout, ClzssSelectActivity.class, 1);
		assertEquals("中二班", text(course, R.id.title));
		expect("音乐\n语言\n体育", () -> text(course, R.id.course11));
		assertEquals(View.VISIBLE, course.findViewById(R.id.ll).getVisibility());
	}

	@Test
	public void menuShowsTodayThenNextWeekAndBack() throws Exception {
		// Indexed like WEEK; Sunday and Saturday have no breakfast.
		String[] breakfast = { "", "", "牛奶\n鸡蛋\n小馒头", "豆浆\n菜包\n水煮蛋", "小米粥\n花卷\n鹌鹑蛋", "牛奶\n燕麦片\n肉松面包", "南瓜粥\n鸡蛋饼", "" };
		FoodActivity food = open(kindergarten(), R.id.imageView3, FoodActivity.class);
		Calendar day = Calendar.getInstance();
		// When today is Sunday, stepping back from next Tuesday twice lands on today, so the label
		// reads as today instead of this week.
		boolean sunday = day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
		expect(WEEK[day.get(Calendar.DAY_OF_WEEK)], () -> text(food, R.id.week));
		assertEquals("今天 " + breakfast[day.get(Calendar.DAY_OF_WEEK)], text(food, R.id.date) + " " + text(food, R.id.food1));
		do
			step(food, R.id.imageView2, day, 1);
		while (day.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY);
		assertEquals("下周 小米粥\n花卷\n鹌鹑蛋", text(food, R.id.date) + " " + text(food, R.id.food1));
		step(food, R.id.imageView2, day, 1);
		assertEquals("下周 牛奶\n燕麦片\n肉松面包", text(food, R.id.date) + " " + text(food, R.id.food1));
		step(food, R.id.imageView1, day, -1);
		assertEquals("下周 小米粥\n花卷\n鹌鹑蛋", text(food, R.id.date) + " " + text(food, R.id.food1));
		step(food, R.id.imageView1, day, -1);
		assertEquals(sunday ? "今天" : "本周", text(food, R.id.date));
		// That Sunday has no menu, so the notice view is shown.
		assertEquals(View.VISIBLE, food.findViewById(R.id.notice).getVisibility());
		assertEquals("食谱尚未上传，敬请期待！", text(food, R.id.notice));
	}

	@Test
	public void expertsPageAndDetailAsksBeforeCalling() throws Exception {
		// an expert the server no longer knows: refused, and the empty phone row calls no one
		CropDetailActivity gone = start(CropDetailActivity.class, new Intent(app, CropDetailActivity.class).putExtra("cropid", 99));
		expect("专家不存在", ShadowToast::getTextOfLatestToast);
		gone.findViewById(R.id.l1).performClick();
		// With no number, tapping the phone row opens no dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		CropActivity crop = open(kindergarten(), R.id.imageView6, CropActivity.class);
		ListView list = crop.findViewById(R.id.listView1);
		// Ten experts plus header and footer; the footer appends two more.
		waitUntil(() -> list.getCount() == 12);
		assertTrue(rows(list).startsWith("张敏 儿童心理 \n"));
		footer(list).performClick();
		waitUntil(() -> list.getCount() == 14);
		assertTrue(rows(list).endsWith("冯雪 早期教育 \n何军 儿科医学 \n"));
		// Position 12 is the last expert, loaded by the footer tap.
		CropDetailActivity detail = open(crop, () -> list.performItemClick(null, 12, 12), CropDetailActivity.class);
		expect("何军", () -> text(detail, R.id.textView1));
		assertEquals("儿科医学 0571-88000012 何军，儿科医学方向专家，长期为家长和幼儿园老师提供儿科医学方面的指导与咨询。",
				text(detail, R.id.textView3) + " " + text(detail, R.id.phone) + " " + text(detail, R.id.textView5));
		ImageView photo = detail.findViewById(R.id.imageView1);
		// the picture the server serves at the expert's Photo path, not the placeholder
		waitUntil(() -> MemoryCacheUtils.findCachedBitmapsForImageUri(Constant.HTTP + "pictures/expert.png",
				ImageLoader.getInstance().getMemoryCache()).contains(((BitmapDrawable) photo.getDrawable()).getBitmap()));
		// Tapping the phone row asks first; only the positive button starts an ACTION_CALL with a
		// tel: URI.
		AlertDialog ask = tapPhone(detail);
		assertEquals("是否拨打电话 0571-88000012", shadowOf(ask).getTitle() + " " + shadowOf(ask).getMessage());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL + " tel:0571-88000012", call.getAction() + " " + call.getData());
		detail.detail.Tel = ""; // no expert of school.json lacks a number: stand in for one
		tapPhone(detail).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// With an empty number the positive button shows a toast and starts nothing.
		expect("电话为空,无法拨打!", ShadowToast::getTextOfLatestToast);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void remoteMonitoringHandsServerTokenToCameras() throws Exception {
		// Clearing the token first proves the camera screen set it while opening.
		EzvizAPI.getInstance().setAccessToken(null);
		CameraListActivity cameras = open(kindergarten(), R.id.imageView8, CameraListActivity.class);
		assertTrue(EzvizAPI.getInstance().getAccessToken().startsWith("at."));
		assertEquals("远程监控\n已获取访问令牌", texts(cameras.getWindow().getDecorView()).trim());
	}

	@Test
	public void usersWithoutClassesOrGrowthPhotosAreRefused() throws Exception {
		// Logs in by hand with a second account instead of login().
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// 李老师 has only 中二班, which has class photos but no growth photos
		((EditText) login.findViewById(R.id.username)).setText("13800000002");
		((EditText) login.findViewById(R.id.password)).setText(PASSWORD);
		login.findViewById(R.id.login).performClick();
		nextStarted();
		KindergartenActivity k = tab();
		// The growth tile is refused while the class-photo tile still opens.
		refused(k, R.id.imageView5);
		open(k, R.id.imageView4, AlbumActivity.class);
		User user = k.getLoginUser();
		user.Clzsses = new Clzss[0];
		// Writes the user back with no classes under "user" in "JYT_Teacher"; afterwards every
		// class-based tile is refused.
		k.getSharedPreferences("JYT_Teacher", Activity.MODE_PRIVATE).edit().putString("user", GSONUtils.toJson(user)).commit();
		for (int id : new int[] { R.id.imageView1, R.id.imageView2, R.id.imageView4, R.id.imageView5 })
			refused(k, id);
	}

	/* ---------- helpers ---------- */

	private void refused(KindergartenActivity k, int id) {
		// Resetting toasts keeps an earlier tap's toast from satisfying the check.
		ShadowToast.reset();
		k.findViewById(id).performClick();
		assertEquals(NO_RIGHT, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** Logs in and returns the main screen's 幼儿园 tab. */
	private KindergartenActivity kindergarten() throws Exception {
		login();
		return tab();
	}

	/**
	 * Builds the main host and starts the current tab's intent, checking it is the kindergarten
	 * tab.
	 */
	private KindergartenActivity tab() {
		TabActivity main = Robolectric.buildActivity(MainTabHostActivity.class).setup().get();
		// Robolectric's TabHost keeps a tab's intent without starting it: start the current (幼儿园) tab's as the host would
		TabHost.TabSpec tab = shadowOf(main.getTabHost()).getCurrentTabSpec();
		assertEquals("幼儿园", shadowOf(tab).getIndicatorLabel());
		return start(KindergartenActivity.class, shadowOf(tab).getContentAsIntent());
	}

	private <T extends Activity> T open(Activity from, int id, Class<T> type) throws Exception {
		return open(from, () -> from.findViewById(id).performClick(), type);
	}

	/** Does the tap and builds the screen it starts, which must be of that type. */
	private <T extends Activity> T open(Activity from, Runnable tap, Class<T> type) throws Exception {
		tap.run();
		Intent intent = nextStarted();
		// Comparing the component's class name makes a tap that starts a different screen fail
		// here.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return start(type, intent);
	}

	/** Opens a popup list from the caller, picks a row and hands the popup's result back. */
	private void pick(Activity caller, int id, Class<? extends Activity> popup, int position) throws Exception {
		Activity p = open(caller, id, popup);
		((ListView) p.findViewById(R.id.listView1)).performItemClick(null, position, position);
		// Delivers the popup's result code and intent to the caller, with the popup's own intent
		// as the request, as if the popup had returned.
		shadowOf(caller).receiveResult(p.getIntent(), shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
	}

	/** Taps 前一天/后一天 and waits for that day's answer. */
	private static void step(Activity a, int id, Calendar day, int days) throws InterruptedException {
		// The calendar moves first so the expected weekday is that of the day being stepped to.
		day.add(Calendar.DATE, days);
		a.findViewById(id).performClick();
		expect(WEEK[day.get(Calendar.DAY_OF_WEEK)], () -> text(a, R.id.week));
	}

	private static AlertDialog tapPhone(Activity detail) {
		detail.findViewById(R.id.l1).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Plays the main thread until the shown text is the expected one (answers arrive meanwhile), then compares. */
	static void expect(String expected, Supplier<String> shown) throws InterruptedException {
		// On timeout the text is compared once more so the failure shows both strings instead of a
		// bare timeout.
		try {
			waitUntil(() -> expected.equals(shown.get()));
		} catch (AssertionError timedOut) {
			assertEquals(expected, shown.get());
		}
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The XListView's load-more footer, as the user taps it. */
	static View footer(ListView list) {
		// The footer is the adapter's last position.
		return list.getAdapter().getView(list.getCount() - 1, null, list);
	}

	/** The texts of the list's rows (header and footer left out), a line each. */
	static String rows(ListView list) {
		StringBuilder s = new StringBuilder();
		// Skips position 0 (header) and the last position (footer).
		for (int i = 1; i < list.getCount() - 1; i++)
			s.append(texts(list.getAdapter().getView(i, null, list))).append('\n');
		return s.toString();
	}

	static String texts(View v) {
		// Appends a TextView's text and a space, then recurses into a group's children
		// depth-first.
		String s = v instanceof TextView ? ((TextView) v).getText() + " " : "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			s += texts(((ViewGroup) v).getChildAt(i));
		return s;
	}

	@Test
	public void timetableAndMenuCloseTheirLoadingDialogWhenTheServerFails() throws Exception {
		login();
		// The server answers 404 under this path, so each screen's load fails and its loading
		// dialog must be the latest one and dismissed.
		System.setProperty(HttpUtil.SERVER_PROPERTY, server.getUrl() + "down/"); // answers 404
		for (Class<? extends BaseActivity> type : new Class[] { CourseActivity.class, FoodActivity.class }) {
			BaseActivity screen = start(type, null);
			waitUntil(() -> ShadowDialog.getLatestDialog() == screen.dialog && !screen.dialog.isShowing());
		}
	}
}
