/*
 * Stand-in for the chat service SDK's chat manager (com.easemob.chat.EMChatManager): a small working chat server
 * inside the app's process. Its state is static and in memory: the accounts, the logged-in user and a queue of
 * messages waiting for each user. Sending looks asynchronous: the message is delivered and the callbacks run later
 * on the main looper, so they may update views.
 */
package com.easemob.chat;

import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class EMChatManager {

	/** Told on the main looper that messages wait for the logged-in user (takeMessages). */
	public interface OnNewMessageListener {
		void onNewMessage();
	}

	private static final EMChatManager instance = new EMChatManager();

	private static final Map<String, String> passwords = new HashMap<String, String>();
	private static final Map<String, String> nicks = new HashMap<String, String>();
	private static final Map<String, List<EMMessage>> inboxes = new HashMap<String, List<EMMessage>>();
	private static final List<OnNewMessageListener> listeners = new ArrayList<OnNewMessageListener>();
	private static String currentUser;

	private EMChatManager() {
	}

	public static EMChatManager getInstance() {
		return instance;
	}

	private static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	/**
	 * Registers an account.
	 *
	 * @throws EaseMobException -1025 for an empty name, -1015 when it is taken
	 */
	public void createAccountOnServer(String username, String password) throws EaseMobException {
		if (username == null || username.trim().length() == 0) {
			throw new EaseMobException(-1025, "非法用户名称");
		}
		synchronized (EMChatManager.class) {
			if (passwords.containsKey(username)) {
				throw new EaseMobException(-1015, "用户已经存在");
			}
			passwords.put(username, password);
		}
	}

	/**
	 * Logs in when the account exists and the password matches; the callback runs on the main looper, and then the
	 * listeners are told when messages wait for the user.
	 */
	public void login(String username, String password, final EMCallBack callback) {
		final boolean ok;
		boolean held;
		synchronized (EMChatManager.class) {
			ok = passwords.containsKey(username) && Objects.equals(passwords.get(username), password);
			if (ok) {
				currentUser = username;
			}
			held = ok && inboxes.containsKey(username);
		}
		post(new Runnable() {
			@Override
			public void run() {
				if (ok) {
					callback.onSuccess();
				} else {
					callback.onError(-1005, "用户名或密码错误");
				}
			}
		});
		if (held) {
			notifyListeners();
		}
	}

	/**
	 * Leaves the chat service; the callback (may be null) runs on the main looper.
	 */
	public void logout(final EMCallBack callback) {
		synchronized (EMChatManager.class) {
			currentUser = null;
		}
		if (callback != null) {
			post(new Runnable() {
				@Override
				public void run() {
					callback.onSuccess();
				}
			});
		}
	}

	/** The logged-in user's IM id, or null. */
	public String getCurrentUser() {
		synchronized (EMChatManager.class) {
			return currentUser;
		}
	}

	/**
	 * Sets the logged-in user's nickname, which goes with the messages the user sends.
	 *
	 * @return true while logged in, else false
	 */
	public boolean updateCurrentUserNick(String nick) {
		synchronized (EMChatManager.class) {
			if (currentUser == null) {
				return false;
			}
			nicks.put(currentUser, nick);
			return true;
		}
	}

	/** The real SDK loads the stored conversations into memory; here the messages are in memory already. */
	public void loadAllConversations() {
	}

	/**
	 * Sends as the logged-in user to a user (ChatType.Chat) or to every other member of a group
	 * (ChatType.GroupChat). Delivery and the callback (onSuccess or onError) happen later on the main looper.
	 */
	public void sendMessage(final EMMessage message, final EMCallBack callback) {
		post(new Runnable() {
			@Override
			public void run() {
				try {
					deliver(message);
				} catch (EaseMobException e) {
					if (callback != null) {
						callback.onError(e.getErrorCode(), e.getMessage());
					}
					return;
				}
				if (callback != null) {
					callback.onSuccess();
				}
			}
		});
	}

	private void deliver(EMMessage message) throws EaseMobException {
		boolean group = message.getChatType() == EMMessage.ChatType.GroupChat;
		List<String> receivers = new ArrayList<String>();
		if (group) {
			EMGroup found = EMGroupManager.getInstance().getGroup(message.getTo());
			if (found == null) {
				throw new EaseMobException(-1030, "群组不存在");
			}
			receivers.addAll(found.getMembers());
		} else {
			receivers.add(message.getTo());
		}
		boolean forCurrentUser;
		synchronized (EMChatManager.class) {
			if (currentUser == null) {
				throw new EaseMobException(-1003, "未登录聊天服务");
			}
			message.setSender(currentUser, nicks.get(currentUser), System.currentTimeMillis());
			if (group) {
				receivers.remove(currentUser);
			}
			forCurrentUser = receivers.contains(currentUser);
			for (String receiver : receivers) {
				List<EMMessage> inbox = inboxes.get(receiver);
				if (inbox == null) {
					inbox = new ArrayList<EMMessage>();
					inboxes.put(receiver, inbox);
				}
				inbox.add(message);
			}
		}
		if (forCurrentUser) {
			notifyListeners();
		}
	}

	/**
	 * Takes the messages waiting for the logged-in user, oldest first; they are given out once. Empty when nobody
	 * is logged in or nothing waits.
	 */
	public List<EMMessage> takeMessages() {
		synchronized (EMChatManager.class) {
			List<EMMessage> messages = currentUser == null ? null : inboxes.remove(currentUser);
			return messages == null ? new ArrayList<EMMessage>() : messages;
		}
	}

	public void addMessageListener(OnNewMessageListener listener) {
		synchronized (EMChatManager.class) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	public void removeMessageListener(OnNewMessageListener listener) {
		synchronized (EMChatManager.class) {
			listeners.remove(listener);
		}
	}

	private static void notifyListeners() {
		post(new Runnable() {
			@Override
			public void run() {
				List<OnNewMessageListener> copy;
				synchronized (EMChatManager.class) {
					copy = new ArrayList<OnNewMessageListener>(listeners);
				}
				for (OnNewMessageListener listener : copy) {
					listener.onNewMessage();
				}
			}
		});
	}
}
