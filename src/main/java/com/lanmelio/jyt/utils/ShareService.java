/*
 * Reads and writes app-private preference files by name through the context given at construction.
 * A read returns every entry of the file. A write stores Boolean values as booleans and every
 * other value as its toString text, so numbers come back as strings.
 */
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
	 * 保存数据到 name 中（布尔值或文字）
	 */
	public void saveSharePreference(String name, Map<String, ?> map) {
		SharedPreferences.Editor editor = mContext.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
		for (Map.Entry<String, ?> entry : map.entrySet()) {
			if (entry.getValue() instanceof Boolean) {
				editor.putBoolean(entry.getKey(), (Boolean) entry.getValue());
			} else {
				// A null value has no toString and throws a NullPointerException, so no later
				// entry is saved.
				editor.putString(entry.getKey(), entry.getValue().toString());
			}
		}
		// commit writes before returning, so a read made right after sees the new values.
		editor.commit();
	}
}
