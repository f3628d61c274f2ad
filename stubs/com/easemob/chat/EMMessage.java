/*
 * Stand-in for the chat service SDK's message (com.easemob.chat.EMMessage): one message of the in-process chat
 * server. The body is the text, or the file (picture, voice clip) as base64 with its file name.
 */
package com.easemob.chat;

public class EMMessage {

	public enum Type {
		TXT, IMAGE, VOICE
	}

	public enum ChatType {
		Chat, GroupChat
	}

	private static int lastId = 0;

	private final int msgId;
	private final Type type;
	private final ChatType chatType;
	private final String to;
	private final String body;
	private final String fileName;
	private String from;
	private String fromNick;
	private long msgTime;

	/**
	 * @param to the user's IM id, or the group id for ChatType.GroupChat
	 * @param body the text, or the file as base64
	 * @param fileName the file's name for IMAGE and VOICE, else null
	 */
	public EMMessage(Type type, ChatType chatType, String to, String body, String fileName) {
		synchronized (EMMessage.class) {
			msgId = ++lastId;
		}
		this.type = type;
		this.chatType = chatType;
		this.to = to;
		this.body = body;
		this.fileName = fileName;
	}

	/** Set by the server when the message is sent. */
	void setSender(String from, String fromNick, long msgTime) {
		this.from = from;
		this.fromNick = fromNick;
		this.msgTime = msgTime;
	}

	public int getMsgId() {
		return msgId;
	}

	public Type getType() {
		return type;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public String getTo() {
		return to;
	}

	public String getBody() {
		return body;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFrom() {
		return from;
	}

	/** The sender's nickname (updateCurrentUserNick), or null if never set. */
	public String getFromNick() {
		return fromNick;
	}

	public long getMsgTime() {
		return msgTime;
	}

	/** The conversation the message belongs to for its receiver: the group, or the sender. */
	public String getConversationId() {
		return chatType == ChatType.GroupChat ? to : from;
	}
}
