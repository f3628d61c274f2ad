/*
 * Keeps chat users in the shared contact table, keyed by its IMID column: username maps to IMID,
 * nick to NAME and avatar to PHOTO. Writes update existing rows before inserting, and reads return
 * the newest matching row.
 */
package com.lanmelio.jyt.imhx.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmelio.jyt.constant.Constant;
import com.lanmelio.jyt.db.DbHelper;
import com.lanmelio.jyt.imhx.bean.User;
import com.lanmelio.jyt.utils.StringUtils;

/**
 * 聊天用户（IMID、名字、头像），存在通讯录表中，供聊天界面显示名字和头像
 */
public class UserDao {

	private Context mContext;

	public UserDao(Context context) {
		mContext = context;
	}

	/**
	 * 保存聊天用户：更新同一IMID的通讯录记录，没有则新增
	 */
	public void saveContact(User user) {
		// A user without an account name is ignored and nothing is written.
		if (StringUtils.isEmptyAll(user.username)) {
			return;
		}
		SQLiteDatabase db = DbHelper.getDBInstance(mContext).getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(Constant.NAME, user.nick);
		values.put(Constant.PHOTO, user.avatar);
		// Every row with this IMID is updated. The IMID column is added only for the insert, when
		// no row matched.
		int rows = db.update(Constant.CONTACT, values, Constant.IMID + "=?", new String[] { user.username });
		if (rows == 0) {
			values.put(Constant.IMID, user.username);
			db.insert(Constant.CONTACT, null, values);
		}
	}

	/**
	 * 按IMID取聊天用户，没有则返回null
	 */
	public User getUser(String username) {
		SQLiteDatabase db = DbHelper.getDBInstance(mContext).getReadableDatabase();
		Cursor cursor = db.query(Constant.CONTACT, new String[] { Constant.NAME, Constant.PHOTO },
				Constant.IMID + "=?", new String[] { username }, null, null, Constant.CONTACT_ID + " desc", "1");
		try {
			if (cursor.moveToFirst()) {
				return new User(username, cursor.getString(0), cursor.getString(1));
			}
			return null;
		} finally {
			cursor.close();
		}
	}
}
