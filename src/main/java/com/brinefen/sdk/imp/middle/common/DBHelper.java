/*
 * Defines the schema of chat.db. chat1 and message1 share the same message columns, with chat1
 * adding imgUrl, while content1 holds a flag per uuid and order_info holds order rows keyed by
 * order_id. SQLiteOpenHelper calls onCreate only when the file is first created. The IF NOT EXISTS
 * clauses matter mainly for createMessage, which repeats the message1 statement and can be run on
 * an existing database.
 */
package com.brinefen.sdk.imp.middle.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

//数据库管理
public class DBHelper extends SQLiteOpenHelper {
	// 数据库版本号
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "chat.db";

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		// 创建表
		Log.i("TAG:", "创建message数据库表！");
		sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS chat1"
				+ "(id INTEGER PRIMARY KEY," + "uuid TEXT, "
				+ "content_id INTEGER, " + "content TEXT, " + "data BLOB, " + "path TEXT, "
				+ "type INTEGER, " + "msg_type INTEGER, " + "sender_id INTEGER, "
				+ "receiver_id INTEGER, " + "create_time INTEGER, "+ "flag INTEGER, " + "msg_id INTEGER, " + "uploaded INTEGER, "+ "imgUrl TEXT" + ")");
		sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS message1"
				+ "(id INTEGER PRIMARY KEY," + "uuid TEXT, "
				+ "content_id INTEGER, " + "content TEXT, " + "data BLOB, " + "path TEXT, "
				+ "type INTEGER, " + "msg_type INTEGER, " + "sender_id INTEGER, "
				+ "receiver_id INTEGER, " + "create_time INTEGER, "+ "flag INTEGER, " + "msg_id INTEGER, " + "uploaded INTEGER"
				+ ")");
		sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS content1"
				+ "(id INTEGER PRIMARY KEY," + "uuid TEXT, " + "flag INTEGER"
				+ ")");
		// order_id is the primary key, so inserting an order_id that is already present fails.
		sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS order_info"
				+ "(order_id TEXT PRIMARY KEY, " + "sku TEXT, "
				+ "pay_type TEXT, " + "cp_order_id TEXT" + ")");
	}
	
	public void createMessage(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS message1"
				+ "(id INTEGER PRIMARY KEY," + "uuid TEXT, "
				+ "content_id INTEGER, " + "content TEXT, " + "data BLOB, " + "path TEXT, "
				+ "type INTEGER, " + "msg_type INTEGER, " + "sender_id INTEGER, "
				+ "receiver_id INTEGER, " + "create_time INTEGER, "+ "flag INTEGER, " + "msg_id INTEGER, " + "uploaded INTEGER"
				+ ")");
	}

	/**
	 * Version 1 with an empty onUpgrade: raising DATABASE_VERSION would run no migration, so
	 * column changes would not reach existing files.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}
}
