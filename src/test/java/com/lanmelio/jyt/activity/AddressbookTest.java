/*
 * Tests the contacts tab, contact search and the chat groups list against the test server. book()
 * logs in, starts the main tab host and switches to the contacts tab. It then starts that tab's
 * screen itself and waits for the server's three groups. Each test ends by opening a chat and
 * checking its user id, group id or title.
 */
package com.lanmelio.jyt.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.lanmelio.jyt.AppTestBase;
import com.lanmelio.jyt.R;
import com.lanmelio.jyt.imhx.activity.ChatActivity;
import com.lanmelio.jyt.imhx.activity.GroupsActivity;
import com.lanmelio.jyt.tabhost.MainTabHostActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AddressbookTest extends AppTestBase {

	/**
	 * Kept from book() so the search test can reach the host's search button.
	 */
	private MainTabHostActivity host;

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Logs in and opens the 通讯录 tab once the server's contacts are shown. */
	private ExpandableListView book() throws Exception {
		login();
		host = start(MainTabHostActivity.class, new Intent(app, MainTabHostActivity.class));
		// Tab index 1 is the contacts tab.
		host.getTabHost().setCurrentTab(1);
		// Robolectric's TabHost keeps a tab's intent without starting it: start it as the host would
		TabHost.TabSpec tab = shadowOf(host.getTabHost()).getCurrentTabSpec();
		Activity book = start(AddressbookActivity.class, shadowOf(tab).getContentAsIntent());
		ExpandableListView list = book.findViewById(R.id.listView1);
		// Groups load from the server, so the test waits until all three are in.
		waitUntil(() -> list.getExpandableListAdapter().getGroupCount() == 3);
		return list;
	}

	private Intent nextChat() throws Exception {
		Intent chat = nextStarted();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		return chat;
	}

	@Test
	public void addressBookShowsTheServersGroupsAndOpensGroupChatsAndAChat() throws Exception {
		ExpandableListView list = book();
		ExpandableListAdapter a = list.getExpandableListAdapter();
		// Each group label carries its member count in parentheses.
		String[] groups = { "教师 (2)", "大一班 (12)", "中二班 (3)" };
		for (int i = 0; i < 3; i++)
			assertEquals(groups[i], text(a.getGroupView(i, true, null, list), R.id.addressbook_group_name));
		assertEquals("李老师", text(a.getChildView(0, 0, false, null, list), R.id.name));
		// The first row of the flat list, ahead of the contact groups, opens the groups screen.
		list.getAdapter().getView(0, null, list).performClick();
		assertEquals(GroupsActivity.class.getName(), nextStarted().getComponent().getClassName());
		// Flat position 2 lands on the first teacher, after the top row and the teachers group
		// header, and opens that teacher's chat.
		list.performItemClick(null, 2, 0);
		Intent chat = nextChat();
		assertEquals("t13800000002", chat.getStringExtra("userId"));
		// The chat screen shows the contact's name as its title.
		assertEquals("李老师", text(start(ChatActivity.class, chat).getWindow().getDecorView(), R.id.title));
	}

	@Test
	public void searchFindsStoredContactsByPartOfTheNameAndOpensTheChat() throws Exception {
		book();
		host.findViewById(R.id.search).performClick();
		SearchActivity search = start(SearchActivity.class, nextStarted());
		ListView hits = search.findViewById(R.id.listView);
		// An empty query finds nothing.
		search.findViewById(R.id.action).performClick();
		assertEquals(0, hits.getCount());
		((EditText) search.findViewById(R.id.editText1)).setText("李");
		search.findViewById(R.id.action).performClick();
		// One character of a name gives two hits; the second is opened by its list position.
		assertEquals(2, hits.getCount());
		assertEquals("李娜", text(hits.getAdapter().getView(1, null, hits), R.id.name));
		hits.performItemClick(null, 1, 0);
		assertEquals("p13900000002", nextChat().getStringExtra("userId"));
	}

	@Test
	public void groupsListTheUsersChatGroupsAndOpenAGroupChat() throws Exception {
		login();
		// Groups come from the chat client, so its sign-in must finish before the screen opens.
		waitUntil(() -> "t13800000001".equals(EMChatManager.getInstance().getCurrentUser()));
		GroupsActivity groups = start(GroupsActivity.class, new Intent(app, GroupsActivity.class));
		ListView list = groups.findViewById(R.id.listView);
		assertEquals(2, list.getCount());
		// The second row shows the group name with its member count.
		assertEquals("中二班（5人）", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
		list.performItemClick(null, 0, 0);
		Intent chat = nextChat();
		// The first row opens its group's chat by group id, and the group name is the title.
		assertEquals("clzss_1", chat.getStringExtra(ChatActivity.EXTRA_GROUP_ID));
		assertEquals("大一班", text(start(ChatActivity.class, chat).getWindow().getDecorView(), R.id.title));
	}
}
