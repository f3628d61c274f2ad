/*
 * Stand-in for the chat service SDK's group (com.easemob.chat.EMGroup): one chat group of the in-process chat
 * server, read by EMGroupManager from com/easemob/groups.json.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroup {

	private String groupId;
	private String groupName;
	private List<String> members = new ArrayList<String>();

	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public List<String> getMembers() {
		return new ArrayList<String>(members);
	}
}
