/*
 * Shows one conversation, either with a single contact or with a group, depending on whether the
 * groupId extra is present. At creation, history is read from the chat_history table into
 * MessageChatAdapter's list. Every message sent or received afterwards is inserted into that table
 * and also appended to that same list. An outgoing message is saved with a start status before the
 * chat service is called, and the send callback rewrites that row's status using the row ID
 * returned by the insert. Incoming messages are taken from the chat manager on resume and each
 * time the listener fires; all of them are stored, but only those matching this conversation are
 * shown.
 */
package com.lanmelio.jyt.imhx.activity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.lanmelio.jyt.R;
import com.lanmelio.jyt.activity.BaseActivity;
import com.lanmelio.jyt.adapter.MessageChatAdapter;
import com.lanmelio.jyt.bean.ChatMsgBean;
import com.lanmelio.jyt.constant.Constant;
import com.lanmelio.jyt.db.DbHelper;
import com.lanmelio.jyt.gallery.SelectPictureActivity;
import com.lanmelio.jyt.imhx.bean.User;
import com.lanmelio.jyt.imhx.db.UserDao;
import com.lanmelio.jyt.utils.AppToast;
import com.lanmelio.jyt.utils.StringUtils;
import com.lanmelio.jyt.utils.VoiceProcess;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天：单聊（"userId" = 对方IMID）或群聊（"groupId"）。
 * 会话存于chat_history，可发送文字、语音、图片；收到的消息存库并显示。
 */
public class ChatActivity extends BaseActivity implements EMChatManager.OnNewMessageListener {

	/** 群组ID，有此值即为群聊 */
	public static final String EXTRA_GROUP_ID = "groupId";

	/**
	 * Request code used both to launch the picture picker and to recognise its result in
	 * onActivityResult.
	 */
	private static final int REQUEST_PICTURE = Constant.REQUESTCODE_TAKE_LOCAL;
	/**
	 * Upper bound on pictures the picker may return; each returned picture is sent as its own
	 * message.
	 */
	private static final int MAX_PICTURES = 9;

	private ListView listView;
	private EditText etContent;
	private Button btnVoice;
	private MessageChatAdapter adapter;
	private VoiceProcess voiceProcess;
	/**
	 * Contact-table lookups that supply display names and avatars for the chat partner and for
	 * senders of incoming messages.
	 */
	private UserDao userDao;

	/** 聊天对象：好友IMID或群组ID */
	private String chatObjectId;
	/**
	 * Set from the presence of the groupId extra. The flag is stored with each row and used to
	 * filter both history and incoming messages, so a contact and a group that share an ID stay
	 * apart.
	 */
	private boolean isGroup;
	/**
	 * Used as the title and written into each outgoing row's object-name column. It falls back to
	 * the raw ID when no contact or group is found.
	 */
	private String objectName;
	/**
	 * Avatar of the single-chat partner from the contact table. It stays null for groups and for
	 * unknown contacts.
	 */
	private String objectPhoto;

	/**
	 * File name the current recording was started with. stopRecord compares it with the file
	 * VoiceProcess reports, to tell a fresh recording from an older one.
	 */
	private String recordName;
	/**
	 * True while the voice button is held. It turns stopRecord into a no-op when nothing is
	 * recording, so the call from onPause does no harm.
	 */
	private boolean recording;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat);
		initTitle();
		// The logged-in user's IMID, Name, Photo and Tel fill every saved row. It must be set
		// before loadHistory runs below, because the query filters by user.IMID.
		user = getLoginUser();
		Intent intent = getIntent();
		String groupId = intent.getStringExtra(EXTRA_GROUP_ID);
		isGroup = groupId != null;
		// For a single chat the ID comes from the "userId" extra; if groupId is present, "userId"
		// is ignored.
		chatObjectId = isGroup ? groupId : intent.getStringExtra("userId");
		userDao = new UserDao(mContext);
		if (isGroup) {
			objectName = groupName(chatObjectId);
		} else {
			User chatUser = userDao.getUser(chatObjectId);
			// The raw IMID is the title unless the contact table has an entry for this user.
			objectName = chatObjectId;
			if (chatUser != null) {
				objectName = chatUser.nick;
				objectPhoto = chatUser.avatar;
			}
		}
		((TextView) findViewById(R.id.title)).setText(objectName);

		voiceProcess = new VoiceProcess(mContext);
		listView = (ListView) findViewById(R.id.listView);
		// Later code appends straight to adapter.list, so the adapter's list is the one in-memory
		// message list for this screen.
		adapter = new MessageChatAdapter(mContext, loadHistory(), chatObjectId, isGroup, voiceProcess);
		listView.setAdapter(adapter);
		scrollToBottom();

		etContent = (EditText) findViewById(R.id.et_content);
		btnVoice = (Button) findViewById(R.id.btn_voice);
		btnVoice.setOnTouchListener(new VoiceTouchListener());
		addOnClickListener(R.id.btn_send, R.id.btn_picture);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The listener is active only while the screen is resumed; the receiveMessages call that
		// follows takes whatever the manager holds at that point.
		EMChatManager.getInstance().addMessageListener(this);
		receiveMessages();
	}

	@Override
	protected void onPause() {
		super.onPause();
		EMChatManager.getInstance().removeMessageListener(this);
		// Passing false discards a recording in progress instead of sending it; nothing happens if
		// no recording is running.
		stopRecord(false);
		voiceProcess.stopPlay();
	}

	@Override
	protected void onDestroy() {
		// Releases the recorder before the activity is torn down.
		voiceProcess.releaseRecordVoice();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			String text = etContent.getText().toString();
			// Blank input only shows a hint; nothing is sent or saved.
			if (StringUtils.isEmptyAll(text)) {
				AppToast.toastShortMessage(mContext, "请输入消息内容");
				return;
			}
			sendMessage(EMMessage.Type.TXT, Constant.MMS_TYPE_TEXT, text, null);
			// The field is cleared only after the captured text has been handed to sendMessage.
			etContent.setText("");
			break;
		case R.id.btn_picture:
			Intent intent = new Intent(mContext, SelectPictureActivity.class);
			intent.putExtra("intent_max_num", MAX_PICTURES);
			startActivityForResult(intent, REQUEST_PICTURE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each selected path becomes a separate image message, and the path itself is the content
		// shown in the list.
		if (requestCode == REQUEST_PICTURE && resultCode == RESULT_OK) {
			for (String path : data.getStringArrayListExtra("intent_selected_picture")) {
				sendMessage(EMMessage.Type.IMAGE, Constant.MMS_TYPE_THUMBNAIL, path, new File(path));
			}
		}
	}

	/**
	 * 按住录音，松开发送
	 */
	private class VoiceTouchListener implements View.OnTouchListener {

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Down starts a recording. Up stops and sends it. Cancel, when the gesture is taken
			// away from the button, stops and discards it.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				startRecord();
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				stopRecord(event.getAction() == MotionEvent.ACTION_UP);
			}
			// Consuming every event keeps the rest of the gesture coming to this button, so the
			// matching up or cancel arrives.
			return true;
		}
	}

	private void startRecord() {
		// Any playing voice is stopped first, so playback and recording never run together.
		voiceProcess.stopPlay();
		// The millisecond timestamp gives each recording a distinct name, which the check in
		// stopRecord relies on.
		recordName = "voice_" + System.currentTimeMillis() + ".amr";
		recording = true;
		voiceProcess.startRecordVoice(recordName);
		btnVoice.setText("松开 发送");
	}

	private void stopRecord(boolean send) {
		if (!recording) {
			return;
		}
		recording = false;
		btnVoice.setText("按住 说话");
		voiceProcess.stopRecordVoice();
		File file = voiceProcess.getVoiceFile();
		// 录音未能开始时getVoiceFile()仍是上一段
		boolean recorded = file != null && file.getName().equals(recordName) && file.length() > 0;
		if (!recorded) {
			if (send) {
				AppToast.toastShortMessage(mContext, "录音失败，请检查麦克风和存储卡");
			}
		} else if (send) {
			sendMessage(EMMessage.Type.VOICE, Constant.MMS_TYPE_VOICE, "[语音]", file);
		} else {
			voiceProcess.deleteVoiceFile();
		}
	}

	/**
	 * 显示并保存一条发出的消息，交给聊天服务发送，按回调更新状态
	 *
	 * @param content 显示的内容：文字（发出的也是它），或图片路径
	 * @param file 本地文件（图片、语音），以base64发出；文字为null
	 */
	private void sendMessage(EMMessage.Type type, int msgType, String content, File file) {
		// For text, the body is the text itself. For images and voice, the whole file is
		// Base64-encoded into the body and the file name is attached.
		EMMessage message = new EMMessage(type, isGroup ? EMMessage.ChatType.GroupChat : EMMessage.ChatType.Chat,
				chatObjectId, file == null ? content : VoiceProcess.fileToBase64String(file),
				file == null ? null : file.getName());
		// The bean shares the service message's ID so the stored row can be matched to the sent
		// message.
		final ChatMsgBean bean = new ChatMsgBean();
		bean.setMmsId(message.getMsgId());
		bean.setBelongId(user.IMID);
		bean.setChatObjectId(chatObjectId);
		bean.setMsgType(msgType);
		bean.setStatus(Constant.STATUS_SEND_START);
		bean.setContent(content);
		bean.setMsgTime(String.valueOf(System.currentTimeMillis()));
		bean.setGroup(isGroup);
		bean.setFilePath(file == null ? null : file.getAbsolutePath());
		bean.setFromHeadUrl(user.Photo);
		bean.setFromMemberGUID(user.IMID);
		bean.setFromName(user.Name);
		bean.setSend(true);
		// The message is saved and shown before sending, so it appears at once with the start
		// status. rowId is kept for the callback to update.
		final long rowId = saveMessage(bean, objectName, objectPhoto);
		adapter.list.add(bean);
		adapter.notifyDataSetChanged();
		scrollToBottom();

		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

			@Override
			public void onSuccess() {
				// updateStatus changes the bean in the list as well as the row, so the shown
				// status follows.
				updateStatus(rowId, bean, Constant.STATUS_SEND_SUCCESS);
			}

			@Override
			public void onError(int code, String msg) {
				updateStatus(rowId, bean, Constant.STATUS_SEND_FAIL);
				// The service's error text is shown to the user; the row keeps the fail status.
				AppToast.toastShortMessage(mContext, "发送失败：" + msg);
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	/**
	 * 聊天服务有新消息
	 */
	@Override
	public void onNewMessage() {
		receiveMessages();
	}

	/**
	 * 取走发给当前用户的消息：全部存库，属于本会话的显示出来
	 */
	private void receiveMessages() {
		// The adapter is refreshed once per batch, and only if at least one message belongs to
		// this conversation.
		boolean shown = false;
		for (EMMessage message : EMChatManager.getInstance().takeMessages()) {
			ChatMsgBean bean = receivedBean(message);
			// A message must match both the group flag and the conversation ID to be shown;
			// messages for other conversations are still saved by receivedBean.
			if (bean.isGroup() == isGroup && chatObjectId.equals(bean.getChatObjectId())) {
				adapter.list.add(bean);
				shown = true;
			}
		}
		if (shown) {
			adapter.notifyDataSetChanged();
			scrollToBottom();
		}
	}

	/**
	 * 收到的消息：文件写到本地，发送者名字和头像取自聊天用户表，存入chat_history
	 */
	private ChatMsgBean receivedBean(EMMessage message) {
		String from = message.getFrom();
		User sender = userDao.getUser(from);
		// The name falls back in order: contact-table nickname, then the nickname carried by the
		// message, then the raw sender ID.
		String fromName = sender != null ? sender.nick : message.getFromNick();
		if (StringUtils.isEmptyAll(fromName)) {
			fromName = from;
		}
		String fromPhoto = sender != null ? sender.avatar : null;
		boolean group = message.getChatType() == EMMessage.ChatType.GroupChat;

		ChatMsgBean bean = new ChatMsgBean();
		bean.setMmsId(message.getMsgId());
		bean.setBelongId(user.IMID);
		bean.setChatObjectId(message.getConversationId());
		bean.setStatus(Constant.STATUS_SEND_RECEIVERED);
		bean.setMsgTime(String.valueOf(message.getMsgTime()));
		bean.setGroup(group);
		bean.setFromHeadUrl(fromPhoto);
		bean.setFromMemberGUID(from);
		bean.setFromName(fromName);
		bean.setSend(false);
		boolean image = message.getType() == EMMessage.Type.IMAGE;
		if (message.getType() == EMMessage.Type.TXT) {
			bean.setMsgType(Constant.MMS_TYPE_TEXT);
			bean.setContent(message.getBody());
		} else {
			// 图片和语音都写到语音目录；存储卡不可用时得到null
			File file = VoiceProcess.base64StringToFile(message.getBody(),
					"recv_" + message.getMsgTime() + "_" + message.getFileName());
			if (file != null) {
				bean.setMsgType(image ? Constant.MMS_TYPE_THUMBNAIL : Constant.MMS_TYPE_VOICE);
				bean.setContent(image ? file.getAbsolutePath() : "[语音]");
				bean.setFilePath(file.getAbsolutePath());
			} else {
				// When the file cannot be written, the row is stored as a text placeholder so it
				// still has displayable content.
				bean.setMsgType(Constant.MMS_TYPE_TEXT);
				bean.setContent((image ? "[图片" : "[语音") + "无法保存，请检查存储卡]");
			}
		}
		// Group rows take the group's name and no photo; single-chat rows take the sender's name
		// and avatar.
		if (group) {
			saveMessage(bean, groupName(bean.getChatObjectId()), null);
		} else {
			saveMessage(bean, fromName, fromPhoto);
		}
		return bean;
	}

	private String groupName(String groupId) {
		EMGroup group = EMGroupManager.getInstance().getGroup(groupId);
		// The group ID is used as the name when the group manager does not know the group.
		return group != null ? group.getGroupName() : groupId;
	}

	private void scrollToBottom() {
		// Moves the list to the last row, so the newest message is visible after each append.
		listView.setSelection(adapter.getCount() - 1);
	}

	/**
	 * 存入chat_history，返回行ID
	 */
	private long saveMessage(ChatMsgBean bean, String name, String photo) {
		// Each bean field goes into its own column. Object name and photo come from the arguments,
		// and the login phone comes from user.
		ContentValues values = new ContentValues();
		values.put(Constant.CHAT_HISTORY_MMS_ID, bean.getMmsId());
		values.put(Constant.CHAT_HISTORY_BELONG_ID, bean.getBelongId());
		values.put(Constant.CHAT_HISTORY_CHAT_OBJECT_ID, bean.getChatObjectId());
		values.put(Constant.CHAT_HISTORY_MSG_TYPE, bean.getMsgType());
		values.put(Constant.CHAT_HISTORY_MSG_STATUS, bean.getStatus());
		values.put(Constant.CHAT_HISTORY_MSG_CONTENT, bean.getContent());
		values.put(Constant.CHAT_HISTORY_MSG_TIME, bean.getMsgTime());
		values.put(Constant.CHAT_HISTORY_FROM_NAME, bean.getFromName());
		values.put(Constant.CHAT_HISTORY_FROM_MEMBER_GUID, bean.getFromMemberGUID());
		values.put(Constant.CHAT_HISTORY_FROM_HEAD_URL, bean.getFromHeadUrl());
		values.put(Constant.CHAT_HISTORY_FILE_PATH, bean.getFilePath());
		values.put(Constant.CHAT_HISTORY_OBJECT_NAME, name);
		values.put(Constant.CHAT_HISTORY_OBJECT_IMID, bean.getChatObjectId());
		values.put(Constant.CHAT_HISTORY_LOGIN_PHONE_NO, user.Tel);
		values.put(Constant.CHAT_HISTORY_OBJECT_PHOTO, photo);
		// Booleans are stored as 1 or 0; loadHistory reads them back by comparing with 1.
		values.put(Constant.CHAT_HISTORY_IS_SEND, bean.getSend() ? 1 : 0);
		values.put(Constant.CHAT_HISTORY_IS_GROUP, bean.isGroup() ? 1 : 0);
		SQLiteDatabase db = DbHelper.getDBInstance(mContext).getWritableDatabase();
		// SQLiteDatabase.insert returns -1 on failure, and a later status update with that ID
		// matches no row.
		return db.insert(Constant.CHAT_HISTORY_TABLE, null, values);
	}

	private void updateStatus(long rowId, ChatMsgBean bean, int status) {
		bean.setStatus(status);
		ContentValues values = new ContentValues();
		values.put(Constant.CHAT_HISTORY_MSG_STATUS, status);
		SQLiteDatabase db = DbHelper.getDBInstance(mContext).getWritableDatabase();
		// The row is matched by its primary key, the ID returned at insert time.
		db.update(Constant.CHAT_HISTORY_TABLE, values, Constant.CHAT_HISTORY_ID + "=?",
				new String[] { String.valueOf(rowId) });
		adapter.notifyDataSetChanged();
	}

	/**
	 * 本会话的聊天记录，按时间先后
	 */
	private List<ChatMsgBean> loadHistory() {
		List<ChatMsgBean> messages = new ArrayList<ChatMsgBean>();
		SQLiteDatabase db = DbHelper.getDBInstance(mContext).getReadableDatabase();
		// The filter is owner, conversation and group flag, with the flag passed as "1" or "0".
		// Ascending row ID gives insertion order, oldest first.
		Cursor cursor = db.query(Constant.CHAT_HISTORY_TABLE, null,
				Constant.CHAT_HISTORY_BELONG_ID + "=? and " + Constant.CHAT_HISTORY_CHAT_OBJECT_ID + "=? and "
						+ Constant.CHAT_HISTORY_IS_GROUP + "=?",
				new String[] { user.IMID, chatObjectId, isGroup ? "1" : "0" }, null, null,
				Constant.CHAT_HISTORY_ID + " asc");
		try {
			while (cursor.moveToNext()) {
				ChatMsgBean bean = new ChatMsgBean();
				bean.setMmsId(number(cursor, Constant.CHAT_HISTORY_MMS_ID));
				bean.setBelongId(text(cursor, Constant.CHAT_HISTORY_BELONG_ID));
				bean.setChatObjectId(text(cursor, Constant.CHAT_HISTORY_CHAT_OBJECT_ID));
				bean.setMsgType(number(cursor, Constant.CHAT_HISTORY_MSG_TYPE));
				bean.setStatus(number(cursor, Constant.CHAT_HISTORY_MSG_STATUS));
				bean.setContent(text(cursor, Constant.CHAT_HISTORY_MSG_CONTENT));
				bean.setMsgTime(text(cursor, Constant.CHAT_HISTORY_MSG_TIME));
				bean.setFromName(text(cursor, Constant.CHAT_HISTORY_FROM_NAME));
				bean.setFromMemberGUID(text(cursor, Constant.CHAT_HISTORY_FROM_MEMBER_GUID));
				bean.setFromHeadUrl(text(cursor, Constant.CHAT_HISTORY_FROM_HEAD_URL));
				bean.setFilePath(text(cursor, Constant.CHAT_HISTORY_FILE_PATH));
				bean.setSend(number(cursor, Constant.CHAT_HISTORY_IS_SEND) == 1);
				bean.setGroup(number(cursor, Constant.CHAT_HISTORY_IS_GROUP) == 1);
				messages.add(bean);
			}
		} finally {
			// The cursor is closed even when a column lookup throws.
			cursor.close();
		}
		return messages;
	}

	private static String text(Cursor cursor, String column) {
		// getColumnIndexOrThrow raises IllegalArgumentException when the table lacks the column.
		return cursor.getString(cursor.getColumnIndexOrThrow(column));
	}

	private static int number(Cursor cursor, String column) {
		return cursor.getInt(cursor.getColumnIndexOrThrow(column));
	}
}
