/*
 * Stand-in for the chat service SDK's group manager (com.easemob.chat.EMGroupManager): the groups of the in-process
 * chat server. They come from the data file com/easemob/groups.json on the class path (one group per class, with
 * its teachers' and parents' IM ids); the app creates none.
 */
package com.easemob.chat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class EMGroupManager {

	private static final String GROUPS_FILE = "/com/easemob/groups.json";

	private static final EMGroupManager instance = new EMGroupManager();

	private static List<EMGroup> groups;

	private EMGroupManager() {
	}

	public static EMGroupManager getInstance() {
		return instance;
	}

	/**
	 * Reads the groups from the data file the first time; later calls keep them.
	 */
	public synchronized List<EMGroup> loadAllGroups() {
		if (groups == null) {
			try (Reader reader = new InputStreamReader(EMGroupManager.class.getResourceAsStream(GROUPS_FILE),
					StandardCharsets.UTF_8)) {
				groups = new Gson().fromJson(reader, new TypeToken<List<EMGroup>>() {
				}.getType());
			} catch (IOException e) {
				throw new IllegalStateException("cannot read " + GROUPS_FILE, e);
			}
		}
		return new ArrayList<EMGroup>(groups);
	}

	/**
	 * The groups the logged-in user belongs to; empty when nobody is logged in.
	 */
	public List<EMGroup> getJoinedGroups() {
		List<EMGroup> joined = new ArrayList<EMGroup>();
		String current = EMChatManager.getInstance().getCurrentUser();
		for (EMGroup group : loadAllGroups()) {
			if (group.getMembers().contains(current)) {
				joined.add(group);
			}
		}
		return joined;
	}

	/**
	 * The group with that id, or null.
	 */
	public EMGroup getGroup(String groupId) {
		for (EMGroup group : loadAllGroups()) {
			if (group.getGroupId().equals(groupId)) {
				return group;
			}
		}
		return null;
	}
}
