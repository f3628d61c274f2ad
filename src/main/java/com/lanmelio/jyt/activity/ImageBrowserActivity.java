/*
 * Adapts a list of local file paths into the Photo array and start index that PhotoActivity reads
 * from its intent, then lets PhotoActivity display them.
 */
package com.lanmelio.jyt.activity;

import android.os.Bundle;

import com.lanmelio.jyt.bean.Photo;
import com.lanmelio.jyt.gallery.PhotoActivity;

import java.util.ArrayList;

/**
 * 浏览聊天图片："photos"（本地文件路径），从第 "position" 张开始；交给 PhotoActivity 显示
 */
public class ImageBrowserActivity extends PhotoActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ArrayList<String> paths = getIntent().getStringArrayListExtra("photos");
		Photo[] photos = new Photo[paths.size()];
		for (int i = 0; i < photos.length; i++) {
			photos[i] = new Photo();
			photos[i].Path = "file://" + paths.get(i);
		}
		// These extras must be in place before super.onCreate, because PhotoActivity reads
		// "Photos" and "ID" from the intent there.
		getIntent().putExtra("Photos", photos).putExtra("ID", getIntent().getIntExtra("position", 0));
		super.onCreate(savedInstanceState);
	}
}
