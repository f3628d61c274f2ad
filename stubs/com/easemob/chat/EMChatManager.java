/*
 * Stand-in for the chat service SDK's chat manager (com.easemob.chat.EMChatManager): a small working chat server
 * inside the app's process. Its state is static and in memory: the accounts, the logged-in user, a queue of
 * messages waiting for each user, and each account's conversations. Sending looks asynchronous: the message is
 * delivered and the callbacks run later on the main looper, so they may update views.
 */
package com.easemob.chat;

import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {

	/** login: no such account, or a wrong password */
	public static final int ERROR_INVALID_USER = -1005;
	/** createAccountOnServer: the account exists */
	public static final int ERROR_USER_EXISTS = -1015;
	/** createAccountOnServer: empty user name */
	public static final int ERROR_ILLEGAL_USER_NAME = -1025;
	/** sendMessage: nobody is logged in */
	public static final int ERROR_NOT_LOGGED_IN = -1003;
	/** sendMessage: no receiver, an unknown group, or a group the sender is not in */
	public static final int ERROR_INVALID_RECEIVER = -1030;

	/** Told on the main looper that messages wait for the logged-in user (takeMessages). */
	public interface OnNewMessageListener {
		void onNewMessage();
	}

	private static class Account {
		String password;
		String nick;
		Map<String, List<EMMessage>> conversations = new LinkedHashMap<String, List<EMMessage>>();

		void record(String conversationId, EMMessage message) {
			List<EMMessage> messages = conversations.get(conversationId);
			if (messages == null) {
				messages = new ArrayList<EMMessage>();
				conversations.put(conversationId, messages);
			}
			messages.add(message);
		}
	}

	private static final EMChatManager instance = new EMChatManager();

	private static final Map<String, Account> accounts = new HashMap<String, Account>();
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
	 * @throws EaseMobException ERROR_ILLEGAL_USER_NAME for an empty name, ERROR_USER_EXISTS when it is taken
	 */
	public void createAccountOnServer(String username, String password) throws EaseMobException {
		if (username == null || username.trim().length() == 0) {
			throw new EaseMobException(ERROR_ILLEGAL_USER_NAME, "非法用户名称");
		}
		synchronized (EMChatManager.class) {
			if (accounts.containsKey(username)) {
				throw new EaseMobException(ERROR_USER_EXISTS, "用户已经存在");
			}
			Account account = new Account();
			account.password = password;
			accounts.put(username, account);
		}
	}

	/**
	 * Logs in when the account exists and the password matches; the callback runs on the main looper.
	 */
	public void login(String username, String password, final EMCallBack callback) {
		final boolean ok;
		final boolean hasMessages;
		synchronized (EMChatManager.class) {
			Account account = username == null ? null : accounts.get(username);
			ok = account != null && (account.password == null ? password == null : account.password.equals(password));
			if (ok) {
				currentUser = username;
			}
			hasMessages = ok && inboxes.containsKey(username);
		}
		post(new Runnable() {
			@Override
			public void run() {
				if (ok) {
					callback.onSuccess();
				} else {
					callback.onError(ERROR_INVALID_USER, "用户名或密码错误");
				}
			}
		});
		if (hasMessages) {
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
			accounts.get(currentUser).nick = nick;
			return true;
		}
	}

	/**
	 * The logged-in user's conversations: for each user or group id, the messages sent and received there, oldest
	 * first. Empty when nobody is logged in.
	 */
	public Map<String, List<EMMessage>> loadAllConversations() {
		Map<String, List<EMMessage>> result = new LinkedHashMap<String, List<EMMessage>>();
		synchronized (EMChatManager.class) {
			if (currentUser != null) {
				for (Map.Entry<String, List<EMMessage>> entry : accounts.get(currentUser).conversations.entrySet()) {
					result.put(entry.getKey(), new ArrayList<EMMessage>(entry.getValue()));
				}
			}
		}
		return result;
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
		boolean forCurrentUser = false;
		synchronized (EMChatManager.class) {
			if (currentUser == null) {
				throw new EaseMobException(ERROR_NOT_LOGGED_IN, "未登录聊天服务");
			}
			String to = message.getTo();
			if (to == null || to.length() == 0) {
				throw new EaseMobException(ERROR_INVALID_RECEIVER, "没有接收者");
			}
			List<String> receivers = new ArrayList<String>();
			if (message.getChatType() == EMMessage.ChatType.GroupChat) {
				EMGroup group = EMGroupManager.getInstance().getGroup(to);
				if (group == null) {
					throw new EaseMobException(ERROR_INVALID_RECEIVER, "群组不存在");
				}
				List<String> members = group.getMembers();
				if (!members.contains(currentUser)) {
					throw new EaseMobException(ERROR_INVALID_RECEIVER, "不是该群组成员");
				}
				for (String member : members) {
					if (!member.equals(currentUser)) {
						receivers.add(member);
					}
				}
			} else {
				receivers.add(to);
			}
			Account sender = accounts.get(currentUser);
			message.setSender(currentUser, sender.nick, System.currentTimeMillis());
			sender.record(to, message);
			for (String receiver : receivers) {
				List<EMMessage> inbox = inboxes.get(receiver);
				if (inbox == null) {
					inbox = new ArrayList<EMMessage>();
					inboxes.put(receiver, inbox);
				}
				inbox.add(message);
				Account account = accounts.get(receiver);
				if (account != null && account != sender) {
					account.record(message.getConversationId(), message);
				}
				if (receiver.equals(currentUser)) {
					forCurrentUser = true;
				}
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
