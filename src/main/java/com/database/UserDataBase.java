/*
 * Stores saved login accounts in a local SQLite file, one row per account, with columns for
 * account, name, password, remember flag, login type, IP, port and uid. One process-wide
 * DatabaseHelper opens the file, but its onCreate and onUpgrade do nothing, so the caller must
 * make the table. The order is open(), then selectUserTable(name) to set the table name and build
 * its CREATE statement, then createTable() when tabIsExist reports the table missing. Insert,
 * update and delete all act on the table selected last.
 */
package com.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tech.struct.StructAccountInfo;

public class UserDataBase {
	/**
	 * Public column names for callers that read rows; KEY_USER_TYPE maps to the column user_login.
	 */
	public static String TABLE_ACCOUNT = "table_account";
	public static String KEY_USER_ACCOUNT = "user_account";
	public static String KEY_ID = "_id";
	public static String KEY_USER_USER_NAME = "user_name";
	public static String KEY_USER_PASSWORD = "user_password";
	public static String KEY_USER_REMEMBER = "user_remember";
	public static String KEY_USER_TYPE = "user_login";
	public static String KEY_USER_IP = "user_ip";
	public static String KEY_USER_PORT = "user_port";
	public static String KEY_USER_UID = "user_uid";

	private static String DB_NAME = "user.db";
	/**
	 * The table name and the CREATE statement are static, so selectUserTable on any instance
	 * changes the target table for every instance. Both stay empty until that method is called.
	 */
	private static String DB_TABLE = "";

	private static int DB_VERSION = 1;
	private SQLiteDatabase m_sqliteDatabase = null;

	private Context m_context = null;
	private DatabaseHelper m_databaseHelper = null;

	private static String DB_CREATE_DRIVE_TABLE = "";
	private static String NAME_TABLE_DELETE = "DROP TABLE ";

	/**
	 * Only one helper exists per process, and getInstance keeps the first Context it was given and
	 * ignores later ones.
	 */
	public static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		private static DatabaseHelper m_instance = null;

		static synchronized DatabaseHelper getInstance(Context context) {
			if (m_instance == null) {
				m_instance = new DatabaseHelper(context);
			}
			return m_instance;
		}

		public boolean deleteDatabase(Context context) {
			return context.deleteDatabase(DB_NAME);
		}

		/**
		 * Opening the file creates no tables, which is why createTable must be called explicitly.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public UserDataBase(Context context) {
		m_context = context;
		m_databaseHelper = DatabaseHelper.getInstance(m_context);
	}

	/**
	 * Needs open() first, because m_sqliteDatabase stays null until then; isOpen has the same
	 * precondition.
	 */
	public int getVersion() {
		return m_sqliteDatabase.getVersion();
	}

	// 打开数据库连接
	public void open() throws SQLException {
		m_sqliteDatabase = m_databaseHelper.getWritableDatabase();
	}

	public boolean isOpen() {
		return m_sqliteDatabase.isOpen();
	}

	public void createTable() {
		m_sqliteDatabase.execSQL(DB_CREATE_DRIVE_TABLE);
	}

	/**
	 * Closes through the shared helper, which closes the database it handed to every instance
	 * using that helper. Call open() again before any further query.
	 */
	public void close() {
		m_databaseHelper.close();
	}

	// 删除数据库
	public void deleteDatabase(Context context) {
		m_databaseHelper.deleteDatabase(context);
	}

	// 删除数据
	public boolean deleteData(long rowId) {
		// Deletes by _id in the selected table and returns true if a row was removed, or false
		// when no row had that id.
		return m_sqliteDatabase.delete(DB_TABLE, KEY_ID + "=" + rowId, null) > 0;
	}

	public void deleteTable(String name) {
		m_sqliteDatabase.execSQL(NAME_TABLE_DELETE + name);
	}

	/**
	 * Counts sqlite_master entries of type table with the trimmed name, so ' table_account ' is
	 * looked up as 'table_account' and gives true when the count is 1. A null name or any query
	 * exception gives false, and the cursor is closed in finally either way.
	 */
	public boolean tabIsExist(String TableName) {
		boolean result = false;
		if (TableName == null) {
			return false;
		}
		Cursor cursor = null;
		try {
			String sql = "select count(*) as c from sqlite_master where type ='table' and name = ? ";
			cursor = m_sqliteDatabase.rawQuery(sql, new String[] { TableName.trim() });
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}

		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	// 设置表名
	public void selectUserTable(String tableName) {
		DB_TABLE = tableName;
		// Builds the CREATE statement with _id as INTEGER PRIMARY KEY, so insert assigns row ids
		// automatically.
		DB_CREATE_DRIVE_TABLE = "CREATE TABLE " + DB_TABLE + " (" + KEY_ID
				+ " INTEGER PRIMARY KEY," + KEY_USER_ACCOUNT + " TEXT,"
				+ KEY_USER_USER_NAME + " TEXT," + KEY_USER_PASSWORD + " TEXT,"
				+ KEY_USER_REMEMBER + " INTERGER," + KEY_USER_TYPE
				+ " INTERGER," + KEY_USER_IP + " TEXT," + KEY_USER_PORT
				+ " INTERGER," + KEY_USER_UID + " TEXT)";
	}

	// 删除数据
	public boolean deleteAccountData(long rowId) {
		return m_sqliteDatabase.delete(DB_TABLE, KEY_ID + "=" + rowId, null) > 0;
	}

	// 插入数据
	public long insertAccountData(StructAccountInfo accountInfo) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_USER_ACCOUNT, accountInfo.getAccount());
		initialValues.put(KEY_USER_USER_NAME, accountInfo.getId());
		initialValues.put(KEY_USER_PASSWORD, accountInfo.getPsw());
		initialValues.put(KEY_USER_REMEMBER, accountInfo.getRemember());
		initialValues.put(KEY_USER_TYPE, accountInfo.getType());
		initialValues.put(KEY_USER_IP, accountInfo.getIp());
		initialValues.put(KEY_USER_PORT, accountInfo.getPort());
		initialValues.put(KEY_USER_UID, accountInfo.getUid());

		return m_sqliteDatabase.insert(DB_TABLE, KEY_ID, initialValues);
	}

	// 更新数据
	public boolean updateUserData(long rowId, StructAccountInfo accountInfo) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_USER_ACCOUNT, accountInfo.getAccount());
		initialValues.put(KEY_USER_USER_NAME, accountInfo.getId());
		initialValues.put(KEY_USER_PASSWORD, accountInfo.getPsw());
		initialValues.put(KEY_USER_REMEMBER, accountInfo.getRemember());
		initialValues.put(KEY_USER_TYPE, accountInfo.getType());
		initialValues.put(KEY_USER_IP, accountInfo.getIp());
		initialValues.put(KEY_USER_PORT, accountInfo.getPort());
		initialValues.put(KEY_USER_UID, accountInfo.getUid());
		return m_sqliteDatabase.update(DB_TABLE, initialValues, KEY_ID + "="
				+ rowId, null) > 0;
	}

}
