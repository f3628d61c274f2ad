/*
 * Lets the logged-in user name a new album and pick one of their classes, then posts both to the
 * server and closes with a result code on success. The spinner is backed by the login user's
 * HasClassPhoto list itself, so the selected position indexes that same list when the request is
 * built. The base activity's shared dialog is shown for the whole life of the request.
 */
package com.lanmelio.jyt.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanmelio.jyt.R;
import com.lanmelio.jyt.bean.Clzss;
import com.lanmelio.jyt.bean.Message;
import com.lanmelio.jyt.constant.Constant;
import com.lanmelio.jyt.utils.AppToast;
import com.lanmelio.jyt.utils.GSONUtils;
import com.lanmelio.jyt.utils.HttpUtil;
import com.lanmelio.jyt.utils.LogUtil;
import com.lanmelio.jyt.utils.StringUtils;

import org.apache.http.Header;

public class AddAlbumActivity extends BaseActivity {
	private ArrayAdapter<Clzss> adapter;
	private EditText ablumname;
	private Spinner spinner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addalbum);
		addOnClickListener(R.id.cancel, R.id.setup);
		spinner = (Spinner) findViewById(R.id.spinner1);
		ablumname = (EditText) findViewById(R.id.ablumname);
		// The adapter wraps HasClassPhoto directly, so spinner positions map one-to-one onto its
		// entries, which saveData relies on.
		adapter = new ArrayAdapter<Clzss>(this,
				android.R.layout.simple_spinner_item, getLoginUser().HasClassPhoto);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			finish();
			break;
		case R.id.setup:
			saveData();
			break;
		default:
			break;
		}
	}

	/**
	 * Validates the trimmed name, then sends Name, creator ID and class ID; a blank name only sets
	 * an error on the field and sends nothing.
	 */
	private void saveData() {
		String Name = ablumname.getText().toString().trim();
		if (StringUtils.isEmpty(Name)) {
			ablumname.setError("请输入相册名称");
		} else {
			String url = "http://203.0.113.10:9999/api/SchoolAlbum/PostCreateSchoolAlbum";
			RequestParams prams = new RequestParams();
			prams.put("Name", Name);
			prams.put("CreatePersonID", getLoginUser().ID);
			// Looks up the chosen class by spinner position in the same list the adapter shows.
			prams.put("ClzssID", getLoginUser().HasClassPhoto.get(spinner.getSelectedItemPosition()).ID);

			HttpUtil.post(url, prams, new TextHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					LogUtil.e(responseString, throwable);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String data) {
					Message dataPackage = GSONUtils.fromJson(data, Message.class);
					// State 1 marks success; any other state shows the server's CustomMessage and
					// keeps the screen open so the user can try again.
					if (dataPackage.State == 1) {
						AppToast.toastShortMessage(mContext, "相册创建成功!");
						// Sets CREATE_ALBUM as the result code before finishing, so the starting
						// activity can tell that an album was created.
						setResult(Constant.CREATE_ALBUM);
						finish();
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
	}
}
