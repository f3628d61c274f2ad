/*
 * Drives ChatActivity against the in-process chat server in com.easemob.chat, logged in as ME.
 * sendAs plays a parent by logging in as that account, sending, idling the main looper so delivery
 * runs, then logging ME back in. That last login is what tells listeners that messages wait. Rows
 * are read by asking the adapter for a fresh view, and private fields of the activity's
 * VoiceProcess are reached by reflection. The tests cover sent text, voice and picture rows,
 * received one-to-one and group messages, voice playback, and a failed recorder stop.
 */
package com.lanmelio.jyt.imhx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.graphics.drawable.AnimationDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.lanmelio.jyt.AppTestBase;
import com.lanmelio.jyt.R;
import com.lanmelio.jyt.activity.AddressbookActivity;
import com.lanmelio.jyt.activity.ImageBrowserActivity;
import com.lanmelio.jyt.imhx.activity.ChatActivity;
import com.lanmelio.jyt.utils.VoiceProcess;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ChatTest extends AppTestBase {

	/**
	 * The teacher's IM id: loginToChat waits for it to become the chat server's current user, and
	 * sendAs logs it back in after playing a parent.
	 */
	private static final String ME = "t13800000001";

	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Every clip the shadow MediaPlayer opens reports 2000 ms, which the voice rows show as
		// 2".
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
	}

	/**
	 * The chat login can finish after login() returns, so this waits until the server's current
	 * user is ME, and later sends carry ME as sender.
	 */
	private void loginToChat() throws Exception {
		login();
		waitUntil(() -> ME.equals(EMChatManager.getInstance().getCurrentUser()));
	}

	/**
	 * Opens a chat with a single extra: "userId" for a one-to-one chat, or
	 * ChatActivity.EXTRA_GROUP_ID for a group chat.
	 */
	private ChatActivity chat(String extra, String id) {
		return start(ChatActivity.class, new Intent(app, ChatActivity.class).putExtra(extra, id));
	}

	/**
	 * Passing no convertView makes the adapter bind a new row each time, so assertions see the
	 * current binding of position i without the list being laid out.
	 */
	private static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static boolean shown(View v, int id) {
		return v.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void sentTextVoiceAndPictureShowTheirStatusAndStayInTheHistory() throws Exception {
		loginToChat();
		ChatActivity chat = chat("userId", "p13900000002");
		ListView list = chat.findViewById(R.id.listView);
		((TextView) chat.findViewById(R.id.et_content)).setText("明天见");
		chat.findViewById(R.id.btn_send).performClick();
		assertEquals("明天见", text(row(list, 0), R.id.tv_message));
		// The progress spinner shows until the main looper runs the server's posted delivery and
		// callback; after that, row 0 reads 已发送.
		assertEquals(true, shown(row(list, 0), R.id.progress_load));
		ShadowLooper.idleMainLooper();
		assertEquals("已发送", text(row(list, 0), R.id.tv_send_status));
		assertEquals(true, shown(row(list, 0), R.id.tv_send_status));

		View voice = chat.findViewById(R.id.btn_voice);
		voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// the shadow MediaRecorder writes nothing: write the clip as the microphone would
		Files.write(((VoiceProcess) field(chat, "voiceProcess")).getVoiceFile().toPath(), new byte[] { 1, 2, 3 });
		Thread.sleep(1000);
		voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		assertEquals("2\"", text(row(list, 1), R.id.tv_voice_time));
		assertEquals(true, shown(row(list, 1), R.id.progress_load));

		chat.findViewById(R.id.btn_picture).performClick();
		// Picking a picture starts an activity for a result; its intent is captured so the result
		// can be sent back to that same request.
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		File photo = new File(app.getCacheDir(), "photo.png");
		Files.copy(getClass().getResourceAsStream("/server/pictures/photo1.png"), photo.toPath());
		// The chosen photo goes back as a list of paths under "intent_selected_picture"; it is a
		// copy of a test resource in the cache directory.
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
				"intent_selected_picture", new ArrayList<String>(Arrays.asList(photo.getPath()))));
		ShadowLooper.idleMainLooper();
		assertEquals(3, list.getCount());
		assertEquals("已发送", text(row(list, 2), R.id.tv_send_status));
		row(list, 2).findViewById(R.id.iv_picture).performClick();
		Intent browse = nextStarted();
		assertEquals(ImageBrowserActivity.class.getName(), browse.getComponent().getClassName());
		chat.finish();

		// Finishing and reopening the same chat must show all three rows again, each with its send
		// status, so sent messages outlive the activity.
		ListView history = chat("userId", "p13900000002").findViewById(R.id.listView);
		assertEquals(3, history.getCount());
		assertEquals("明天见", text(row(history, 0), R.id.tv_message));
		for (int i = 0; i < 3; i++)
			assertEquals(true, shown(row(history, i), R.id.tv_send_status));

		// The server knows no group "nogroup", so delivery throws -1030, the send callback gets
		// onError, and the row shows the resend icon.
		ChatActivity stranger = chat(ChatActivity.EXTRA_GROUP_ID, "nogroup");
		((TextView) stranger.findViewById(R.id.et_content)).setText("你好");
		stranger.findViewById(R.id.btn_send).performClick();
		ShadowLooper.idleMainLooper();
		list = stranger.findViewById(R.id.listView);
		assertEquals(true, shown(row(list, 0), R.id.iv_fail_resend));
	}

	/** Plays a parent on the chat server: logs in as the parent, sends, and logs the teacher back in. */
	private static void sendAs(String parent, EMMessage... messages) throws Exception {
		// The callbacks do nothing because sendAs idles the main looper itself rather than waiting
		// on them.
		EMCallBack none = new EMCallBack() {
			public void onSuccess() {
			}

			public void onError(int code, String message) {
			}

			public void onProgress(int progress, String status) {
			}
		};
		EMChatManager server = EMChatManager.getInstance();
		try {
			// Accounts are static for the whole process, so a second sendAs for the same parent
			// gets -1015 here, and that is ignored.
			server.createAccountOnServer(parent, "1");
		} catch (EaseMobException exists) {
		}
		server.login(parent, "1", none);
		for (EMMessage message : messages)
			server.sendMessage(message, null);
		// Runs the posted deliveries, which put the messages in the receivers' inboxes; for a
		// group that means every member except the sender.
		ShadowLooper.idleMainLooper();
		server.login(ME, PASSWORD, none);
	}

	@Test
	public void aTextFromAnotherAccountShowsInTheOpenChat() throws Exception {
		loginToChat();
		ListView list = chat("userId", "p13900000003").findViewById(R.id.listView);
		sendAs("p13900000003", new EMMessage(EMMessage.Type.TXT, EMMessage.ChatType.Chat, ME, "在吗", null));
		ShadowLooper.idleMainLooper();
		assertEquals(1, list.getCount());
		assertEquals("在吗", text(row(list, 0), R.id.tv_message));
	}

	@Test
	public void heldMessagesShowAsReceivedWithTheSendersNameAndPhotoAndTheirVoicePlays() throws Exception {
		loginToChat();
		// Waits until the address book lists three groups before any message arrives.
		ExpandableListView book = start(AddressbookActivity.class, new Intent()).findViewById(R.id.listView1);
		waitUntil(() -> book.getExpandableListAdapter().getGroupCount() == 3);
		// A one-to-one text, a voice clip with a base64 body, and a text to group clzss_1, whose
		// members come from the server's groups.json.
		sendAs("p13900000001", new EMMessage(EMMessage.Type.TXT, EMMessage.ChatType.Chat, ME, "您好", null),
				new EMMessage(EMMessage.Type.VOICE, EMMessage.ChatType.Chat, ME, "AQID", "a.amr"),
				new EMMessage(EMMessage.Type.TXT, EMMessage.ChatType.GroupChat, "clzss_1", "大家好", null));

		ChatActivity chat = chat("userId", "p13900000001");
		assertEquals("张建国", ((TextView) chat.findViewById(R.id.title)).getText().toString());
		ListView list = chat.findViewById(R.id.listView);
		// Only two rows, because the group text belongs to conversation clzss_1
		// (getConversationId) and not to the sender's chat.
		assertEquals(2, list.getCount());
		View first = row(list, 0);
		assertEquals("您好", text(first, R.id.tv_message));
		ImageView avatar = first.findViewById(R.id.iv_avatar);
		// The avatar counts as loaded once its drawable is 64 pixels wide; the load ends later, so
		// the test waits for it.
		waitUntil(() -> avatar.getDrawable().getIntrinsicWidth() == 64);
		View voice = row(list, 1);
		assertEquals("2\"", text(voice, R.id.tv_voice_time));
		voice.findViewById(R.id.tv_voice_layout).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(true, ((AnimationDrawable) voice.findViewById(R.id.tv_voice_img).getBackground()).isRunning());

		ListView group = chat(ChatActivity.EXTRA_GROUP_ID, "clzss_1").findViewById(R.id.listView);
		View said = row(group, group.getCount() - 1);
		assertEquals("大家好", text(said, R.id.tv_message));
		assertEquals("张建国", text(said, R.id.tv_nickname));
		assertEquals(true, shown(said, R.id.tv_nickname));
	}

	/**
	 * getDeclaredField looks only at the object's own class, so a field declared in a superclass
	 * throws NoSuchFieldException.
	 */
	private static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	@Test
	public void aVoiceRowBindsWithoutRedrawingTheListAndPlaysAloudWithTheRingerOff() throws Exception {
		loginToChat();
		sendAs("p13900000008", new EMMessage(EMMessage.Type.VOICE, EMMessage.ChatType.Chat, ME, "AQID", "a.amr"));
		ChatActivity chat = chat("userId", "p13900000008");
		ListView list = chat.findViewById(R.id.listView);
		// Counts onChanged calls; building row 0 must not make the adapter announce a data change.
		int[] changes = { 0 };
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				changes[0]++;
			}
		});
		View voice = row(list, 0);
		assertEquals(0, changes[0]);
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// With the ringer at 0 and music at 5, playback must still be audible, which is checked
		// through the player's left volume.
		audio.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		voice.findViewById(R.id.tv_voice_layout).performClick();
		ShadowLooper.idleMainLooper();
		MediaPlayer player = (MediaPlayer) field(field(chat, "voiceProcess"), "player");
		assertEquals(true, shadowOf(player).isReallyPlaying() && shadowOf(player).getLeftVolume() > 0);
	}

	/** The phone's recorder, whose stop() fails when the recording is too short to hold a frame. */
	@Implements(MediaRecorder.class)
	public static class ShortRecorder extends ShadowMediaRecorder {
		@Implementation
		protected void stop() {
			throw new RuntimeException("stop failed");
		}
	}

	/**
	 * The press is released at once, so stop() fails; the recorder must still end up released.
	 */
	@Test
	@Config(shadows = ShortRecorder.class)
	public void aRecordingTooShortToStopStillReleasesTheMicrophone() throws Exception {
		loginToChat();
		View voice = chat("userId", "p13900000009").findViewById(R.id.btn_voice);
		voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// The recorder is read after ACTION_DOWN, while VoiceProcess holds it, and the activity is
		// the button's context.
		MediaRecorder recorder = (MediaRecorder) field(field(voice.getContext(), "voiceProcess"), "recorder");
		voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, ((ShadowMediaRecorder) Shadow.extract(recorder)).getState());
	}
}
