package com.lanmelio.jyt.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * SharedPreferences 读写
 */
public class ShareService {
	private Context mContext;

	public ShareService(Context context) {
		this.mContext = context;
	}

	/**
	 * 读取 name 中的全部数据
	 */
	public Map<String, ?> getSharePreference(String name) {
		return mContext.getSharedPreferences(name, Context.MODE_PRIVATE).getAll();
	}

	/**
	 * 保存数据到 name 中（按值的类型写入）
	 */
	public void saveSharePreference(String name, Map<String, ?> map) {
		SharedPreferences.Editor editor = mContext.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
		for (Map.Entry<String, ?> entry : map.entrySet()) {
			String key = entry.getKey();
			Object value = entry.getValue();
			if (value == null) {
				editor.remove(key);
			} else if (value instanceof Boolean) {
				editor.putBoolean(key, (Boolean) value);
			} else if (value instanceof Integer) {
				editor.putInt(key, (Integer) value);
			} else if (value instanceof Long) {
				editor.putLong(key, (Long) value);
			} else if (value instanceof Float) {
				editor.putFloat(key, (Float) value);
			} else {
				editor.putString(key, value.toString());
			}
		}
		editor.commit();
	}
}
