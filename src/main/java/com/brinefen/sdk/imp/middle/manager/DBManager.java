/*
 * Runs caller-supplied SQL against one SQLite database obtained from DBHelper and held in
 * sqLiteDatabase for the manager's lifetime. createMessage creates the chat1, message1 and
 * content1 tables if absent. delSQLite and updateSQLite execute statements and turn success into a
 * boolean. querySQLite returns rows as maps of column name to text, while queryAll and
 * queryAllChat fill Message objects by matching column names. Every method reads the same handle,
 * and nothing here reopens it, so close() must come last.
 */
package com.brinefen.sdk.imp.middle.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.brinefen.sdk.imp.middle.common.DBHelper;
import com.brinefen.sdk.imp.middle.data.Message;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Wraps one SQLite database opened in the constructor and shared by every method below. close()
 * closes that shared handle; the caller calls it once it is done with the manager.
 */
public class DBManager {
    /**
     * Kept as a field for the manager's lifetime; it is the helper that produced sqLiteDatabase.
     */
    DBHelper helper;
    /**
     * Assigned once in the constructor and never reassigned, so any call after close() reaches a
     * closed handle.
     */
    SQLiteDatabase sqLiteDatabase;

    public DBManager(Context context) {
        helper = new DBHelper(context);
        // On Android this normally returns the same writable handle as getWritableDatabase; only
        // when the database cannot be opened for writing is a read-only one returned, and the
        // execSQL writes below would then fail.
        sqLiteDatabase = helper.getReadableDatabase();
    }

    /**
     * Returns true only when the statement ran; a failure is reported as false.
     */
    public boolean delSQLite(String sql) {
        // Any exception, including a syntax error in the supplied SQL, is swallowed without
        // logging, so callers only see false.
        try {
            sqLiteDatabase.execSQL(sql);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Every statement uses CREATE TABLE IF NOT EXISTS, so calling this again on a database that
     * already has the tables changes nothing and does not fail; existing tables keep their old
     * columns even if the definitions below differ.
     */
    public void createMessage() {
        // chat1 has the same columns as message1 plus imgUrl, which queryAllChat copies into the
        // Message and queryAll skips.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS chat1(" +
                "id INTEGER PRIMARY KEY," +
                "uuid TEXT," +
                " content_id INTEGER," +
                " content TEXT," +
                " data BLOB," +
                " path TEXT," +
                " type INTEGER," +
                " msg_type INTEGER," +
                " sender_id INTEGER," +
                " receiver_id INTEGER," +
                " create_time INTEGER," +
                " flag INTEGER," +
                " msg_id INTEGER," +
                " uploaded INTEGER," +
                " imgUrl TEXT" +
                ")");

        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS message1(" +
                "id INTEGER PRIMARY KEY," +
                "uuid TEXT," +
                " content_id INTEGER," +
                " content TEXT," +
                " data BLOB," +
                " path TEXT," +
                " type INTEGER," +
                " msg_type INTEGER," +
                " sender_id INTEGER," +
                " receiver_id INTEGER," +
                " create_time INTEGER," +
                " flag INTEGER," +
                " msg_id INTEGER," +
                " uploaded INTEGER" +
                ")");

        // content1 stores only an id, a uuid and a flag per row.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS content1(id INTEGER PRIMARY KEY,uuid TEXT, flag INTEGER)");

    }

    /**
     * Returns true only when execSQL finished without throwing. A failure is printed and logged,
     * then reported as false. The shared handle stays open; close() closes it.
     */
    public boolean updateSQLite(String sql, Object[] bindArgs) {
        // Starts as false so that the finally block logs false when execSQL throws; the log runs
        // on both paths.
        boolean isSuccess = false;
        try {
            // bindArgs fill the ? placeholders in order, e.g. "UPDATE message1 SET flag=? WHERE
            // id=?" with {1, 42} sets flag 1 on row 42.
            sqLiteDatabase.execSQL(sql, bindArgs);
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
            isSuccess = false;
        } finally {
            Log.i("TAG:","数据插入数据库中状态："+isSuccess);
        }
        return isSuccess;
    }

    /**
     * Returns one HashMap per row, keyed by column name, with every value as text; an empty result
     * gives an empty list, never null. If the SQL yields two columns with the same name, as a join
     * can, the map keeps a single entry for that name.
     */
    public ArrayList<HashMap<String, String>> querySQLite(String sql, String[] bindArgs) {
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        // bindArgs replace the ? placeholders as strings; pass null when the SQL has none.
        Cursor cursor = sqLiteDatabase.rawQuery(sql, bindArgs);
        int clos_len = cursor.getColumnCount();
        String clos_name;
        String clos_value;
        Log.i("TAG:", "querySQLite()方法中获得总列数clos_len：" + clos_len);
        while (cursor.moveToNext()) {
            Log.i("TAG:", "进入到while循环中");
            HashMap<String, String> map = new HashMap<String, String>();
            for (int i = 0; i < clos_len; i++) {
                clos_name = cursor.getColumnName(i);
                // The value is looked up by name rather than by the index i, so for duplicate
                // names it comes from whichever column getColumnIndex resolves.
                clos_value = cursor.getString(cursor.getColumnIndex(clos_name));
                // NULL becomes an empty string, so a caller cannot tell NULL from ''; e.g. a row
                // with id 7 and NULL content maps to {id=7, content=}.
                if (clos_value == null) {
                    clos_value = "";
                }
                // Reads the column a second time for the log, so the logged value is the raw one
                // and can be null where the stored one is ''.
                Log.i("TAG:", "while循环下面的for循环拿到的数据clos_value为：" + cursor.getString(cursor.getColumnIndex(clos_name)));
                map.put(clos_name, clos_value);
            }
            list.add(map);
        }
        cursor.close();
        return list;
    }

    /**
     * Builds one Message per row, setting only the fields whose column names appear in the result;
     * columns not listed below, such as uuid and imgUrl, are skipped, and unselected fields keep
     * whatever a new Message holds. For example SELECT id, content FROM message1 sets just id and
     * content.
     */
    public ArrayList<Message> queryAll(String sql, String[] bindArgs) {
        ArrayList<Message> list = new ArrayList<Message>();
        Cursor cursor = sqLiteDatabase.rawQuery(sql, bindArgs);
        int clos_len = cursor.getColumnCount();
        String colName;
        String colValue;
        byte[] content;
        Log.i("TAG:", "querySQLite()方法中获得总列数clos_len：" + clos_len);
        // The try makes sure the cursor is closed even when a parse below throws and the exception
        // reaches the caller.
        try {
            while (cursor.moveToNext()) {

                Log.i("TAG:", "进入到while循环中");
                Message msg = new Message();


                for (int i = 0; i < clos_len; i++) {
                    colName = cursor.getColumnName(i);
                    // Numeric columns are read as text and parsed. If a selected numeric column holds
                    // NULL or text that is not a number, parsing throws NumberFormatException and the
                    // whole query fails. The finally below still closes the cursor.
                    if (colName.equals("id")) {
                        colValue = cursor.getString(cursor.getColumnIndex(colName));
                        msg.setId(Long.parseLong(colValue));
                    } else if (colName.equals("content_id")) {
                        colValue = cursor.getString(cursor.getColumnIndex(colName));
                        msg.setContentId(Long.parseLong(colValue));
                    } else if (colName.equals("content")) {
                        colValue = cursor.getString(cursor.getColumnIndex(colName));
                        // Text columns are passed through unchanged, so a NULL content or path
                        // stays null on the Message.
                        msg.setContent(colValue);
                    } else if (colName.equals("data")) {
                        content = cursor.getBlob(cursor.getColumnIndex(colName));
                        // BLOB columns are read as raw bytes with getBlob, not as text.
                        msg.setData(content);
                    } else if (colName.equals("path")) {
                        colValue = cursor.getString(cursor.getColumnIndex(colName));
                        msg.setPath(colValue);
                    } else if (colName.equals("type")) {
                        colValue = cursor.getString(cursor.getColumnIndex(colName));
                        msg.setType(Integer.parseInt(colValue));
                    } else if (colName.equals("msg_type")) {
                        colValue = cursor.getString(cursor.getColumnIndex(colName));
                        msg.setMsgType(Integer.parseInt(colValue));
                    } else if (colName.equals("sender_id")) {
                        colValue = cursor.getString(cursor.getColumnIndex(colName));
                        msg.setSenderId(Long.parseLong(colValue));
                    } else if (colName.equals("receiver_id")) {
                        colValue = cursor.getString(cursor.getColumnIndex(colName));
                        msg.setReceiverId(Long.parseLong(colValue));
                    } else if (colName.equals("create_time")) {
                        colValue = cursor.getString(cursor.getColumnIndex(colName));
                        msg.setCreateTime(Long.parseLong(colValue));
                    } else if (colName.equals("flag")) {
                        colValue = cursor.getString(cursor.getColumnIndex(colName));
                        msg.setFlag(Integer.parseInt(colValue));
                    } else if (colName.equals("msg_id")) {
                        colValue = cursor.getString(cursor.getColumnIndex(colName));
                        msg.setMsgId(Long.parseLong(colValue));
                    } else if (colName.equals("uploaded")) {
                        colValue = cursor.getString(cursor.getColumnIndex(colName));
                        msg.setUploaded(Integer.parseInt(colValue));
                    }

                }
                list.add(msg);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Same row-to-Message mapping as queryAll, including the failure on NULL or non-numeric values
     * in numeric columns, plus imgUrl, the extra column of chat1; uuid is not mapped by either
     * method.
     */
    public ArrayList<Message> queryAllChat(String sql, String[] bindArgs) {
        ArrayList<Message> list = new ArrayList<Message>();
        Cursor cursor = sqLiteDatabase.rawQuery(sql, bindArgs);
        int clos_len = cursor.getColumnCount();
        String colValue;
        String colName;
        byte[] content;
        Log.i("TAG:", "querySQLite()方法中获得总列数clos_len：" + clos_len);
        try {
            while (cursor.moveToNext()) {

                Log.i("TAG:", "进入到while循环中");
                Message msg = new Message();


                for (int i = 0; i < clos_len; i++) {
                    colName = cursor.getColumnName(i);
                    if (colName.equals("id")) {
                        colValue = cursor.getString(cursor.getColumnIndex(colName));
                        msg.setId(Long.parseLong(colValue));
                    } else if (colName.equals("content_id")) {
                        colValue = cursor.getString(cursor.getColumnIndex(colName));
                        msg.setContentId(Long.parseLong(colValue));
                    } else if (colName.equals("content")) {
                        colValue = cursor.getString(cursor.getColumnIndex(colName));
                        msg.setContent(colValue);
                    } else if (colName.equals("data")) {
                        content = cursor.getBlob(cursor.getColumnIndex(colName));
                        msg.setData(content);
                    } else if (colName.equals("path")) {
                        colValue = cursor.getString(cursor.getColumnIndex(colName));
                        msg.setPath(colValue);
                    } else if (colName.equals("type")) {
                        colValue = cursor.getString(cursor.getColumnIndex(colName));
                        msg.setType(Integer.parseInt(colValue));
                    } else if (colName.equals("msg_type")) {
                        colValue = cursor.getString(cursor.getColumnIndex(colName));
                        msg.setMsgType(Integer.parseInt(colValue));
                    } else if (colName.equals("sender_id")) {
                        colValue = cursor.getString(cursor.getColumnIndex(colName));
                        msg.setSenderId(Long.parseLong(colValue));
                    } else if (colName.equals("receiver_id")) {
                        colValue = cursor.getString(cursor.getColumnIndex(colName));
                        msg.setReceiverId(Long.parseLong(colValue));
                    } else if (colName.equals("create_time")) {
                        colValue = cursor.getString(cursor.getColumnIndex(colName));
                        msg.setCreateTime(Long.parseLong(colValue));
                    } else if (colName.equals("flag")) {
                        colValue = cursor.getString(cursor.getColumnIndex(colName));
                        msg.setFlag(Integer.parseInt(colValue));
                    } else if (colName.equals("msg_id")) {
                        colValue = cursor.getString(cursor.getColumnIndex(colName));
                        msg.setMsgId(Long.parseLong(colValue));
                    } else if (colName.equals("uploaded")) {
                        colValue = cursor.getString(cursor.getColumnIndex(colName));
                        msg.setUploaded(Integer.parseInt(colValue));
                    } else if (colName.equals("imgUrl")) {
                        // imgUrl is copied as text and stays null when the column holds NULL.
                        colValue = cursor.getString(cursor.getColumnIndex(colName));
                        msg.setImgUrl(colValue);
                    }

                }
                list.add(msg);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Closes the shared handle; the manager has no way to reopen it, so later calls on this
     * instance cannot use the database.
     */
    public void close() {
        if (sqLiteDatabase != null) {
            sqLiteDatabase.close();
        }
    }


}
