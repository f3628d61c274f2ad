/*
 * Plain mutable record for one chat message: the owner id, the chat partner or group id, type,
 * status, content, time, a local file path and the sender's name, avatar and member id. It neither
 * extends Message nor implements Serializable, so unlike most beans here it carries no status
 * fields.
 */
package com.lanmelio.jyt.bean;

public class ChatMsgBean {
	private int mmsId;// 消息ID
	private String belongId;// 归属uid保存当前用户ID
	private String chatObjectId;// 聊天对象ID,群组或者好友ID
	/**
	 * Message type and status are bare ints, and no constants for them are defined in this class.
	 */
	private int msgType;// 消息类型
	private int status;// 消息状态
	private String content; // 消息体内容
	private String msgTime; // 消息时间
	private boolean isGroup; // 是否为群聊
	private String filePath;// 本地文件路径

	/**
	 * These sender fields describe the other party and are set apart from belongId, which holds
	 * the current user.
	 */
	private String fromHeadUrl;
	private String fromMemberGUID;
	private String fromName;
	private boolean isSend;

	/**
	 * The accessor for isSend is named getSend, while isGroup below uses the is prefix.
	 */
	public boolean getSend() {
		return isSend;
	}

	public void setSend(boolean isSend) {
		this.isSend = isSend;
	}

	public String getFromHeadUrl() {
		return fromHeadUrl;
	}

	public void setFromHeadUrl(String fromHeadUrl) {
		this.fromHeadUrl = fromHeadUrl;
	}

	public String getFromMemberGUID() {
		return fromMemberGUID;
	}

	public void setFromMemberGUID(String fromMemberGUID) {
		this.fromMemberGUID = fromMemberGUID;
	}

	public String getFromName() {
		return fromName;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public int getMmsId() {
		return mmsId;
	}

	public void setMmsId(int mmsId) {
		this.mmsId = mmsId;
	}

	public String getBelongId() {
		return belongId;
	}

	public void setBelongId(String belongId) {
		this.belongId = belongId;
	}

	public String getChatObjectId() {
		return chatObjectId;
	}

	public void setChatObjectId(String chatObjectId) {
		this.chatObjectId = chatObjectId;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(String msgTime) {
		this.msgTime = msgTime;
	}

	/**
	 * isGroup and setGroup wrap the field isGroup, so JavaBeans introspection sees a property
	 * named group.
	 */
	public boolean isGroup() {
		return isGroup;
	}

	public void setGroup(boolean isGroup) {
		this.isGroup = isGroup;
	}
}
