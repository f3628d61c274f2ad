/*
 * Lists the students of one class, filtered by an attendance state, loading them from a web API
 * ten at a time as the user pulls to load more. onCreate picks the login user's first class, sets
 * up the title bar and starts a load. loadData builds a paged GET and appends the decoded students
 * to the adapter. The title layout opens ClzssSelectActivity and the action label opens
 * StateSelectActivity. onActivityResult applies the returned class or state, clears the list and
 * reloads from offset zero, while tapping a student opens InOutActivity with that student's ID and
 * photo.
 */
package com.lanmelio.jyt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanmelio.jyt.R;
import com.lanmelio.jyt.adapter.StudentAdapter;
import com.lanmelio.jyt.bean.Clzss;
import com.lanmelio.jyt.bean.DataPackage;
import com.lanmelio.jyt.bean.Student;
import com.lanmelio.jyt.constant.Constant;
import com.lanmelio.jyt.utils.AppToast;
import com.lanmelio.jyt.utils.GSONUtils;
import com.lanmelio.jyt.utils.HttpUtil;
import com.lanmelio.jyt.utils.LogUtil;
import com.lanmelio.jyt.view.xlist.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class StudentListActivity extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener, View.OnClickListener {

	private XListView listView;
	private StudentAdapter adapter;
	private TextView action;
	private TextView title;
	private LinearLayout titlelLayout;
	private Clzss curClzss;
	private List<Student> mList;
	/**
	 * True when no request is in flight; onLoadMore only starts a request while it is true, so
	 * repeated pull gestures do not fetch the same page twice.
	 */
	private boolean loadfinish = true;
	private final String TAG = "StudentListActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.student_list);
		// Assumes the login user has at least one class; index 0 is the initial selection and also
		// supplies the title text.
		curClzss = getLoginUser().Clzsses[0];
		titlelLayout = (LinearLayout) findViewById(R.id.titlelayout);
		titlelLayout.setOnClickListener(this);
		Title();
		initListView();
	}

	public void Title() {
		title = (TextView) findViewById(R.id.title);
		title.setText(getLoginUser().Clzsses[0].Name);
		action = (TextView) findViewById(R.id.action);
		action.setText(getString(R.string.all));
		action.setOnClickListener(this);
		initTitle();
	}

	private void initListView() {
		listView = (XListView) findViewById(R.id.listView1);
		mList = new ArrayList<Student>();
		adapter = new StudentAdapter(this, mList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
		listView.setXListViewListener(this);
		listView.startLoadMore();
	}

	/**
	 * Attendance filter sent as IsIn. It holds the row index returned by StateSelectActivity, and
	 * 0, the first row, is the default.
	 */
	private int ISIN = 0;

	private void loadData() {
		// The offset is the number of items already shown: with 20 students loaded the request
		// asks for Start=20 and Count=10, and after a reset the empty adapter gives Start=0.
		String url = "http://203.0.113.10:9999/"
				+ "api/SchoolAttendance/GetSchoolAttendanceByClzssID?ClzssID="
				+ curClzss.ID + "&IsIn=" + ISIN + "&Start="
				+ adapter.getCount() + "&Count=10";
		HttpUtil.get(url, new TextHttpResponseHandler() {
			@Override
			public void onStart() {
				// Cleared here and restored in onFinish, which follows both success and failure,
				// so a failed request does not leave loading blocked.
				loadfinish = false;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				LogUtil.e(TAG, url, throwable);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String data) {
				TypeToken<DataPackage<List<Student>>> token = new TypeToken<DataPackage<List<Student>>>() {
				};
				DataPackage<List<Student>> dataPackage = GSONUtils.fromJson(
						data, token);
				// State 1 means the body holds the page of students, which is appended after those
				// already shown; any other state shows the server's CustomMessage and leaves the
				// list as it was.
				if (dataPackage.State == 1) {
					adapter.addAll(dataPackage.Body);
				} else {
					AppToast.toastShortMessage(mContext, dataPackage.CustomMessage);
				}
			}

			@Override
			public void onFinish() {
				listView.stopLoadMore();
				loadfinish = true;
			}

		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, InOutActivity.class);
		// The list position is one ahead of the adapter index, so a tap at position 1 reads
		// adapter item 0.
		String sid = String.valueOf(((Student) adapter
				.getItem(position - 1)).ID);
		String sphoto = String.valueOf(((Student) adapter
				.getItem(position - 1)).Photo);
		intent.putExtra("stuid", sid);
		intent.putExtra("sphoto", sphoto);
		startActivity(intent);
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		if (loadfinish) {
			loadData();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlelayout:
			Intent intent = new Intent(this, ClzssSelectActivity.class);
			intent.putExtra("type", 2);
			startActivityForResult(intent, Constant.CHOOSE_CLZSS);
			break;
		case R.id.action:
			Intent intent1 = new Intent();
			intent1.setClass(this, StateSelectActivity.class);
			startActivityForResult(intent1, Constant.STATE_SELECT);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatches on the result code that the child sets, not on the request code; both
		// children are started with the same constants they are expected to return.
		switch (resultCode) {
		case Constant.CHOOSE_CLZSS:
			Clzss clzss = (Clzss) data.getSerializableExtra("Clzss");
			// Picking the current class again does nothing; only a different ID clears the list
			// and reloads from offset zero.
			if (clzss.ID != curClzss.ID) {
				curClzss = clzss;
				title.setText(curClzss.Name);
				adapter.setList(new ArrayList<Student>());
				loadData();
			}
			break;
		case Constant.STATE_SELECT:
			int num = data.getIntExtra("num", -1);
			// A missing extra yields -1, which matches no label case, so the label text stays as
			// it was.
			if (num != ISIN) {
				ISIN = num;
				switch (ISIN) {
				case 0:
					action.setText(getString(R.string.all));
					break;
				case 1:
					action.setText(getString(R.string.zaiyuan));
					break;
				case 2:
					action.setText(getString(R.string.buzaiyuan));
					break;
				default:
					break;
				}
				// Replacing the list makes adapter.getCount() zero, so loadData asks for the first
				// page under the new filter.
				adapter.setList(new ArrayList<Student>());
				loadData();
			}
			break;
		default:
			break;
		}
	}

}
