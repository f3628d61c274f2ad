/*
 * Tests the class album screens against the test server, with shared helpers in Screens. The
 * helpers log in and tap kindergarten tiles, start whatever screen the app asked for, and hand a
 * finished child's result back to its caller. They also build list rows and read texts, page lists
 * through their footer, check the image loader's memory cache, and put pictures into the media
 * store. The tests cover paging and switching classes, creating albums, the creator deleting
 * photos and albums, picking and previewing pictures to upload, and a failed upload that keeps the
 * preview for a retry.
 */
package com.lanmelio.jyt.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmelio.jyt.AppTestBase;
import com.lanmelio.jyt.R;
import com.lanmelio.jyt.bean.AlbumBean;
import com.lanmelio.jyt.bean.Photo;
import com.lanmelio.jyt.bean.User;
import com.lanmelio.jyt.constant.Constant;
import com.lanmelio.jyt.gallery.PhotoActivity;
import com.lanmelio.jyt.gallery.SelectPictureActivity;
import com.lanmelio.jyt.utils.GSONUtils;
import com.lanmelio.jyt.utils.HttpUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.io.OutputStream;
import java.net.URL;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the album screens' tests (AlbumTest, GrowingTest). */
abstract class Screens extends AppTestBase {

	/** Logs in and taps a tile of the kindergarten screen; returns the screen it opens. */
	<T extends Activity> T home(int tile, Class<T> type) throws Exception {
		login();
		// The tile id decides which screen opens; imageView4 opens the album list.
		start(KindergartenActivity.class, null).findViewById(tile).performClick();
		return next(type);
	}

	<T extends Activity> T next(Class<T> type) throws Exception {
		Intent intent = nextStarted();
		// The requested class is checked before starting it, so a wrong navigation fails here and
		// not at a later lookup.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return start(type, intent);
	}

	/** Hands the finished child's result back to the screen that started it. */
	static void back(Activity caller, Activity child) throws Exception {
		// A result exists only once the child has called finish, which may happen after a server
		// reply, so the test waits.
		waitUntil(child::isFinishing);
		// Feeds the caller's onActivityResult with the child's result code and data, matched to
		// the request by the child's starting intent.
		shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	static View row(AdapterView<?> list, int position) {
		// Builds a fresh row from the adapter, so rows outside the visible area can be checked
		// too.
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View view, int id) {
		return text(view.findViewById(id));
	}

	static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** Taps the list's "查看更多" footer and waits for the page to arrive. */
	static void more(ListView list) throws Exception {
		// The footer is the last position of the list's wrapped adapter, which counts the header
		// and footer rows.
		ViewGroup footer = (ViewGroup) row(list, list.getAdapter().getCount() - 1);
		footer.performClick();
		// The footer shows loading text until stopLoadMore restores this label, so the label
		// coming back marks the page's arrival.
		waitUntil(() -> text(footer.getChildAt(0)).equals("查看更多"));
	}

	/** Whether the picture at that server path was loaded for display. */
	static boolean shown(String path) {
		// A picture loaded for display leaves memory-cache keys built from its full URL,
		// Constant.HTTP plus the path.
		return !MemoryCacheUtils.findCacheKeysForImageUri(Constant.HTTP + path, ImageLoader.getInstance().getMemoryCache()).isEmpty();
	}

	/** Puts n small pictures on the device, readable, for the picture screen. */
	void pictures(int n) throws Exception {
		// Mounted storage and the image-read permission let the picture screen query the media
		// store.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES);
		for (int i = 0; i < n; i++) {
			ContentValues row = new ContentValues();
			row.put(MediaStore.Images.Media.DISPLAY_NAME, i + ".png");
			row.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
			Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
			try (OutputStream out = app.getContentResolver().openOutputStream(uri)) {
				// An 8 by 8 PNG is a small picture that can still be decoded.
				Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}
}

public class AlbumTest extends Screens {

	@Test
	public void albumsOfTheClassShowCoverNameAndCountPagedAndAnotherClassOnPick() throws Exception {
		// The class already has three albums. Ten more fill the whole first page, newest first, so
		// A9 leads with no photos.
		for (int i = 0; i < 10; i++)
			new URL(server.getUrl() + "api/SchoolAlbum/PostCreateSchoolAlbum?Name=A" + i + "&CreatePersonID=1&ClzssID=1").openStream().close();
		AlbumActivity albums = home(R.id.imageView4, AlbumActivity.class);
		GridView grid = albums.findViewById(R.id.gridView);
		waitUntil(() -> grid.getCount() == 10);
		assertEquals("A9(0)", text(row(grid, 0), R.id.album_title));
		// The footer sits in the list around the grid; tapping it fetches the next page.
		more(albums.findViewById(R.id.listView));
		// The second page brings the class's three older albums.
		waitUntil(() -> grid.getCount() == 13);
		assertEquals("手工作品展(2)", text(row(grid, 10), R.id.album_title));
		// The cover of a shown album is loaded through the image loader.
		waitUntil(() -> shown("pictures/photo2.png"));

		// Tapping the title opens the class picker; the second class is then picked.
		albums.findViewById(R.id.titlelayout).performClick();
		ClzssSelectActivity select = next(ClzssSelectActivity.class);
		ListView classes = select.findViewById(R.id.listView1);
		assertEquals(2, classes.getCount());
		classes.performItemClick(null, 1, 1);
		// The album list reloads for the class the picker returns.
		back(albums, select);
		waitUntil(() -> grid.getCount() == 1);
		assertEquals("中二班", text(albums.findViewById(R.id.title)));
		assertEquals("中二班的一天(2)", text(row(grid, 0), R.id.album_title));
	}

	@Test
	public void newAlbumNeedsANameAndAppearsInTheClassPicked() throws Exception {
		login();
		// a teacher whose first class keeps no class album: the spinner's classes differ from Clzsses
		SharedPreferences prefs = app.getSharedPreferences("JYT_Teacher", 0);
		User user = GSONUtils.fromJson(prefs.getString("user", null), User.class);
		user.HasClassPhoto.remove(0);
		prefs.edit().putString("user", GSONUtils.toJson(user)).commit();
		// Opened by hand rather than through home(), because the saved user had to be edited after
		// login.
		start(KindergartenActivity.class, null).findViewById(R.id.imageView4).performClick();
		AlbumActivity albums = next(AlbumActivity.class);
		GridView grid = albums.findViewById(R.id.gridView);
		waitUntil(() -> grid.getCount() == 1);
		assertEquals("中二班", text(albums.findViewById(R.id.title)));

		albums.findViewById(R.id.action).performClick();
		AddAlbumActivity add = next(AddAlbumActivity.class);
		EditText name = add.findViewById(R.id.ablumname);
		// An empty name is refused with a field error on the name.
		add.findViewById(R.id.setup).performClick();
		assertEquals("请输入相册名称", name.getError().toString());
		name.setText("新相册");
		add.findViewById(R.id.setup).performClick();
		// The add screen finishes once the server accepts, and the album list reloads.
		back(albums, add);
		waitUntil(() -> grid.getCount() == 2);
		assertEquals("新相册(0)", text(row(grid, 0), R.id.album_title));
	}

	@Test
	public void creatorDeletesAPhotoAndTheAlbumOthersSeeNoDeleteAndAPhotoOpensAtIt() throws Exception {
		AlbumActivity albums = home(R.id.imageView4, AlbumActivity.class);
		GridView grid = albums.findViewById(R.id.gridView);
		waitUntil(() -> grid.getCount() == 3);
		// The album at position 1 belongs to another teacher: it has no delete action and no
		// long-press.
		grid.performItemClick(null, 1, 1);
		AlbumDetailActivity other = next(AlbumDetailActivity.class);
		GridView photos = other.findViewById(R.id.goods_gallery);
		waitUntil(() -> photos.getCount() == 3);
		assertEquals(View.INVISIBLE, other.findViewById(R.id.action).getVisibility());
		assertNull(photos.getOnItemLongClickListener());

		// The album at position 2 is this teacher's own, with four photos.
		grid.performItemClick(null, 2, 2);
		AlbumDetailActivity mine = next(AlbumDetailActivity.class);
		GridView own = mine.findViewById(R.id.goods_gallery);
		waitUntil(() -> own.getCount() == 4);
		assertEquals("户外踏青", text(mine.findViewById(R.id.title)));
		// A long-press on the first photo asks to delete it, and the positive button confirms.
		own.getOnItemLongClickListener().onItemLongClick(own, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> own.getCount() == 3);
		own.performItemClick(null, 1, 1);
		PhotoActivity photo = next(PhotoActivity.class);
		// Tapping the second of the three remaining photos opens the viewer at 2 of 3.
		assertEquals("2/3", text(photo.findViewById(R.id.title)));

		// The title-bar action deletes the whole album after confirmation.
		mine.findViewById(R.id.action).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		back(albums, mine);
		waitUntil(() -> grid.getCount() == 2);
		// Two albums remain, and the second keeps its three photos.
		assertEquals("班级文艺汇演(3)", text(row(grid, 1), R.id.album_title));
	}

	@Test
	public void picturesPickedUpToEightAndTickedInPreviewAreUploadedToTheAlbum() throws Exception {
		AlbumActivity albums = home(R.id.imageView4, AlbumActivity.class);
		GridView grid = albums.findViewById(R.id.gridView);
		waitUntil(() -> grid.getCount() == 3);
		grid.performItemClick(null, 0, 0);
		AlbumDetailActivity detail = next(AlbumDetailActivity.class);
		GridView photos = detail.findViewById(R.id.goods_gallery);
		waitUntil(() -> photos.getCount() == 2);
		// Nine pictures, one more than the picker allows.
		pictures(9);
		detail.findViewById(R.id.addphoto).performClick();
		SelectPictureActivity select = next(SelectPictureActivity.class);
		GridView pictures = select.findViewById(R.id.select_picture_grid);
		assertEquals(9, pictures.getCount());
		// Tapping all nine selects eight; the ninth is refused with a toast.
		for (int i = 0; i < 9; i++)
			pictures.performItemClick(null, i, i);
		assertEquals("最多只能选择8张图片", ShadowToast.getTextOfLatestToast());
		TextView done = select.findViewById(R.id.action);
		assertEquals("完成(8/8)", done.getText().toString());
		done.performClick();
		// The selection goes back to the detail screen, which then opens the preview.
		back(detail, select);

		PhotoPreviewActivity preview = next(PhotoPreviewActivity.class);
		// This layout shows only while the current picture is unticked; pictures start ticked.
		View unticked = preview.findViewById(R.id.ll_layout);
		preview.findViewById(R.id.check).performClick();
		assertEquals(View.VISIBLE, unticked.getVisibility());
		preview.findViewById(R.id.check).performClick();
		assertEquals(View.GONE, unticked.getVisibility());
		// The third tap unticks the picture again, so seven are uploaded and the album grows from
		// two photos to nine.
		preview.findViewById(R.id.check).performClick();
		preview.findViewById(R.id.upload).performClick();
		back(detail, preview);
		waitUntil(() -> photos.getCount() == 9);
	}

	@Test
	public void aFailedUploadIsToldAndKeepsThePreviewForTheRetry() throws Exception {
		// The preview is started directly with one photo from a temp file and album 1, without the
		// picker.
		Photo photo = new Photo();
		photo.ID = 1L;
		photo.SmallPath = File.createTempFile("photo", ".png").getPath();
		AlbumBean album = new AlbumBean();
		album.ID = 1L;
		PhotoPreviewActivity preview = start(PhotoPreviewActivity.class, new Intent(app, PhotoPreviewActivity.class)
				.putExtra("item", album).putExtra("Photos", new Photo[] { photo }));
		System.setProperty(HttpUtil.SERVER_PROPERTY, server.getUrl() + "down/"); // answers 404
		preview.findViewById(R.id.upload).performClick();
		// Waits until the upload's progress dialog has been shown and then closed.
		waitUntil(() -> ShadowDialog.getLatestDialog() == preview.progressDialog && !preview.progressDialog.isShowing());
		assertEquals("照片上传失败!", ShadowToast.getTextOfLatestToast());
		// A failure keeps the preview open, so the same upload can be tried again.
		assertFalse(preview.isFinishing());
		System.setProperty(HttpUtil.SERVER_PROPERTY, server.getUrl());
		preview.findViewById(R.id.upload).performClick();
		waitUntil(preview::isFinishing);
		// The toast and result code are checked in one string, so a failure reports both.
		assertEquals("照片上传成功! 4", ShadowToast.getTextOfLatestToast() + " " + shadowOf(preview).getResultCode());
	}
}
