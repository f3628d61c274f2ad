/*
 * Stand-in for the camera service SDK's camera list screen (com.videogo.ui.cameralist.CameraListActivity): a plain
 * screen saying 远程监控 and whether an access token is set (EzvizAPI); there are no cameras to list here.
 */
package com.videogo.ui.cameralist;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.videogo.openapi.EzvizAPI;

public class CameraListActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String token = EzvizAPI.getInstance().getAccessToken();
		boolean hasToken = token != null && token.length() > 0;
		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setTextSize(18);
		text.setText("远程监控\n" + (hasToken ? "已获取访问令牌" : "未获取访问令牌"));
		setContentView(text);
	}
}
