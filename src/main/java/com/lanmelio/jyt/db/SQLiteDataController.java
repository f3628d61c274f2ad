/*
 * Writes and reads the local contact table and resets notice unread counts. It uses the database
 * from DbHelper on each call.
 */
package com.lanmelio.jyt.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmelio.jyt.bean.Contact;
import com.lanmelio.jyt.constant.Constant;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 本地数据库操作：通讯录、公告未读数
 */
public class SQLiteDataController {

	/**
	 * 保存通讯录（替换原有的联系人），Type 为分组在返回数据中的序号
	 */
	public static void insertContact(Map<String, Contact[]> contacts, Context context) {
		SQLiteDatabase db = DbHelper.getDBInstance(context).getWritableDatabase();
		// Delete and inserts share one transaction. If anything throws, endTransaction runs
		// without setTransactionSuccessful and rolls back, so the old contacts stay.
		db.beginTransaction();
		try {
			db.delete(Constant.CONTACT, null, null);
			// Type is the group's position in the map's value order. The first group gets 0, the
			// next 1, and so on, counted the same way whether or not a group is empty.
			int type = 0;
			for (Contact[] group : contacts.values()) {
				for (Contact contact : group) {
					ContentValues values = new ContentValues();
					values.put(Constant.TYPE, type);
					values.put(Constant.NAME, contact.Name);
					values.put(Constant.TEL, contact.Tel);
					values.put(Constant.IMID, contact.IMID);
					values.put(Constant.POST, contact.Post);
					values.put(Constant.RELATIONSHIP, contact.Relationship);
					values.put(Constant.PHOTO, contact.Photo);
					db.insert(Constant.CONTACT, null, values);
				}
				type++;
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 姓名包含 name 的联系人
	 */
	public static List<Contact> listContact(Context context, String name) {
		List<Contact> list = new ArrayList<Contact>();
		SQLiteDatabase db = DbHelper.getDBInstance(context).getReadableDatabase();
		Cursor cursor = db.query(Constant.CONTACT,
				new String[] { Constant.NAME, Constant.TEL, Constant.IMID, Constant.POST, Constant.RELATIONSHIP, Constant.PHOTO },
				Constant.NAME + " like ?", new String[] { "%" + name + "%" }, null, null, Constant.CONTACT_ID);
		try {
			while (cursor.moveToNext()) {
				Contact contact = new Contact();
				// The column indexes follow the order of the projection above.
				contact.Name = cursor.getString(0);
				contact.Tel = cursor.getString(1);
				contact.IMID = cursor.getString(2);
				contact.Post = cursor.getString(3);
				contact.Relationship = cursor.getString(4);
				contact.Photo = cursor.getString(5);
				list.add(contact);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * 将该类型公告的未读数清零
	 */
	public static void initNoticeCount(Context context, int type) {
		SQLiteDatabase db = DbHelper.getDBInstance(context).getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(Constant.NOTICE_COUNT, 0);
		// This only updates existing rows of that type; if none exist, nothing changes.
		db.update(Constant.NOTICE_HISTORY, values, Constant.NOTICE_TYPE + " = ?",
				new String[] { String.valueOf(type) });
	}
}
