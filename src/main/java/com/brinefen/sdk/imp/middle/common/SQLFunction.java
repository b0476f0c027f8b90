/*
 * Static data access for chat.db. Each method builds its SQL, runs it through a new DBManager and
 * closes it again, often after opening a DBHelper first. initTable must run first, once a uuid is
 * known, because it seeds the shared counters MESSAGE_ID and MAX_MSG_ID and the content field.
 * Argument arrays are positional, so their order must match the placeholders of each statement.
 * Max values come back as strings and are parsed into longs.
 */
package com.brinefen.sdk.imp.middle.common;

import android.content.Context;
import android.util.Log;

import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.data.Content;
import com.brinefen.sdk.imp.middle.data.Message;
import com.brinefen.sdk.imp.middle.manager.DBManager;

import java.util.ArrayList;
import java.util.HashMap;

public class SQLFunction {
	/**
	 * Reassigned on each call and closed at its end. Opening it makes SQLiteOpenHelper create the
	 * tables when chat.db is new.
	 */
	static DBHelper helper;
	/**
	 * Local row-id counter, seeded from the largest stored id in initTable and advanced by
	 * getMessageId. For example, a stored maximum of 41 makes the next two calls return 42 and 43.
	 */
	public static long MESSAGE_ID = 0;
	/**
	 * Largest msg_id stored for the current uuid, set by initTable and getMaxMsgId.
	 */
	public static long MAX_MSG_ID = 0;
	/**
	 * Newest content1 row for the current uuid, loaded by initTable. It stays null when there is
	 * no such row or no uuid.
	 */
	public static Content content;

	public static void initTable(Context context) {
		helper = new DBHelper(context);
		helper.getReadableDatabase();
		DBManager sqlManager = new DBManager(context);
		// Makes sure message1 exists before max(id) is read from it.
		sqlManager.createMessage();
		String sql = "select max(id) as max_id from message1";
		String sqlChat = "select max(id) as max_id from chat1";
		try {
			ArrayList<HashMap<String, String>> list =  sqlManager.querySQLite(sql, null);
			if (list.size() > 0){
				String maxIdStr = list.get(0).get("max_id");
				if (!"".equals(maxIdStr)) {
					MESSAGE_ID = Long.parseLong(maxIdStr);
				}
			}
			// When its string is not empty, the chat1 maximum replaces the message1 value just
			// read.
			ArrayList<HashMap<String, String>> listChat =  sqlManager.querySQLite(sqlChat, null);
			if (listChat.size() > 0){
				String maxIdStr = listChat.get(0).get("max_id");
				if (!"".equals(maxIdStr)) {
					MESSAGE_ID = Long.parseLong(maxIdStr);
				}
			}
			if (YoFiSdkImp.instance().getUuid() != null){
				sql = "select * from content1 where uuid = ? order by id desc limit 1";
				list =  sqlManager.querySQLite(sql, new String[] { String.valueOf(YoFiSdkImp.instance().getUuid()) });
				if (list.size() > 0){
					HashMap<String, String> map = list.get(0);
					long id = Long.parseLong(map.get("id"));
					int flag = Integer.parseInt(map.get("flag"));
					content = new Content(id);
					content.setFlag(flag);
				}
			}
			if (YoFiSdkImp.instance().getUuid() != null){
				sql = "select max(msg_id) as max_id from message1 where uuid = ?";
				list =  sqlManager.querySQLite(sql, new String[] { String.valueOf(YoFiSdkImp.instance().getUuid()) });
				if (list.size() > 0){
					String maxIdStr = list.get(0).get("max_id");
					if (!"".equals(maxIdStr)) {
						MAX_MSG_ID = Long.parseLong(maxIdStr);
					}
				}
			}
			// In the same way, the chat1 msg_id maximum replaces the message1 one when its string
			// is not empty.
			if (YoFiSdkImp.instance().getUuid() != null){
				sql = "select max(msg_id) as max_id from chat1 where uuid = ?";
				ArrayList<HashMap<String, String>> listChat1 =  sqlManager.querySQLite(sql, new String[] { String.valueOf(YoFiSdkImp.instance().getUuid()) });
				if (listChat1.size() > 0){
					String maxIdStr = listChat1.get(0).get("max_id");
					if (!"".equals(maxIdStr)) {
						MAX_MSG_ID = Long.parseLong(maxIdStr);
					}
				}
			}
		} catch (Exception e){ }
		// Any exception above, such as an unparsable number, is swallowed and leaves the counters
		// at whatever they held. Both handles are closed either way.
		sqlManager.close();
		helper.close();
	}

	/**
	 * data holds 14 values in column order, from id through uploaded. The result of updateSQLite
	 * is discarded.
	 */
	public static void insert(Context context, Object[] data) {
		Log.i("TAG:", "插入数据到数据库表：message:" + data.toString());
		DBManager sqlManager = new DBManager(context);
		helper = new DBHelper(context);
		helper.getWritableDatabase();
		String sql = "insert into message1 (" +
				"id, " +
				"uuid, " +
				"content_id, " +
				"content,  " +
				"data, " +
				"path, " +
				"type, " +
				"msg_type, " +
				"sender_id, " +
				"receiver_id, " +
				"create_time, " +
				"flag, " +
				"msg_id, " +
				"uploaded) values (?,?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		sqlManager.updateSQLite(sql, data);
		sqlManager.close();
		helper.close();
	}

	/**
	 * Same as insert, but into chat1, with a 15th value for imgUrl at the end.
	 */
	public static void insertChat(Context context, Object[] data) {
		Log.i("TAG:", "插入数据到数据库表：chat1:" + data.toString());
		DBManager sqlManager = new DBManager(context);
		helper = new DBHelper(context);
		helper.getWritableDatabase();
		String sql = "insert into chat1 (" +
				"id, " +
				"uuid, " +
				"content_id, " +
				"content,  " +
				"data, " +
				"path, " +
				"type, " +
				"msg_type, " +
				"sender_id, " +
				"receiver_id, " +
				"create_time, " +
				"flag, " +
				"msg_id, " +
				"uploaded," +
				"imgUrl" +
				") values (?,?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?)";
		sqlManager.updateSQLite(sql, data);
		sqlManager.close();
		helper.close();
	}
	
	/**
	 * data holds the single id to delete; returns what updateSQLite reports.
	 */
	public static boolean deleteChat(Context context, Object[] data) {
		helper = new DBHelper(context);
		helper.getReadableDatabase();
		DBManager sqlManager = new DBManager(context);
		String sql = "delete from chat1 where id=?";
		boolean isSuccess = sqlManager.updateSQLite(sql, data);
		sqlManager.close();
		helper.close();
		return isSuccess;
	}
	
	public static ArrayList<Message> query(Context context, String uuid) {
		DBManager sqlManager = new DBManager(context);
		String sql = "select * from message1 where uuid = ?";
		ArrayList<Message> messageList = sqlManager.queryAll(sql, new String[] { uuid });
		sqlManager.close();
		return messageList;
	}

	public static ArrayList<Message> queryChat(Context context, String uuid) {
		DBManager sqlManager = new DBManager(context);
		String sql = "select * from chat1 where uuid = ?";
		ArrayList<Message> messageList = sqlManager.queryAllChat(sql, new String[] { uuid });
		sqlManager.close();
		return messageList;
	}

	/**
	 * Returns rows newest first: start is the offset and length the count, so start 20 and length
	 * 10 give the 21st to 30th newest rows. Both ints are concatenated into the SQL; only uuid is
	 * bound.
	 */
	public static ArrayList<Message> queryChatPage(Context context, String uuid, int start, int length) {
		DBManager sqlManager = new DBManager(context);
		String sql = "select * from chat1 where uuid = ? order by id desc limit " + start + "," + length;
		ArrayList<Message> messageList = sqlManager.queryAllChat(sql, new String[] { uuid });
		sqlManager.close();
		return messageList;
	}

	/**
	 * Looks at the newest chat1 row of type 1 for the uuid and returns its receiver id. Returns 0
	 * when there is no such row or when its message type is END.
	 */
	public static long getReceiveId(Context context, String uuid) {
		DBManager sqlManager = new DBManager(context);
		String sql = "select * from chat1 where uuid = ? and type = 1 order by id desc limit 1";
		ArrayList<Message> messageList = sqlManager.queryAllChat(sql, new String[] { uuid });
		sqlManager.close();
		if (messageList.size() == 0) {
			return 0;
		}
		Message message = messageList.get(0);
		if (message.getMsgType() == Constants.MESSAGE_CONTENT_TYPE.END.getValue()) {
			return 0;
		}
		return message.getReceiverId();
	}
	
	/**
	 * data follows the placeholders: content_id, flag, uploaded, then the row id.
	 */
	public static void update(Context context, Object[] data) {
		helper = new DBHelper(context);
		helper.getReadableDatabase();
		DBManager sqlManager = new DBManager(context);
		String sql = "update message1 set content_id=?, flag=?, uploaded=? where id=?";
		sqlManager.updateSQLite(sql, data);
		sqlManager.close();
		helper.close();
	}
	
	/**
	 * data is the new create_time followed by the row id.
	 */
	public static void updateCreateTime(Context context, Object[] data) {
		helper = new DBHelper(context);
		helper.getReadableDatabase();
		DBManager sqlManager = new DBManager(context);
		String sql = "update message1 set create_time=? where id=?";
		sqlManager.updateSQLite(sql, data);
		sqlManager.close();
		helper.close();
	}

	/**
	 * Resets MAX_MSG_ID and reads only message1, unlike initTable, which also consults chat1. With
	 * no try block here, a parse failure reaches the caller.
	 */
	public static void getMaxMsgId(Context context) {
		MAX_MSG_ID = 0;
		DBManager sqlManager = new DBManager(context);
		String sql = "select max(msg_id) as max_id from message1 where uuid = ?";
		ArrayList<HashMap<String, String>> list =  sqlManager.querySQLite(sql, new String[] { String.valueOf(YoFiSdkImp.instance().getUuid()) });
		if (list.size() > 0){
			String maxIdStr = list.get(0).get("max_id");
			if (!"".equals(maxIdStr)) {
				MAX_MSG_ID = Long.parseLong(maxIdStr);
			}
		}
		sqlManager.close();
	}
	
	/**
	 * Columns are listed as id, flag, uuid, so data must follow that order rather than the
	 * table's.
	 */
	public static void insertContent(Context context, Object[] data) {
		Log.i("TAG:", "插入数据到数据库表：content:" + data.toString());
		DBManager sqlManager = new DBManager(context);
		helper = new DBHelper(context);
		helper.getWritableDatabase();
		String sql = "insert into content1 (id, flag, uuid) values (?, ?, ?)";
		sqlManager.updateSQLite(sql, data);
		sqlManager.close();
		helper.close();
	}
	
	/**
	 * data is the new flag followed by the content id.
	 */
	public static void updateContent(Context context, Object[] data) {
		helper = new DBHelper(context);
		helper.getReadableDatabase();
		DBManager sqlManager = new DBManager(context);
		String sql = "update content1 set flag=? where id=?";
		sqlManager.updateSQLite(sql, data);
		sqlManager.close();
		helper.close();
	}
	
	/**
	 * data is order_id, sku, pay_type, cp_order_id. A repeated order_id violates the primary key,
	 * and the returned value is whatever updateSQLite reports.
	 */
	public static Boolean insertOrder(Context context, Object[] data) {
		Log.i("TAG:", "插入数据到数据库表：order_info:" + data.toString());
		DBManager sqlManager = new DBManager(context);
		helper = new DBHelper(context);
		helper.getWritableDatabase();
		String sql = "insert into order_info (order_id, sku, pay_type, cp_order_id) values (?, ?, ?, ?)";
		boolean isSuccess = sqlManager.updateSQLite(sql, data);
		sqlManager.close();
		helper.close();
		return isSuccess;
	}
	
	public static boolean deleteOrder(Context context,  Object[] data) {
		helper = new DBHelper(context);
		helper.getReadableDatabase();
		DBManager sqlManager = new DBManager(context);
		String sql = "delete from order_info where order_id=?";
		boolean isSuccess = sqlManager.updateSQLite(sql, data);
		sqlManager.close();
		helper.close();
		return isSuccess;
	}

	/**
	 * Advances the counter seeded by initTable and returns the new value; nothing is written to
	 * the database.
	 */
	public static long getMessageId() {
		MESSAGE_ID += 1;
		return MESSAGE_ID;
	}

	/**
	 * Returns the largest content1 id for the current uuid, or 0 when the lookup finds no value or
	 * throws.
	 */
	public static long getContentId(Context context) {
		DBManager sqlManager = new DBManager(context);
		String sql = "select max(id) as max_id from content1 where uuid = ?";
		long contentId = 0;
		try {
			ArrayList<HashMap<String, String>> list =  sqlManager.querySQLite(sql, new String[] { String.valueOf(YoFiSdkImp.instance().getUuid()) });
			if (list.size() > 0){
				String maxIdStr = list.get(0).get("max_id");
				if (!"".equals(maxIdStr)) {
					contentId = Long.parseLong(maxIdStr);
				}
			}
		} catch (Exception e) { }
		sqlManager.close();
		return contentId;
	}
}
