/*
 * Shows the teacher's contacts in an expandable list, with a fixed header row at the top that
 * opens group chats. On creation it fetches a map from keys to contact arrays, hands it to the
 * adapter, stores it in the local database and saves each contact as a chat user. Pressing back
 * twice within two seconds closes the screen.
 */
package com.lanmelio.jyt.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanmelio.jyt.R;
import com.lanmelio.jyt.adapter.AddressbookAdapter;
import com.lanmelio.jyt.adapter.base.ViewHolder;
import com.lanmelio.jyt.bean.Contact;
import com.lanmelio.jyt.bean.DataPackage;
import com.lanmelio.jyt.db.SQLiteDataController;
import com.lanmelio.jyt.imhx.activity.GroupsActivity;
import com.lanmelio.jyt.imhx.bean.User;
import com.lanmelio.jyt.imhx.db.UserDao;
import com.lanmelio.jyt.utils.AppToast;
import com.lanmelio.jyt.utils.GSONUtils;
import com.lanmelio.jyt.utils.HttpUtil;
import com.lanmelio.jyt.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

@SuppressLint("InflateParams")
public class AddressbookActivity extends BaseActivity {
	/**
	 * Static so the last back-press time carries across instances; it starts at 0, so the first
	 * press only warns.
	 */
	private static long firstTime;
	private ExpandableListView exList;
	private AddressbookAdapter adapter;
	List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
	List<List<Map<String, String>>> childData = new ArrayList<List<Map<String, String>>>();

	private Map<String, Contact[]> Contacts;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addressbook);
		// Starts empty so the adapter has a map before the request returns.
		Contacts = new HashMap<String, Contact[]>();
		exList = (ExpandableListView) findViewById(R.id.listView1);
		adapter = new AddressbookAdapter(this, Contacts, exList);
		View view = mInflater.inflate(R.layout.addressbook_child_item, null);
		LinearLayout item = (LinearLayout) view.findViewById(R.id.item);
		TextView name = (TextView) view.findViewById(R.id.name);
		ImageView header = ViewHolder.get(view, R.id.header);
		name.setText("群聊");
		header.setImageResource(R.drawable.groups_icon);
		item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, GroupsActivity.class);
				mContext.startActivity(intent);
			}
		});
		// The header is passed as not selectable and is added before setAdapter, which older
		// Android versions require.
		exList.addHeaderView(view, null, false);
		exList.setAdapter(adapter);
		// Removes the default expand arrow from group rows.
		exList.setGroupIndicator(null);
		loadData();
	}

	private void loadData() {
		String url = "http://203.0.113.10:9999/api/Contact/GetContactTeacher/" + getLoginUser().ID;
		HttpUtil.get(url, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				LogUtil.e(responseString, throwable);
			}

			@SuppressWarnings("serial")
			@Override
			public void onSuccess(int statusCode, Header[] headers, String data) {
				TypeToken<DataPackage<Map<String, Contact[]>>> token = new TypeToken<DataPackage<Map<String, Contact[]>>>() {
				};
				DataPackage<Map<String, Contact[]>> dataPackage = GSONUtils.fromJson(data, token);
				if (dataPackage.State == 1) {
					// On State 1 the body feeds the adapter, then the database, then the user
					// table; any other state only shows the server's message.
					adapter.setContacts(dataPackage.Body);
					SQLiteDataController.insertContact(dataPackage.Body, mContext);
					UserDao userDao = new UserDao(mContext);
					for (String key : dataPackage.Body.keySet()) {
						Contact[] contacts = dataPackage.Body.get(key);
						for (Contact contact : contacts) {
							// Each contact becomes a chat user keyed by IMID, with its name and
							// photo.
							User user = new User(contact.IMID, contact.Name, contact.Photo);
							userDao.saveContact(user);
						}
					}

				} else {
					AppToast.toastShortMessage(mContext, dataPackage.CustomMessage);
				}
			}

			@Override
			public void onStart() {
				dialog.show();
			}

			@Override
			public void onFinish() {
				dialog.dismiss();
			}
		});
	}

	@Override
	public void onBackPressed() {

		// E.g. presses at 10000 and 11500 ms give 10000 + 2000 > 11500, so the second press
		// closes; a press at 12500 would only warn again, since the time is updated on every
		// press.
		if (firstTime + 2000 > System.currentTimeMillis()) {
			finish();
		} else {
			AppToast.toastShortMessage(this, "再按一次退出程序");
		}
		firstTime = System.currentTimeMillis();
	}
}
