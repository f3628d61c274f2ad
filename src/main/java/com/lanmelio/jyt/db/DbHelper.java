/*
 * Creates and upgrades the app's local SQLite database through Android's SQLiteOpenHelper, using
 * Constant.DB as the file name and Constant.DB_VERSION as the version. getDBInstance hands out one
 * shared helper. SQLiteOpenHelper calls onCreate when the database file does not yet exist, and
 * calls onUpgrade when the stored version is lower than DB_VERSION. Every table and column name
 * comes from Constant, so schema changes start there.
 */
package com.lanmelio.jyt.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanmelio.jyt.constant.Constant;

/**
 * 功能：数据库
 */
public class DbHelper extends SQLiteOpenHelper {
    /**
     * 单例
     */
    private static DbHelper myHelper = null;

    /**
     * 获取单例
     *
     * @param context
     * @return
     */
    public static DbHelper getDBInstance(Context context) {
        // Lazy singleton: the first caller's context builds the helper, and later calls ignore
        // their context argument.
        if (myHelper == null) {
            // Raising Constant.DB_VERSION makes the next open run onUpgrade, which wipes every
            // table.
            myHelper = new DbHelper(context, Constant.DB, null, Constant.DB_VERSION);

        }
        return myHelper;
    }

    //创建一个构造函数
    public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // The constructor is public, so code can still build a helper with another name or version
        // outside the singleton. Such a helper opens its own database file under that name.
        super(context, name, factory, version);
    }


    /**
     * 应用记录表
     * APP_HISTORY_ID|APP_HISTORY_OBJECT_ID | APP_HISTORY_CONTENT | APP_HISTORY_TYPE | APP_HISTORY_DATE
     * 聊天记录表
     * CHAT_HISTORY_ID|CHAT_HISTORY_MMS_ID|CHAT_HISTORY_BELONG_ID|CHAT_HISTORY_CHAT_OBJECT_ID|CHAT_HISTORY_MSG_TYPE
     * CHAT_HISTORY_MSG_STATUS |CHAT_HISTORY_MSG_CONTENT | CHAT_HISTORY_MSG_TIME|CHAT_HISTORY_FROM_NAME|
     * CHAT_HISTORY_FROM_MEMBER_GUID | CHAT_HISTORY_FROM_HEAD_URL|CHAT_HISTORY_FILE_PATH|CHAT_HISTORY_OBJECT_NAME
     * |CHAT_HISTORY_OBJECT_IMID|CHAT_HISTORY_LOGIN_PHONE_NO|CHAT_HISTORY_OBJECT_PHOTO|CHAT_HISTORY_IS_SEND| CHAT_HISTORY_IS_GROUP
     * 消息推送表
     * MESSAGE_PUSH_ID|MESSAGE_PUSH_TYPE| MESSAGE_PUSH_GROUP_ID|MESSAGE_BELONG_ID | MESSAGE_PUSH_TO_MEMBER_GUID
     * |MESSAGE_PUSH_FROM_MEMBER_GUID |MESSAGE_PUSH_FROM_NAME | MESSAGE_PUSH_IMID | MESSAGE_PUSH_RECEIVE_TIME
     * 当前聊天记录表、公告记录表、通讯录表
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLite does not enforce the varchar lengths in these statements, so longer strings are
        // stored as given. The not null constraints do reject rows that leave those columns empty.
        db.execSQL("create table if not exists " + Constant.APP_HISTORY_TABLE + "("
                + Constant.APP_HISTORY_ID + " integer primary key autoincrement not null,"
                + Constant.APP_HISTORY_OBJECT_ID + " integer not null,"
                + Constant.APP_HISTORY_CONTENT + " varchar(50) not null,"
                + Constant.APP_HISTORY_TYPE + " integer not null,"
                + Constant.APP_HISTORY_DATE + " varchar(20) not null"
                + ")");

        // In chat_history only the head URL, file path and object photo columns may be null, so an
        // insert must supply every other column. SQLite gives the bit type numeric affinity, so
        // the two flags are best written as integers 0 or 1.
        db.execSQL("create table if not exists " + Constant.CHAT_HISTORY_TABLE + "("
                + Constant.CHAT_HISTORY_ID + " integer primary key autoincrement not null,"
                + Constant.CHAT_HISTORY_MMS_ID + " integer not null,"
                + Constant.CHAT_HISTORY_BELONG_ID + " varchar(20) not null,"
                + Constant.CHAT_HISTORY_CHAT_OBJECT_ID + " varchar(20) not null,"
                + Constant.CHAT_HISTORY_MSG_TYPE + " integer not null,"
                + Constant.CHAT_HISTORY_MSG_STATUS + " integer not null,"
                + Constant.CHAT_HISTORY_MSG_CONTENT + " varchar(500) not null,"
                + Constant.CHAT_HISTORY_MSG_TIME + " varchar(20) not null,"
                + Constant.CHAT_HISTORY_FROM_NAME + " varchar(50) not null,"
                + Constant.CHAT_HISTORY_FROM_MEMBER_GUID + " varchar(50) not null,"
                + Constant.CHAT_HISTORY_FROM_HEAD_URL + " varchar(100),"
                + Constant.CHAT_HISTORY_FILE_PATH + " varchar(100),"
                + Constant.CHAT_HISTORY_OBJECT_NAME + " varchar(50) not null,"
                + Constant.CHAT_HISTORY_OBJECT_IMID + " varchar(50) not null,"
                + Constant.CHAT_HISTORY_LOGIN_PHONE_NO + " varchar(50) not null,"
                + Constant.CHAT_HISTORY_OBJECT_PHOTO + " varchar(100),"
                + Constant.CHAT_HISTORY_IS_SEND + " bit not null,"
                + Constant.CHAT_HISTORY_IS_GROUP + " bit not null"
                + ")");

        // Apart from the generated id, message_push allows null only in imid. receive_time is a
        // text column, so ordering by it follows string comparison, not numeric time.
        db.execSQL("create table if not exists " + Constant.MESSAGE_PUSH_TABLE + "("
                + Constant.MESSAGE_PUSH_ID + " integer primary key autoincrement not null,"
                + Constant.MESSAGE_PUSH_TYPE + " integer not null,"
                + Constant.MESSAGE_PUSH_GROUP_ID + " integer not null,"
                + Constant.MESSAGE_BELONG_ID + " varchar(50) not null,"
                + Constant.MESSAGE_PUSH_TO_MEMBER_GUID + " varchar(50) not null,"
                + Constant.MESSAGE_PUSH_FROM_MEMBER_GUID + " varchar(50) not null,"
                + Constant.MESSAGE_PUSH_FROM_NAME + " varchar(50) not null,"
                + Constant.MESSAGE_PUSH_IMID + " varchar(50),"
                + Constant.MESSAGE_PUSH_RECEIVE_TIME + " varchar(50) not null"
                + ")");

        // The count column here is nullable. An update such as count = count + 1 leaves a null
        // count as null, so a row needs a starting number before it can be incremented.
        db.execSQL("create table if not exists " + Constant.CHAT_HISTORY_CUR_TABLE + "("
                + Constant.CCHAT_HISTORY_CUR_ID + " integer primary key autoincrement not null,"
                + Constant.CHAT_HISTORY_CUR_BELONG_ID + " varchar(50) not null,"
                + Constant.CHAT_HISTORY_CUR_CHAT_OBJECT_ID + " varchar(50) not null,"
                + Constant.CHAT_HISTORY_CUR_MSG_TYPE + " integer not null,"
                + Constant.CHAT_HISTORY_CUR_MSG_CONTENT + " varchar(500) ,"
                + Constant.CHAT_HISTORY_CUR_PHOTO + " varchar(500) ,"
                + Constant.CHAT_HISTORY_CUR_TITLE + " varchar(50) ,"
                + Constant.CHAT_HISTORY_CUR_COUNT + " integer ,"
                + Constant.CHAT_HISTORY_CUR_MSG_TIME + " varchar(20) not null "
                + ")");

        // Uses the literal id rather than Constant.NOTICE_ID, which is "ID". SQLite column names
        // are case-insensitive, so queries with either spelling match. No column is created for
        // Constant.NOTICE_PHOTO.
        db.execSQL("create table if not exists " + Constant.NOTICE_HISTORY + "("
                + "id integer primary key autoincrement not null,"
                + Constant.NOTICE_TITLE + " varchar(50),"
                + Constant.NOTICE_DATE + " varchar(50) ,"
                + Constant.NOTICE_TYPE + " integer not null,"
                + Constant.NOTICE_COUNT + " integer,"
                + Constant.NOTICE_USER + " varchar(50)"
                + ")");

        // The contact column names are non-final statics read at this moment, so whatever values
        // they hold here become the stored schema.
        db.execSQL("create table if not exists " + Constant.CONTACT + "("
                + Constant.CONTACT_ID + " integer primary key autoincrement not null,"
                + Constant.TYPE + " integer,"
                + Constant.NAME + " varchar(50) ,"
                + Constant.TEL + " varchar(50),"
                + Constant.IMID + " varchar(50),"
                + Constant.POST + " varchar(50),"
                + Constant.RELATIONSHIP + " varchar(50),"
                + Constant.PHOTO + " varchar(50)"
                + ")");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops every table before recreating them, because onCreate uses create if not exists and
        // would otherwise keep the old schemas. All local history, push, notice and contact rows
        // are lost on any upgrade, whatever oldVersion is.
        db.execSQL("DROP TABLE IF EXISTS " + Constant.APP_HISTORY_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + Constant.CHAT_HISTORY_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + Constant.MESSAGE_PUSH_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + Constant.CHAT_HISTORY_CUR_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + Constant.NOTICE_HISTORY);
        db.execSQL("DROP TABLE IF EXISTS " + Constant.CONTACT);
        onCreate(db);
    }
}
