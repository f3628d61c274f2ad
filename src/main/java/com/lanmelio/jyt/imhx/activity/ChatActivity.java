package com.lanmelio.jyt.imhx.activity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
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
import com.lanmelio.jyt.utils.BitmapUtils;
import com.lanmelio.jyt.utils.LogUtil;
import com.lanmelio.jyt.utils.StringUtils;
import com.lanmelio.jyt.utils.VoiceProcess;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天：单聊（"userId" = 对方IMID）或群聊（"groupId"、"groupName"）。
 * 会话存于chat_history，可发送文字、语音、图片；收到的消息存库并显示。
 */
public class ChatActivity extends BaseActivity implements EMChatManager.OnNewMessageListener {

	private static final String TAG = "ChatActivity";

	/** 单聊对象的IMID */
	public static final String EXTRA_USER_ID = "userId";
	/** 群组ID，有此值即为群聊 */
	public static final String EXTRA_GROUP_ID = "groupId";
	/** 群组名称，作标题 */
	public static final String EXTRA_GROUP_NAME = "groupName";

	private static final int REQUEST_PICTURE = Constant.REQUESTCODE_TAKE_LOCAL;
	private static final int MAX_PICTURES = 9;
	private static final long MIN_VOICE_TIME = 1000;

	private ListView listView;
	private EditText etContent;
	private Button btnVoice;
	private MessageChatAdapter adapter;
	private VoiceProcess voiceProcess;
	private UserDao userDao;

	/** 聊天对象：好友IMID或群组ID */
	private String chatObjectId;
	private boolean isGroup;
	private String objectName;
	private String objectPhoto;

	private String recordName;
	private long recordStart;
	private boolean recording;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat);
		initTitle();
		user = getUser_2();
		Intent intent = getIntent();
		String groupId = intent.getStringExtra(EXTRA_GROUP_ID);
		isGroup = StringUtils.isNotEmptyAll(groupId);
		chatObjectId = isGroup ? groupId : intent.getStringExtra(EXTRA_USER_ID);
		if (user == null || StringUtils.isEmptyAll(user.IMID) || StringUtils.isEmptyAll(chatObjectId)) {
			AppToast.toastShortMessage(mContext, "无法打开会话");
			finish();
			return;
		}
		userDao = new UserDao(mContext);
		if (isGroup) {
			objectName = intent.getStringExtra(EXTRA_GROUP_NAME);
			if (StringUtils.isEmptyAll(objectName)) {
				objectName = groupName(chatObjectId);
			}
		} else {
			User chatUser = userDao.getUser(chatObjectId);
			if (chatUser != null) {
				objectName = chatUser.nick;
				objectPhoto = chatUser.avatar;
			}
			if (StringUtils.isEmptyAll(objectName)) {
				objectName = chatObjectId;
			}
		}
		((TextView) findViewById(R.id.title)).setText(objectName);

		voiceProcess = new VoiceProcess(mContext);
		listView = (ListView) findViewById(R.id.listView);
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
		if (adapter == null) {
			return;
		}
		Constant.IS_CHATACTIVITY_WIDNDOW = true;
		EMChatManager.getInstance().addMessageListener(this);
		receiveMessages();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (adapter == null) {
			return;
		}
		Constant.IS_CHATACTIVITY_WIDNDOW = false;
		EMChatManager.getInstance().removeMessageListener(this);
		if (recording) {
			stopRecord(false);
		}
		voiceProcess.stopPlay();
	}

	@Override
	protected void onDestroy() {
		if (voiceProcess != null) {
			voiceProcess.releaseRecordVoice();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			String text = etContent.getText().toString();
			if (StringUtils.isEmptyAll(text)) {
				AppToast.toastShortMessage(mContext, "请输入消息内容");
				return;
			}
			sendMessage(EMMessage.Type.TXT, Constant.MMS_TYPE_TEXT, text, null, text, null);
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
		if (requestCode == REQUEST_PICTURE && resultCode == RESULT_OK && data != null) {
			ArrayList<String> pictures = data.getStringArrayListExtra("intent_selected_picture");
			if (pictures != null) {
				for (String path : pictures) {
					sendPicture(path);
				}
			}
		}
	}

	/**
	 * 按住录音，松开发送，移出按钮取消
	 */
	private class VoiceTouchListener implements View.OnTouchListener {

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startRecord();
				return true;
			case MotionEvent.ACTION_UP:
				boolean inside = event.getX() >= 0 && event.getX() <= v.getWidth()
						&& event.getY() >= 0 && event.getY() <= v.getHeight();
				stopRecord(inside);
				return true;
			case MotionEvent.ACTION_CANCEL:
				stopRecord(false);
				return true;
			default:
				return true;
			}
		}
	}

	private void startRecord() {
		voiceProcess.stopPlay();
		recordName = "voice_" + System.currentTimeMillis() + ".amr";
		recordStart = System.currentTimeMillis();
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
		boolean recorded = file != null && file.getName().equals(recordName) && file.exists() && file.length() > 0;
		if (!send) {
			if (recorded) {
				voiceProcess.deleteVoiceFile();
			}
			return;
		}
		if (!recorded) {
			AppToast.toastShortMessage(mContext, "录音失败，请检查麦克风和存储卡");
			return;
		}
		if (System.currentTimeMillis() - recordStart < MIN_VOICE_TIME) {
			voiceProcess.deleteVoiceFile();
			AppToast.toastShortMessage(mContext, "录音时间太短");
			return;
		}
		String base64 = VoiceProcess.fileToBase64String(file);
		if (base64 == null) {
			AppToast.toastShortMessage(mContext, "录音读取失败");
			return;
		}
		sendMessage(EMMessage.Type.VOICE, Constant.MMS_TYPE_VOICE, "[语音]", file.getAbsolutePath(), base64,
				file.getName());
	}

	/**
	 * 发送图片：先压缩一份到聊天图片目录，压缩失败则发原图
	 */
	private void sendPicture(String path) {
		File source = path == null ? null : new File(path);
		if (source == null || !source.exists()) {
			AppToast.toastShortMessage(mContext, "图片不存在");
			return;
		}
		File picture = source;
		File dir = chatPictureDir();
		if (dir != null) {
			File thumbnail = new File(dir, "send_" + System.currentTimeMillis() + "_" + source.getName());
			try {
				BitmapUtils.getPicThumbnail(source.getAbsolutePath(), thumbnail.getAbsolutePath());
				if (thumbnail.exists() && thumbnail.length() > 0) {
					picture = thumbnail;
				}
			} catch (IOException e) {
				LogUtil.e(TAG, "压缩图片失败 " + path, e);
			}
		}
		String base64 = VoiceProcess.fileToBase64String(picture);
		if (base64 == null) {
			AppToast.toastShortMessage(mContext, "图片读取失败");
			return;
		}
		sendMessage(EMMessage.Type.IMAGE, Constant.MMS_TYPE_THUMBNAIL, picture.getAbsolutePath(),
				picture.getAbsolutePath(), base64, picture.getName());
	}

	/**
	 * 显示并保存一条发出的消息，交给聊天服务发送，按回调更新状态
	 *
	 * @param content 显示的内容：文字，或图片路径
	 * @param filePath 本地文件（图片、语音），文字为null
	 * @param body 发出的内容：文字，或文件的base64
	 */
	private void sendMessage(EMMessage.Type type, int msgType, String content, String filePath, String body,
			String fileName) {
		EMMessage message = new EMMessage(type, isGroup ? EMMessage.ChatType.GroupChat : EMMessage.ChatType.Chat,
				chatObjectId, body, fileName);
		final ChatMsgBean bean = new ChatMsgBean();
		bean.setMmsId(message.getMsgId());
		bean.setBelongId(user.IMID);
		bean.setChatObjectId(chatObjectId);
		bean.setMsgType(msgType);
		bean.setStatus(Constant.STATUS_SEND_START);
		bean.setContent(content);
		bean.setMsgTime(String.valueOf(System.currentTimeMillis()));
		bean.setGroup(isGroup);
		bean.setFilePath(filePath);
		bean.setFromHeadUrl(user.Photo);
		bean.setFromMemberGUID(user.IMID);
		bean.setFromName(user.Name);
		bean.setSend(true);
		final long rowId = saveMessage(bean, objectName, objectPhoto);
		adapter.list.add(bean);
		adapter.notifyDataSetChanged();
		scrollToBottom();

		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

			@Override
			public void onSuccess() {
				updateStatus(rowId, bean, Constant.STATUS_SEND_SUCCESS);
			}

			@Override
			public void onError(int code, String msg) {
				LogUtil.i(TAG, "发送失败 " + code + " " + msg);
				updateStatus(rowId, bean, Constant.STATUS_SEND_FAIL);
				if (!isFinishing()) {
					AppToast.toastShortMessage(mContext, "发送失败：" + msg);
				}
			}

			@Override
			public void onProgress(int progress, String status) {
				LogUtil.i(TAG, "发送中 " + progress + " " + status);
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
		if (!user.IMID.equals(EMChatManager.getInstance().getCurrentUser())) {
			return;
		}
		boolean shown = false;
		for (EMMessage message : EMChatManager.getInstance().takeMessages()) {
			ChatMsgBean bean = receivedBean(message);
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
		String fromName = sender != null ? sender.nick : null;
		if (StringUtils.isEmptyAll(fromName)) {
			fromName = StringUtils.isEmptyAll(message.getFromNick()) ? from : message.getFromNick();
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
		String receivedName = "recv_" + message.getMsgTime() + "_" + message.getFileName();
		switch (message.getType()) {
		case IMAGE:
			File picture = savePicture(message.getBody(), receivedName);
			if (picture != null) {
				bean.setMsgType(Constant.MMS_TYPE_THUMBNAIL);
				bean.setContent(picture.getAbsolutePath());
				bean.setFilePath(picture.getAbsolutePath());
			} else {
				bean.setMsgType(Constant.MMS_TYPE_TEXT);
				bean.setContent("[图片无法保存，请检查存储卡]");
			}
			break;
		case VOICE:
			File voice = VoiceProcess.base64StringToFile(message.getBody(), receivedName);
			if (voice != null && voice.exists()) {
				bean.setMsgType(Constant.MMS_TYPE_VOICE);
				bean.setContent("[语音]");
				bean.setFilePath(voice.getAbsolutePath());
			} else {
				bean.setMsgType(Constant.MMS_TYPE_TEXT);
				bean.setContent("[语音无法保存，请检查存储卡]");
			}
			break;
		default:
			bean.setMsgType(Constant.MMS_TYPE_TEXT);
			bean.setContent(message.getBody());
			break;
		}
		if (group) {
			saveMessage(bean, groupName(bean.getChatObjectId()), null);
		} else {
			saveMessage(bean, fromName, fromPhoto);
		}
		return bean;
	}

	private String groupName(String groupId) {
		EMGroup group = EMGroupManager.getInstance().getGroup(groupId);
		return group != null ? group.getGroupName() : groupId;
	}

	private File chatPictureDir() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), Constant.CHAT_PICTURE_PATH);
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		return dir;
	}

	private File savePicture(String base64, String fileName) {
		File dir = chatPictureDir();
		if (dir == null || base64 == null) {
			return null;
		}
		File file = new File(dir, fileName);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(Base64.decode(base64, Base64.DEFAULT));
			return file;
		} catch (IOException | IllegalArgumentException e) {
			LogUtil.e(TAG, "保存图片失败 " + fileName, e);
			return null;
		}
	}

	private void scrollToBottom() {
		if (adapter.getCount() > 0) {
			listView.setSelection(adapter.getCount() - 1);
		}
	}

	private static String notNull(String value) {
		return value == null ? "" : value;
	}

	/**
	 * 存入chat_history，返回行ID
	 */
	private long saveMessage(ChatMsgBean bean, String name, String photo) {
		ContentValues values = new ContentValues();
		values.put(Constant.CHAT_HISTORY_MMS_ID, bean.getMmsId());
		values.put(Constant.CHAT_HISTORY_BELONG_ID, bean.getBelongId());
		values.put(Constant.CHAT_HISTORY_CHAT_OBJECT_ID, bean.getChatObjectId());
		values.put(Constant.CHAT_HISTORY_MSG_TYPE, bean.getMsgType());
		values.put(Constant.CHAT_HISTORY_MSG_STATUS, bean.getStatus());
		values.put(Constant.CHAT_HISTORY_MSG_CONTENT, notNull(bean.getContent()));
		values.put(Constant.CHAT_HISTORY_MSG_TIME, bean.getMsgTime());
		values.put(Constant.CHAT_HISTORY_FROM_NAME, notNull(bean.getFromName()));
		values.put(Constant.CHAT_HISTORY_FROM_MEMBER_GUID, notNull(bean.getFromMemberGUID()));
		values.put(Constant.CHAT_HISTORY_FROM_HEAD_URL, bean.getFromHeadUrl());
		values.put(Constant.CHAT_HISTORY_FILE_PATH, bean.getFilePath());
		values.put(Constant.CHAT_HISTORY_OBJECT_NAME, notNull(name));
		values.put(Constant.CHAT_HISTORY_OBJECT_IMID, bean.getChatObjectId());
		values.put(Constant.CHAT_HISTORY_LOGIN_PHONE_NO, notNull(user.Tel));
		values.put(Constant.CHAT_HISTORY_OBJECT_PHOTO, photo);
		values.put(Constant.CHAT_HISTORY_IS_SEND, bean.getSend() ? 1 : 0);
		values.put(Constant.CHAT_HISTORY_IS_GROUP, bean.isGroup() ? 1 : 0);
		SQLiteDatabase db = DbHelper.getDBInstance(mContext).getWritableDatabase();
		return db.insert(Constant.CHAT_HISTORY_TABLE, null, values);
	}

	private void updateStatus(long rowId, ChatMsgBean bean, int status) {
		bean.setStatus(status);
		ContentValues values = new ContentValues();
		values.put(Constant.CHAT_HISTORY_MSG_STATUS, status);
		SQLiteDatabase db = DbHelper.getDBInstance(mContext).getWritableDatabase();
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
		Cursor cursor = db.query(Constant.CHAT_HISTORY_TABLE, null,
				Constant.CHAT_HISTORY_BELONG_ID + "=? and " + Constant.CHAT_HISTORY_CHAT_OBJECT_ID + "=? and "
						+ Constant.CHAT_HISTORY_IS_GROUP + "=?",
				new String[] { user.IMID, chatObjectId, isGroup ? "1" : "0" }, null, null,
				Constant.CHAT_HISTORY_ID + " asc");
		try {
			while (cursor.moveToNext()) {
				ChatMsgBean bean = new ChatMsgBean();
				bean.setMmsId(cursor.getInt(cursor.getColumnIndexOrThrow(Constant.CHAT_HISTORY_MMS_ID)));
				bean.setBelongId(cursor.getString(cursor.getColumnIndexOrThrow(Constant.CHAT_HISTORY_BELONG_ID)));
				bean.setChatObjectId(
						cursor.getString(cursor.getColumnIndexOrThrow(Constant.CHAT_HISTORY_CHAT_OBJECT_ID)));
				bean.setMsgType(cursor.getInt(cursor.getColumnIndexOrThrow(Constant.CHAT_HISTORY_MSG_TYPE)));
				bean.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow(Constant.CHAT_HISTORY_MSG_STATUS)));
				bean.setContent(cursor.getString(cursor.getColumnIndexOrThrow(Constant.CHAT_HISTORY_MSG_CONTENT)));
				bean.setMsgTime(cursor.getString(cursor.getColumnIndexOrThrow(Constant.CHAT_HISTORY_MSG_TIME)));
				bean.setFromName(cursor.getString(cursor.getColumnIndexOrThrow(Constant.CHAT_HISTORY_FROM_NAME)));
				bean.setFromMemberGUID(
						cursor.getString(cursor.getColumnIndexOrThrow(Constant.CHAT_HISTORY_FROM_MEMBER_GUID)));
				bean.setFromHeadUrl(
						cursor.getString(cursor.getColumnIndexOrThrow(Constant.CHAT_HISTORY_FROM_HEAD_URL)));
				bean.setFilePath(cursor.getString(cursor.getColumnIndexOrThrow(Constant.CHAT_HISTORY_FILE_PATH)));
				bean.setSend(cursor.getInt(cursor.getColumnIndexOrThrow(Constant.CHAT_HISTORY_IS_SEND)) == 1);
				bean.setGroup(cursor.getInt(cursor.getColumnIndexOrThrow(Constant.CHAT_HISTORY_IS_GROUP)) == 1);
				messages.add(bean);
			}
		} finally {
			cursor.close();
		}
		return messages;
	}
}
