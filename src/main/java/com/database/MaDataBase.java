/*
 * Stores the app's saved devices, local-network device lists, login accounts, alarm settings, seen
 * alarm ids and record-file flags in one SQLite file, opened writable through a process-wide
 * SQLiteOpenHelper singleton. Most helpers work on a fixed table name and first check
 * sqlite_master, creating the table on demand. Others work on the static DB_TABLE, which a
 * select...Table call must set first together with the CREATE statement that createTable() later
 * runs. Because both of those fields are static, a table chosen through one instance is the one
 * every instance uses. Reads hand back either a Cursor the caller must close or a list of HashMaps
 * keyed by column name, and bulk inserts are grouped into one transaction by largeDataWriteBegin
 * and largeDataWriteEnd.
 */
package com.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tech.struct.StructAccountInfo;
import com.tech.struct.StructP2pDevInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Thin data-access layer; every read and write goes through the single writable handle opened in
 * the constructor.
 */
public class MaDataBase
{
	/*** 日志定义区*/
	private final String TAG = "SmartMonitor_"+this.getClass().getSimpleName();
	
	/*** 常用变量定义区*/
	private Context m_context		= null;
	/**
	 * Opened once per instance, but it comes from the shared helper, so all instances write to the
	 * same database file.
	 */
	private SQLiteDatabase m_sqliteDatabase	= null;
	private DatabaseHelper m_databaseHelper 	= null;
	
	/*** 数据表定义区*/
	private static String DB_NAME = "strSql.db";
	/**
	 * Target table for deleteData, fetchTimerData and the alarm-event methods, set by the
	 * select...Table methods; until one of them runs, those methods have no table chosen.
	 */
	private static String DB_TABLE = "";
	/**
	 * Passed to the helper at construction; onUpgrade is empty, so raising this number runs no
	 * schema migration.
	 */
	private static int DB_VERSION		=	1;
	/**
	 * CREATE statement built by the last select...Table call and executed only when createTable()
	 * is called.
	 */
	private static String DB_CREATE_DRIVE_TABLE	=	"";
	//设备表名
	public static String TABLE_DEVICE	= "table_device";
	//指定设备的定时器定义
	public static String KEY_DEVICE_ID			=	"dev_id";
	/**
	 * Device-table column names used in the schema built by selectDeviceTable and read back by
	 * fetchTimerData.
	 */
	public static String KEY_DEVICE_RESERVED 		=	"device_reserved";
	public static String KEY_DEVICE_TYPE 			=	"device_type";
	public static String KEY_DEVICE_ENABLE		=	"device_enable";
	public static String KEY_DEVICE_STATUS 		=	"device_status";
	public static String KEY_DEVICE_NAME			=	"device_name";
	public static String KEY_DEVICE_AREA_NUM		=	"device_area_num";
	public static String KEY_DEVICE_RESERVEDS 	=	"device_reserveds";
	public static String KEY_DEVICE_AREA_NAME		=	"device_area_name";

	/**
	 * Local address, port and on/off timer window columns; the schema creates them, but
	 * fetchTimerData reads only the timer-window and time-enable columns of this group.
	 */
	public static String KEY_DEVICE_LOCAL_IP		=	"device_local_ip";
	public static String KEY_DEVICE_LOCAL_PORT	=	"device_local_port";
	public static String KEY_DEVICE_NUM			=	"device_num";
	public static String KEY_DEVICE_TIME_HOUR_S	=	"device_time_hour_s";
	public static String KEY_DEVICE_TIME_MIN_S	=	"device_time_min_s";
	public static String KEY_DEVICE_TIME_HOUR_E	=	"device_time_hour_e";
	public static String KEY_DEVICE_TIME_MIN_E	=	"device_time_min_e";
	public static String KEY_DEVICE_TIME_ENABLE	=	"device_time_enable";
	
	//Area ID列定义
	public static String TABLE_AREA 				= "table_area";
	//指定设备的区域ID表定义
	public static String KEY_AREA_NUM			=	"area_num";
	/**
	 * Integer primary key in every table this class creates; methods taking a rowId match against
	 * this column.
	 */
	public static String KEY_ID				=	"_id";
	public static String KEY_AREA_RESERVEDS 	=	"area_reserveds";
	public static String KEY_AREA_TYPE 	=	"area_type";
	public static String KEY_AREA_NAME 	=	"area_name";
	
	

	//Account ID列定义
	public static String TABLE_ACCOUNT 				= "table_account";
	//账号
	public static String KEY_USER_ACCOUNT		=	"user_account";
	public static String KEY_USER_ID			=	"user_id";
	public static String KEY_USER_PASSWORD	=	"user_password";
	public static String KEY_USER_REMEMBER 	=	"user_remember";
	/**
	 * The stored column is named user_login and is filled from StructAccountInfo.getType().
	 */
	public static String KEY_USER_TYPE 		=	"user_login";
	public static String KEY_USER_IP			=	"user_ip";
	public static String KEY_USER_PORT		=	"user_port";
	public static String KEY_USER_UID			=	"user_uid";
	
	
	//在线设备表定义
	public static String TABLE_ONLINE 		= "table_online";
	//指定设备的在线设备定义
	public static String KEY_DEV_USER_NAME		=	"online_user_name";
	public static String KEY_DEV_USER_ID		=	"online_user_id";
	public static String KEY_DEV_PSW			=	"online_password";
	public static String KEY_DEV_IS_ONLINE	=	"online_is_online";
	public static String KEY_DEV_SELECT 		=	"online_dev_select";
	public static String KEY_DEV_AREA_NAME 	=	"online_area_name";
	public static String KEY_DEV_AREA_INDEX 	=	"online_area_index";
	public static String KEY_DEV_DEV_STATUS	=	"online_dev_status";
	public static String KEY_DEV_DEV_TYPE		=	"online_dev_type";
	
	//历史设备表定义
	public static String TABLE_SAVE_DEVICE 				= 	"table_save_device";
	//指定设备的保存设备定义
	public static String KEY_SAVE_DID			=	"save_did";
	/**
	 * Column set shared by the saved-device table and both local-network device tables, which all
	 * use the same schema.
	 */
	public static String KEY_SAVE_USER_ID		=	"save_user_id";
	public static String KEY_SAVE_PSW			=	"save_psw";
	public static String KEY_SAVE_RUN_FLAG	=	"save_run_flag";

	//局域网历史设备表定义
	public static String TABLE_FOUS_DEVICE 			= 	"table_fous_device";
	//局域网历史设备表定义
	public static String TABLE_MEIA_DEVICE 			= 	"table_meia_device";

	//表名定义
	public static String TABLE_ALARM_ID = "table_alarm_id";
	/**
	 * Single-column table that records alarm ids already handled, so isInsertAlarmId can reject
	 * repeats.
	 */
	public static String KEY_ALARM_ID = "alarm_id";

	//表名定义
	public static String TABLE_ALARM_EVENT_SETTING  = "table_alarm_event_setting";
	//告警事件设置定义
	public static String KEY_ALARM_EVENT_CID           =  "alarm_event_cid";
	/**
	 * Alarm settings are keyed by the cid column; start and end times are stored as TEXT exactly
	 * as given.
	 */
	public static String KEY_ALARM_EVENT_ENABLE        =  "alarm_event_enable";
	public static String KEY_ALARM_EVENT_COUNT_PER_DAY =  "alarm_event_count";
	public static String KEY_ALARM_EVENT_START_TIME    =  "alarm_event_start_time";
	public static String KEY_ALARM_EVENT_END_TIME      =  "alarm_event_end_time";

	//表名定义
	public static String TABLE_RECORD_FILE = "table_record_file";
	/**
	 * The stored column is named file_name; record-file rows are matched by this path in
	 * insertRecordFileData and deleteRecordFile.
	 */
	public static String KEY_FILE_PATH 	= "file_name";
	/**
	 * Lock flag kept as an integer next to each path.
	 */
	public static String KEY_LOCKED 		= "is_locked";

	
	/**
	 * 默认构造函数
	 */
	public MaDataBase(Context ctx){
		// The helper's onCreate creates nothing, so opening the file creates no tables; each table
		// appears only when a method here creates it.
		m_context = ctx;
		//本地数据库文件操作
		m_databaseHelper = DatabaseHelper.getInstance(m_context);
		//以可写的方式打开本地数据库文件
		m_sqliteDatabase = m_databaseHelper.getWritableDatabase();
	}
	
	/**
	 * 获取数据库版本
	 * @return 数据库版本号
	 */
	public int getVersion(){
		// Reads the version stored in the file, which the helper sets to DB_VERSION when it opens
		// the database.
		return m_sqliteDatabase.getVersion();
	}
	
	/**
	 * 创建数据表
	 */
	public void createTable(){
		// Any exception is swallowed; because the statement has no IF NOT EXISTS, calling this
		// when the selected table already exists quietly does nothing.
		try{
			m_sqliteDatabase.execSQL(DB_CREATE_DRIVE_TABLE);
		}
		catch (Exception e){

		}
	}
	
	/**
	 * 使用外部字段创建数据表
	 */
	public void createTable(String sql){
		// Unlike createTable(), errors propagate, so callers check isTableExist first, as
		// isInsertAlarmId does.
		m_sqliteDatabase.execSQL(sql);
	}

	/**
	 * 删除指定数据库名称的数据库文件
	 */
	public boolean deleteDatabase(Context context){
		// Removes the DB_NAME file through the given context and returns whether the file was
		// deleted.
		return m_databaseHelper.deleteDatabase(context);
	}
	
	
	/**
	 * 数据的删除操作
	 * @param rowId 数据ID
	 * @return 操作成功返回true;反之false
	 */
	public boolean deleteData(long rowId){
		// Deletes from the currently selected DB_TABLE by _id; for example rowId 5 returns true
		// only if a row with _id 5 was there.
		return m_sqliteDatabase.delete(DB_TABLE, KEY_ID + "=" + rowId, null) > 0;
	}
	
	
	/**
	 * 删除指定数据表
	 * @param tableName 数据表名称
	 */
	public void deleteTable(String tableName){
		// Plain DROP TABLE throws if the table is missing, so deleteDeviceTable checks existence
		// before calling this.
		m_sqliteDatabase.execSQL("DROP TABLE " + tableName);
	}
	
	
	/**
	 * 确定指定数据表<tableName>是否存在
	 * @param tableName 
	 * @return 操作成功true;反之false
	 */
	public boolean isTableExist(String tableName){
		// A null name is reported as missing without running a query.
		if(tableName == null){
            return false;
        }
		try	{
			// Counts sqlite_master entries of type table whose name equals the trimmed argument.
			String cmdCreateTable = "select count(*) as c from sqlite_master where type ='table' and name ='" + tableName.trim() + "' ";
			Cursor cursor =  m_sqliteDatabase.rawQuery(cmdCreateTable,null);
			try {
			 // count(*) yields exactly one row, so reading the first row is enough; a count of 1
			 // or more means the table exists.
			 if(cursor.moveToNext())
	            {
	                int count = cursor.getInt(0);
	                if(count>0) //表存在
		            {
		                return	true;
		            }
	            }
			} finally {
				cursor.close();
			}
		}
		catch (Exception e){

		}
		// Reached when the count is 0 or when the query threw, so a failed lookup also reads as
		// missing.
		return false;
	}
	
	/**
	 * 确定当前数据表是否存在
	 * @return 操作成功true;反之false
	 */
	public boolean isTableExist(){
		// Same lookup as isTableExist(String), but for the table currently held in DB_TABLE.
		if(DB_TABLE == null){
            return false;
        }
		try	
		{
			String cmdCreateTable = "select count(*) as c from sqlite_master where type ='table' and name ='" + DB_TABLE.trim() + "' ";
			Cursor cursor =  m_sqliteDatabase.rawQuery(cmdCreateTable,null);
			try {
			 if(cursor.moveToNext())
	            {
	                int count = cursor.getInt(0);
	                if(count>0) //表存在
		            {
		                return	true;
		            }
	            }
			} finally {
				cursor.close();
			}
		}
		catch (Exception e){

		}
		return false;
	}
	

	
	/**
	 * 获取正在使用的数据表格数量
	 * @return
	 */
	
	public int getTableCount(){
		// Counts every table in the file, not only the ones this class creates, and returns 0 if
		// the query fails.
		int count = 0;
		try	{
			String cmdCreateTable = "select count(*) as c from sqlite_master where type ='table';";
			Cursor cursor =  m_sqliteDatabase.rawQuery(cmdCreateTable,null);
			try {
			 if(cursor.moveToNext())
	         {
	                count = cursor.getInt(0);
	         }
			} finally {
				cursor.close();
			}
		}
		catch (Exception e){

		}
		return count;
	}

	
	
	/**
	 * 选择数据表
	 * @param deviceName
	 */
	public void selectDeviceTable(String deviceName){
		// Only records the table name and builds its CREATE text; nothing is created until
		// createTable() runs.
		DB_TABLE = deviceName;
		// Column names here must match the ones fetchTimerData asks for, or that query fails on
		// the selected table.
		DB_CREATE_DRIVE_TABLE = "CREATE TABLE " 
				+ DB_TABLE 
				+ " (" 
				+ KEY_ID + " INTEGER PRIMARY KEY," 
				+ KEY_DEVICE_ID 		+ " TEXT," 
				+ KEY_DEVICE_ENABLE 	+ " INTERGER,"
				+ KEY_DEVICE_TYPE 		+ " INTERGER,"
				+ KEY_DEVICE_RESERVED 	+ " INTERGER,"
				+ KEY_DEVICE_STATUS 	+ " INTERGER," 
				+ KEY_DEVICE_NAME 		+ " TEXT," 
				+ KEY_DEVICE_AREA_NUM 	+ " INTERGER," 
				+ KEY_DEVICE_RESERVEDS 	+ " TEXT," 
				+ KEY_DEVICE_AREA_NAME 	+ " TEXT," 				
				+ KEY_DEVICE_LOCAL_IP 	+ " TEXT," 
				+ KEY_DEVICE_LOCAL_PORT + " INTERGER," 
				+ KEY_DEVICE_NUM 		+ " INTERGER,"				
				+ KEY_DEVICE_TIME_HOUR_S + " INTERGER," 
				+ KEY_DEVICE_TIME_MIN_S + " INTERGER," 
				+ KEY_DEVICE_TIME_HOUR_E + " INTERGER," 
				+ KEY_DEVICE_TIME_MIN_E + " INTERGER,"
				+ KEY_DEVICE_TIME_ENABLE + " INTERGER"
				+ ")"; 

	}
	
	
	/**
	 * 选择账号表
	 * @param accountName
	 */
	public void selectAccountTable(String accountName){
		// Builds the same account schema that checkAccountTable creates, but under a caller-chosen
		// table name.
		DB_TABLE = accountName;
		DB_CREATE_DRIVE_TABLE = "CREATE TABLE " 
				+ DB_TABLE 
				+ " (" 
				+ KEY_ID + " INTEGER PRIMARY KEY," 
				+ KEY_USER_ACCOUNT 	+ " TEXT," 
				+ KEY_USER_ID 	+ " TEXT," 
				+ KEY_USER_PASSWORD 	+ " TEXT,"
				+ KEY_USER_REMEMBER 	+ " INTERGER,"
				+ KEY_USER_TYPE 		+ " INTERGER,"				
				+ KEY_USER_IP 	+ " TEXT," 
				+ KEY_USER_PORT 	+ " INTERGER," 
				+ KEY_USER_UID 		+ " TEXT"
				+ ")"; 
	}
	
	
	/**
	 * 创建设备表
	 */
	public void createDevicTable(){
		// Creates the saved-device table unconditionally, so it throws if the table already
		// exists.
		String cmd = "CREATE TABLE " 
				+ TABLE_SAVE_DEVICE 
				+ " (" 
				+ KEY_ID + " INTEGER PRIMARY KEY," 
				+ KEY_SAVE_DID 	+ " TEXT," 
				+ KEY_SAVE_USER_ID 			+ " TEXT," 
				+ KEY_SAVE_PSW 		+ " TEXT,"
				+ KEY_SAVE_RUN_FLAG 		+ " INTERGER"
				+ ")"; 
		
		createDeviceTable(cmd);
	}

	
	/**
	 * 使用指定参数创建设备表
	 */
	private void createDeviceTable(String sql){
		// Shared by every on-demand table creation; SQL errors propagate to the caller.
		m_sqliteDatabase.execSQL(sql);
	}
	
	
	/**
	 * 删除设备表
	 */
	public void deleteDeviceTable(){
		// The existence check keeps the unconditional DROP from throwing when the table is absent.
		if(isTableExist(TABLE_SAVE_DEVICE)){
			deleteTable(TABLE_SAVE_DEVICE);
		}
	}
	
	/**
	 * 插入（多条）数据
	 * @param structDevInfoList
	 */
	public void insertDeviceListData(List<HashMap<String, Object>> structDevInfoList){
		// Creates the saved-device table on first use so the inserts below have a target.
		if(!isTableExist(TABLE_SAVE_DEVICE)){
			String cmd = "CREATE TABLE " 
					+ TABLE_SAVE_DEVICE 
					+ " (" 
					+ KEY_ID + " INTEGER PRIMARY KEY," 
					+ KEY_SAVE_DID 	+ " TEXT," 
					+ KEY_SAVE_USER_ID 			+ " TEXT," 
					+ KEY_SAVE_PSW 		+ " TEXT,"
					+ KEY_SAVE_RUN_FLAG 		+ " INTERGER"
					+ ")"; 
			
			createDeviceTable(cmd);
		}
		// All rows are inserted inside one transaction and committed together by
		// largeDataWriteEnd.
		largeDataWriteBegin();
		for(int i=0; i<structDevInfoList.size(); i++){
			HashMap<String, Object> structDevInfo = structDevInfoList.get(i);

			ContentValues cv = new ContentValues();
			// Input maps use the keys Did, UserId and UserPsw, and their values are cast to
			// String; a missing key leaves that column NULL.
			if(structDevInfo.containsKey("Did")){
				cv.put(KEY_SAVE_DID, (String)structDevInfo.get("Did"));
			}
			if(structDevInfo.containsKey("UserId")){
				cv.put(KEY_SAVE_USER_ID, (String)structDevInfo.get("UserId"));
			}
			if(structDevInfo.containsKey("UserPsw")){
				cv.put(KEY_SAVE_PSW, (String)structDevInfo.get("UserPsw"));
			}
			// Bulk-inserted rows always start with run flag 0, whatever the input map holds.
			cv.put(KEY_SAVE_RUN_FLAG, 0);
			
			// There is no uniqueness check on did, so inserting the same device twice yields two
			// rows.
			m_sqliteDatabase.insert(TABLE_SAVE_DEVICE, KEY_ID, cv);

		}

		largeDataWriteEnd();

	}
	
	/**
	 * 插入一条数据
	 * @param structDevInfo
	 */
	public void insertDeviceOneData(StructP2pDevInfo structDevInfo){
		// Single-row variant: no transaction, and the run flag comes from the struct instead of
		// being forced to 0.
		if(!isTableExist(TABLE_SAVE_DEVICE)){
			String cmd = "CREATE TABLE " 
					+ TABLE_SAVE_DEVICE 
					+ " (" 
					+ KEY_ID + " INTEGER PRIMARY KEY," 
					+ KEY_SAVE_DID 	+ " TEXT," 
					+ KEY_SAVE_USER_ID 			+ " TEXT," 
					+ KEY_SAVE_PSW 		+ " TEXT,"
					+ KEY_SAVE_RUN_FLAG 		+ " INTERGER"
					+ ")"; 
			
			createDeviceTable(cmd);
		}

		ContentValues cv = new ContentValues();
		cv.put(KEY_SAVE_DID, structDevInfo.getDid());
		cv.put(KEY_SAVE_USER_ID, structDevInfo.getUserId());
		cv.put(KEY_SAVE_PSW, structDevInfo.getPsw());
		cv.put(KEY_SAVE_RUN_FLAG, structDevInfo.getRunFlag());
		
		m_sqliteDatabase.insert(TABLE_SAVE_DEVICE, KEY_ID, cv);
	}

	/**
	 * 插入一条局域网设备数据
	 * @param structDevInfo
	 */
	public void insertLocalDeviceOneData(StructP2pDevInfo structDevInfo, boolean isFromMeia){
		// The flag picks one of the two local-network tables, which share one schema; the table is
		// created on first use.
		String devTable = (isFromMeia) ? TABLE_MEIA_DEVICE : TABLE_FOUS_DEVICE;
		if(!isTableExist(devTable)){
			String cmd = "CREATE TABLE " 
					+ devTable 
					+ " (" 
					+ KEY_ID + " INTEGER PRIMARY KEY," 
					+ KEY_SAVE_DID 	+ " TEXT," 
					+ KEY_SAVE_USER_ID 			+ " TEXT," 
					+ KEY_SAVE_PSW 		+ " TEXT,"
					+ KEY_SAVE_RUN_FLAG 		+ " INTERGER"
					+ ")"; 
			
			createDeviceTable(cmd);
		}

		ContentValues cv = new ContentValues();
		cv.put(KEY_SAVE_DID, structDevInfo.getDid());
		cv.put(KEY_SAVE_USER_ID, structDevInfo.getUserId());
		cv.put(KEY_SAVE_PSW, structDevInfo.getPsw());
		cv.put(KEY_SAVE_RUN_FLAG, structDevInfo.getRunFlag());
		
		// No duplicate check here; isExistLocalDevice lets callers test for the did first.
		m_sqliteDatabase.insert(devTable, KEY_ID, cv);
	}

	
	/**
	 * 删除指定did的 某个设备数据
	 * @param did
	 */
	public void deleteDeviceOneData(String did){
		// Removes every row with this did; a null did becomes the text "null" through
		// String.valueOf and matches only rows storing that text.
		if(isTableExist(TABLE_SAVE_DEVICE)){
			m_sqliteDatabase.delete(TABLE_SAVE_DEVICE, KEY_SAVE_DID + "=?", new String[] {String.valueOf(did)});
		}
	}

	/**
	 * 删除指定did的局域网联机 某个设备数据
	 * @param did
	 */
	public void deleteLocalDeviceOneData(String did, boolean isFromMeia){
		String devTable = (isFromMeia) ? TABLE_MEIA_DEVICE : TABLE_FOUS_DEVICE;
		if(isTableExist(devTable)){
			// Same as deleteDeviceOneData, but in the local-network table chosen by the flag.
			m_sqliteDatabase.delete(devTable, KEY_SAVE_DID + "=?", new String[] {String.valueOf(did)});
		}
	}
	
	/**
	 * 更新指定did的 某个设备数据
	 * @param did
	 */
	public boolean updateDeviceOneData(String did, String psw){
		// Changes only the password column; the table is not created first, so a missing table
		// makes update throw.
		ContentValues cv = new ContentValues();
		cv.put(KEY_SAVE_PSW, psw);

		// Returns true when at least one row carried this did.
		return m_sqliteDatabase.update(TABLE_SAVE_DEVICE, cv, KEY_SAVE_DID + "=?", new String[] {String.valueOf(did)}) > 0;

	}

	/**
	 * 更新指定did的 某个局域网设备数据
	 * @param did
	 */
	public boolean updateLocalDeviceOneData(String did, String psw, boolean isFromMeia){
		// Same password-only update against the local-network table picked by the flag; again the
		// table is not created first.
		String devTable = (isFromMeia) ? TABLE_MEIA_DEVICE : TABLE_FOUS_DEVICE;
		ContentValues cv = new ContentValues();
		cv.put(KEY_SAVE_PSW, psw);

		return m_sqliteDatabase.update(devTable, cv, KEY_SAVE_DID + "=?", new String[] {String.valueOf(did)}) > 0;

	}

	/**
	 * 获取所有数据
	 */
	public List<HashMap<String, Object>> fetchAllDeviceData(){
		// No existence check here, so querying before the saved-device table exists throws.
		List<HashMap<String, Object>> structAllDevLists = new ArrayList<HashMap<String, Object>>();
		
		String []colume 	= {KEY_ID, KEY_SAVE_DID, KEY_SAVE_USER_ID, KEY_SAVE_PSW, KEY_SAVE_RUN_FLAG};
		Cursor cursor = m_sqliteDatabase.query(TABLE_SAVE_DEVICE, colume, null, null, null, null, null);

		// Map keys are the column names (save_did, save_user_id, save_psw, save_run_flag), not the
		// Did, UserId and UserPsw keys that insertDeviceListData reads, and _id is fetched but not
		// put in the map.
		if(cursor.getCount() > 0){
			while(cursor.moveToNext()){
				//读项目列表
				HashMap<String, Object> struct = new HashMap<String, Object>(); 

				struct.put(KEY_SAVE_DID, cursor.getString(cursor.getColumnIndex(KEY_SAVE_DID)));
				struct.put(KEY_SAVE_USER_ID, cursor.getString(cursor.getColumnIndex(KEY_SAVE_USER_ID)));
				struct.put(KEY_SAVE_PSW, cursor.getString(cursor.getColumnIndex(KEY_SAVE_PSW)));
				struct.put(KEY_SAVE_RUN_FLAG, cursor.getInt(cursor.getColumnIndex(KEY_SAVE_RUN_FLAG)));

				structAllDevLists.add(struct);
				
			}
		}
		// The cursor is closed here; an empty table yields an empty list, never null.
		cursor.close();
		return structAllDevLists;
	}
	
	/**
	 * 获取所有局域网数据
	 */
	public List<HashMap<String, Object>> fetchAllLocalDeviceData(boolean isFromMeia){
		// Creates the chosen local-network table when missing, so this returns an empty list
		// instead of failing on first use.
		List<HashMap<String, Object>> structAllDevLists = new ArrayList<HashMap<String, Object>>();
		String devTable = (isFromMeia) ? TABLE_MEIA_DEVICE : TABLE_FOUS_DEVICE;
		if(!isTableExist(devTable)){
			String cmd = "CREATE TABLE " 
					+ devTable 
					+ " (" 
					+ KEY_ID + " INTEGER PRIMARY KEY," 
					+ KEY_SAVE_DID 	+ " TEXT," 
					+ KEY_SAVE_USER_ID 			+ " TEXT," 
					+ KEY_SAVE_PSW 		+ " TEXT,"
					+ KEY_SAVE_RUN_FLAG 		+ " INTERGER"
					+ ")"; 
			
			createDeviceTable(cmd);
		}
		
		String []colume 	= {KEY_ID, KEY_SAVE_DID, KEY_SAVE_USER_ID, KEY_SAVE_PSW, KEY_SAVE_RUN_FLAG};
		Cursor cursor = m_sqliteDatabase.query(devTable, colume, null, null, null, null, null);

		if(cursor.getCount() > 0){
			while(cursor.moveToNext()){
				//读项目列表
				HashMap<String, Object> struct = new HashMap<String, Object>(); 

				struct.put(KEY_SAVE_DID, cursor.getString(cursor.getColumnIndex(KEY_SAVE_DID)));
				struct.put(KEY_SAVE_USER_ID, cursor.getString(cursor.getColumnIndex(KEY_SAVE_USER_ID)));
				struct.put(KEY_SAVE_PSW, cursor.getString(cursor.getColumnIndex(KEY_SAVE_PSW)));
				struct.put(KEY_SAVE_RUN_FLAG, cursor.getInt(cursor.getColumnIndex(KEY_SAVE_RUN_FLAG)));

				structAllDevLists.add(struct);
				
			}
		}
		cursor.close();
		return structAllDevLists;
	}

	/**
	 * Creates the table when missing, then returns true as soon as one row with this did is found.
	 */
	public boolean isExistLocalDevice(String did, boolean isFromMeia){
		String devTable = (isFromMeia) ? TABLE_MEIA_DEVICE : TABLE_FOUS_DEVICE;
		if(!isTableExist(devTable)){
			String cmd = "CREATE TABLE " 
					+ devTable 
					+ " (" 
					+ KEY_ID + " INTEGER PRIMARY KEY," 
					+ KEY_SAVE_DID 	+ " TEXT," 
					+ KEY_SAVE_USER_ID 			+ " TEXT," 
					+ KEY_SAVE_PSW 		+ " TEXT,"
					+ KEY_SAVE_RUN_FLAG 		+ " INTERGER"
					+ ")"; 
			
			createDeviceTable(cmd);
		}

		String [] selectionArgs = { did };
		String whereString = KEY_SAVE_DID + "=?";
		String []colume 	= {KEY_SAVE_DID};

		Cursor cursor = m_sqliteDatabase.query(devTable, colume, whereString, selectionArgs, null, null,
				null, null);
		if (cursor.moveToNext()){
			cursor.close();
			return true;
		}
		cursor.close();
		return false;

	}
	
	
	/**
	 * Called before most account operations so that they find the account table in place.
	 */
	public void	checkAccountTable(){
		if(!isTableExist(TABLE_ACCOUNT)){
			String cmd = "CREATE TABLE " 
					+ TABLE_ACCOUNT 
					+ " (" 
					+ KEY_ID + " INTEGER PRIMARY KEY," 
					+ KEY_USER_ACCOUNT 	+ " TEXT," 
					+ KEY_USER_ID 	+ " TEXT," 
					+ KEY_USER_PASSWORD 	+ " TEXT,"
					+ KEY_USER_REMEMBER 	+ " INTERGER,"
					+ KEY_USER_TYPE 		+ " INTERGER,"				
					+ KEY_USER_IP 	+ " TEXT," 
					+ KEY_USER_PORT 	+ " INTERGER," 
					+ KEY_USER_UID 		+ " TEXT"
					+ ")"; 
			createDeviceTable(cmd);
		}
	}
	
	/**
	 * 通过ID获取数据
	 * @return 给定ID的数据
	 */
	public Cursor fetchAccountData(long rowId) throws SQLException{
		// Fetches one account row by _id as a distinct query and positions it on the first row;
		// the caller must check whether a row exists and close the cursor.
		Cursor mCursor =
            m_sqliteDatabase.query(true, TABLE_ACCOUNT, new String[] {KEY_ID, KEY_USER_ACCOUNT, KEY_USER_ID,
            		KEY_USER_PASSWORD, KEY_USER_REMEMBER, KEY_USER_TYPE, KEY_USER_IP, KEY_USER_PORT, KEY_USER_UID},
                    KEY_ID + "= " + rowId, null,
                    null, null, null, null);
        if (mCursor != null){
            mCursor.moveToFirst();
        }
        return mCursor;
	}
	
	//获取所有数据
	public Cursor fetchAllAccountData(){
		// Returned cursor sits before the first row and must be closed by the caller.
		checkAccountTable();
        return m_sqliteDatabase.query(TABLE_ACCOUNT, new String[] {KEY_ID, KEY_USER_ACCOUNT, KEY_USER_ID,
        		KEY_USER_PASSWORD, KEY_USER_REMEMBER, KEY_USER_TYPE, KEY_USER_IP, KEY_USER_PORT, KEY_USER_UID},
                null, null, null, null, null);
	}
	
	/**
	 * 指定账号删除数据
	 * @param name 账号
	 * @return 操作成功返回true;反之false
	 */
	public boolean deleteAccountData(String name){
		// Deletes every account row whose account column equals name; returns false if none
		// matched.
		checkAccountTable();
		return m_sqliteDatabase.delete(TABLE_ACCOUNT, KEY_USER_ACCOUNT + "=?", new String[] {String.valueOf(name)}) > 0;
	}
	public boolean deleteAccountData(long rowId){
		// Row-id delete without checkAccountTable, so it throws if the account table was never
		// created.
		return m_sqliteDatabase.delete(TABLE_ACCOUNT, KEY_ID + "=" + rowId, null) > 0;
	}


	//插入数据：错误返回-1
	public long insertAccountData(StructAccountInfo structAccountInfo){
		// Returns the new row id, or -1 when SQLiteDatabase.insert fails; duplicate accounts are
		// not checked here.
		checkAccountTable();

		ContentValues cv = new ContentValues();
		cv.put(KEY_USER_ACCOUNT, structAccountInfo.getAccount());
		cv.put(KEY_USER_ID, structAccountInfo.getId());
		cv.put(KEY_USER_PASSWORD, structAccountInfo.getPsw());
		cv.put(KEY_USER_REMEMBER, structAccountInfo.getRemember());
		cv.put(KEY_USER_TYPE, structAccountInfo.getType());
		cv.put(KEY_USER_IP, structAccountInfo.getIp());
		cv.put(KEY_USER_PORT, structAccountInfo.getPort());
		cv.put(KEY_USER_UID, structAccountInfo.getUid());
		

		return m_sqliteDatabase.insert(TABLE_ACCOUNT, KEY_ID, cv);
	}
	
	/**
	 * 条件为数据表中每条数据的账号 查询数据更新
	 * @param structAccountInfo 数据参数
	 * @return 操作成功返回true;反之false
	 */
	public boolean updateAccountData(StructAccountInfo structAccountInfo){
		// Matches rows by the account value inside the struct, so the account column is rewritten
		// with its own value and the update cannot rename an account.
		checkAccountTable();
		ContentValues cv = new ContentValues();
		cv.put(KEY_USER_ACCOUNT, structAccountInfo.getAccount());
		cv.put(KEY_USER_ID, structAccountInfo.getId());
		cv.put(KEY_USER_PASSWORD, structAccountInfo.getPsw());
		cv.put(KEY_USER_REMEMBER, structAccountInfo.getRemember());
		cv.put(KEY_USER_TYPE, structAccountInfo.getType());
		cv.put(KEY_USER_IP, structAccountInfo.getIp());
		cv.put(KEY_USER_PORT, structAccountInfo.getPort());
		cv.put(KEY_USER_UID, structAccountInfo.getUid());
		return m_sqliteDatabase.update(TABLE_ACCOUNT, cv, KEY_USER_ACCOUNT + "=?", new String[] {String.valueOf(structAccountInfo.getAccount())}) > 0;
	}
	
	/**
	 * 条件为数据表中每条数据的ID号 更新数据
	 * @param rowId 数据ID
	 * @param structAccountInfo 数据参数
	 * @return 操作成功返回true;反之false
	 */
	public boolean updateAccountData(long rowId, StructAccountInfo structAccountInfo){
		// Matching by _id lets this overload change the account name itself; it does not create
		// the table first.
		ContentValues cv = new ContentValues();
		cv.put(KEY_USER_ACCOUNT, structAccountInfo.getAccount());
		cv.put(KEY_USER_ID, structAccountInfo.getId());
		cv.put(KEY_USER_PASSWORD, structAccountInfo.getPsw());
		cv.put(KEY_USER_REMEMBER, structAccountInfo.getRemember());
		cv.put(KEY_USER_TYPE, structAccountInfo.getType());
		cv.put(KEY_USER_IP, structAccountInfo.getIp());
		cv.put(KEY_USER_PORT, structAccountInfo.getPort());
		cv.put(KEY_USER_UID, structAccountInfo.getUid());
		return m_sqliteDatabase.update(TABLE_ACCOUNT, cv, KEY_ID + "=" + rowId, null) > 0;
	}
	
	//插入数据，不存在返回结果为行号，存在更新后结果为受影响的行数。
	public long insertOrUpdateAccountData(StructAccountInfo structAccountInfo){
		checkAccountTable();

		ContentValues cv = new ContentValues();
		cv.put(KEY_USER_ACCOUNT, structAccountInfo.getAccount());
		cv.put(KEY_USER_ID, structAccountInfo.getId());
		cv.put(KEY_USER_PASSWORD, structAccountInfo.getPsw());
		cv.put(KEY_USER_REMEMBER, structAccountInfo.getRemember());
		cv.put(KEY_USER_TYPE, structAccountInfo.getType());
		cv.put(KEY_USER_IP, structAccountInfo.getIp());
		cv.put(KEY_USER_PORT, structAccountInfo.getPort());
		cv.put(KEY_USER_UID, structAccountInfo.getUid());

		// Tries update first, then inserts only when no row matched; the result is the updated-row
		// count (1 for one match) or the new row id, 0 if update threw, and -1 if the insert
		// failed.
		long rt = 0;
		try{
			rt = m_sqliteDatabase.update(TABLE_ACCOUNT, cv, KEY_USER_ACCOUNT + "=?", new String[] {String.valueOf(structAccountInfo.getAccount())});
			if(rt <= 0){
				rt = m_sqliteDatabase.insert(TABLE_ACCOUNT, KEY_ID, cv);
			}
		}catch(Exception e){}

		return rt;
	}


	/**
	 * 通过ID获取数据
	 * @param rowId 数据ID
	 * @return 给定ID的数据
	 */
	public Cursor fetchTimerData(long rowId) throws SQLException{
		// Reads from DB_TABLE, so selectDeviceTable must have chosen the device table first; the
		// cursor is left on the first row and must be closed by the caller.
		Cursor mCursor =
            m_sqliteDatabase.query(true, DB_TABLE, new String[] {KEY_ID, KEY_DEVICE_ID, KEY_DEVICE_ENABLE,
            		KEY_DEVICE_TYPE,KEY_DEVICE_RESERVED,KEY_DEVICE_NAME, KEY_DEVICE_STATUS,
            		KEY_DEVICE_AREA_NUM,KEY_DEVICE_RESERVEDS, KEY_DEVICE_AREA_NAME, KEY_DEVICE_TIME_HOUR_S, KEY_DEVICE_TIME_MIN_S,
            		KEY_DEVICE_TIME_HOUR_E, KEY_DEVICE_TIME_MIN_E, KEY_DEVICE_TIME_ENABLE},
                    KEY_ID + "= " + rowId, null,
                    null, null, null, null);
        if (mCursor != null){
            mCursor.moveToFirst();
        }
        return mCursor;
	}
	
	/**
	 * 创建告警事件设置表
	 */
	public void selectAlarmEventSettingTable(String tableName){
		// Despite its name this only sets DB_TABLE and the CREATE text; createTable() must run
		// before rows can be stored.
		DB_TABLE = tableName;
		DB_CREATE_DRIVE_TABLE = "CREATE TABLE " 
				+ DB_TABLE 
				+ " (" 
				+ KEY_ID                         + " INTEGER PRIMARY KEY," 
				+ KEY_ALARM_EVENT_CID            + " TEXT," 
				+ KEY_ALARM_EVENT_ENABLE         + " INTERGER,"
				+ KEY_ALARM_EVENT_COUNT_PER_DAY  + " INTERGER,"
				+ KEY_ALARM_EVENT_START_TIME     + " TEXT,"
				+ KEY_ALARM_EVENT_END_TIME       + " TEXT"
				+ ")"; 
	}
	
	/**
	 * 插入数据（报警开启时间、报警结束时间）
	 * @return 新数据的行号
	 */
	public long insertAlarmEventSettingData(String bellCid, int onOff, int count, String startTime, String stopTime){
		// Writes to the selected DB_TABLE without checking for an existing cid, so repeated calls
		// add duplicate settings.
		ContentValues val = new ContentValues();
		val.put(KEY_ALARM_EVENT_CID, bellCid);
		val.put(KEY_ALARM_EVENT_ENABLE, onOff);
		val.put(KEY_ALARM_EVENT_COUNT_PER_DAY, count);
		val.put(KEY_ALARM_EVENT_START_TIME, startTime);
		val.put(KEY_ALARM_EVENT_END_TIME, stopTime);

		return m_sqliteDatabase.insert(DB_TABLE, KEY_ID, val);
	}
	
	/**
	 * 获取所有数据
	 * @return 包含所有数据的Cursor
	 */
	public Cursor fetchAllAlarmEventSettingData(){
		// Returns null when the query throws, for example when the selected table does not exist,
		// so callers must null-check before use.
		Cursor mCursor = null;
		try{
			mCursor = m_sqliteDatabase.query(DB_TABLE, new String[] {KEY_ID, KEY_ALARM_EVENT_CID,
					KEY_ALARM_EVENT_ENABLE, KEY_ALARM_EVENT_COUNT_PER_DAY, KEY_ALARM_EVENT_START_TIME, KEY_ALARM_EVENT_END_TIME},
					null, null, null, null, null);
		}
		catch (Exception e){

		}
        return mCursor;
	}

	/**
	 * 通过cid获取数据
	 * @return 包含指定cid数据的Cursor
	 */
	public Cursor fetchAlarmEventSettingByCid(String cid){
		// A null or empty cid returns null without a query; a valid cid with no match returns an
		// empty cursor instead.
		if(cid == null || cid.equals("")){
			return  null;
		}

		Cursor mCursor = null;
		try{
			// The cid column itself is not among the returned columns, since the caller already
			// knows it.
			mCursor = m_sqliteDatabase.query(false, DB_TABLE, new String[] {KEY_ID, KEY_ALARM_EVENT_ENABLE,
							KEY_ALARM_EVENT_COUNT_PER_DAY, KEY_ALARM_EVENT_START_TIME, KEY_ALARM_EVENT_END_TIME},
					KEY_ALARM_EVENT_CID +"=?", new String[] {cid}, null, null, null, null);
		}
		catch (Exception e){

		}
		return mCursor;
	}
	
	/**
	 * 数据更新
	 * @return 操作成功返回true, 否则返回false
	 */
	public boolean updateAlarmEventSettingData(int onOff, int count, String startTime, String stopTime, String camCid){
		// Updates the enable flag, daily count and time window for every row with this cid;
		// returns false when none matched.
		ContentValues val = new ContentValues();
		val.put(KEY_ALARM_EVENT_ENABLE, onOff);
		val.put(KEY_ALARM_EVENT_COUNT_PER_DAY, count);
		val.put(KEY_ALARM_EVENT_START_TIME, startTime);
		val.put(KEY_ALARM_EVENT_END_TIME, stopTime);

		return m_sqliteDatabase.update(DB_TABLE, val, KEY_ALARM_EVENT_CID + "=?", new String[] {String.valueOf(camCid)}) > 0;
	}

	/**
	 * 创建录像文件表
	 */
	public void selectRecordFileTable(String tableName){
		// Sets DB_TABLE, but the record-file methods below always use TABLE_RECORD_FILE, so they
		// agree only when this is called with that name.
		DB_TABLE = tableName;
		DB_CREATE_DRIVE_TABLE = "CREATE TABLE "
				+ DB_TABLE
				+ " ("
				+ KEY_ID         + " INTEGER PRIMARY KEY,"
				+ KEY_FILE_PATH  + " TEXT,"
				+ KEY_LOCKED     + " INTERGER"
				+ ")";
	}

	/**
	 * 插入数据，已存在则更新
	 * @return 新数据的行号或受影响的行数
	 */
	public long insertRecordFileData(String path, int locked){
		// Upsert by path: for example a path stored once returns 1 after the update, and a new
		// path returns its inserted row id; 0 stays if the update threw.
		ContentValues val = new ContentValues();
		val.put(KEY_FILE_PATH, path);
		val.put(KEY_LOCKED, locked);

		long rt = 0;
		try{
			rt = m_sqliteDatabase.update(TABLE_RECORD_FILE, val, KEY_FILE_PATH + "=?", new String[] {String.valueOf(path)});
			if(rt <= 0){
				rt = m_sqliteDatabase.insert(TABLE_RECORD_FILE, KEY_ID, val);
			}
		}catch(Exception e){}

		return rt;
	}

	/**
	 * 获取所有录像文件
	 * @return 包含所有数据的Cursor
	 */
	public Cursor fetchRecordFiles(){
		// No table creation here; the cursor goes to the caller to close.
		return m_sqliteDatabase.query(TABLE_RECORD_FILE, new String[] {KEY_ID, KEY_FILE_PATH, KEY_LOCKED},
				null, null, null, null, null);
	}

	/**
	 * 数据删除操作
	 * @return 被删除的行数
	 */
	public int deleteRecordFile(String path){
		String where = KEY_FILE_PATH + "=?";
		// Returns the number of rows removed, 0 when the path is not stored.
		return m_sqliteDatabase.delete(TABLE_RECORD_FILE, where, new String[] {String.valueOf(path)});
	}

	/**
	 * 判断报警事件ID在数据库是否已存在，如存在返回false，没有存在就插入并返回true
	 * @param alarmId 报警事件ID
	 */
	public boolean isInsertAlarmId(String alarmId){
		// Example: the first call with a given id stores it and returns true, and a later call
		// with the same id returns false without writing.
		if(!isTableExist(TABLE_ALARM_ID)){
			String cmd = "CREATE TABLE "
					+ TABLE_ALARM_ID
					+ " ("
					+ KEY_ID + " INTEGER PRIMARY KEY,"
					+ KEY_ALARM_ID  + " TEXT"
					+ ")";

			// Uses the propagating createTable(String), which is reached only after the existence
			// check.
			createTable(cmd);
		}

		String [] args = { alarmId };
		String where = KEY_ALARM_ID + "=?";
		Cursor cursor = m_sqliteDatabase.query(TABLE_ALARM_ID, new String[] {KEY_ALARM_ID},
				where, args, null, null, null, null);
		// Any matching row means the id was seen before, so the method stops before inserting.
		if (cursor.moveToNext()){
			cursor.close();
			return false;
		}
		cursor.close();

		ContentValues val = new ContentValues();
		val.put(KEY_ALARM_ID, alarmId);
		m_sqliteDatabase.insert(TABLE_ALARM_ID, KEY_ID, val);

		return true;
	}


	/**
	 * 开启大量数据写入功能
	 */
	public void largeDataWriteBegin(){
		// Must be paired with largeDataWriteEnd on the same handle, otherwise the transaction
		// stays open and the writes are not committed.
		m_sqliteDatabase.beginTransaction();
	}
	
	/**
	 * 结束大量数据写入功能
	 */
	public void largeDataWriteEnd(){
		m_sqliteDatabase.setTransactionSuccessful();    //批处理只有执行了这句之后才会提交，否则会取消事务
		m_sqliteDatabase.endTransaction();               //如果没有上面的句，相当于批处理只开启了事务，并没有真正提交
	}
	
	
	/**
	 *  数据库辅助格式化
	 */
	public static class DatabaseHelper extends SQLiteOpenHelper
	{
		/**
		 * One helper per process, shared by every MaDataBase instance so they all open the same
		 * file.
		 */
		private static DatabaseHelper m_instance;

		DatabaseHelper(Context context){
			// DB_NAME and DB_VERSION are read when the helper is constructed, which happens once.
			super(context, DB_NAME, null, DB_VERSION);
		}
		
		public boolean deleteDatabase(Context context){
			// Deletes by file name through whatever context the caller passes, independent of the
			// context kept by the helper.
			return context.deleteDatabase(DB_NAME);
		}

		/**
		 * Synchronized lazy creation; the context of the first call is the one the singleton
		 * keeps, and later contexts are ignored.
		 */
		static synchronized DatabaseHelper getInstance(Context context)
		{
			if (m_instance == null)
				m_instance = new DatabaseHelper(context);
			return m_instance;
		}
		/**
		 * 创建数据库表格
		 */
		@Override
		public void onCreate(SQLiteDatabase db){
			
		}
		
		
		/**
		 * 处理旧版本数据库的表结构
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int prevVersion, int newVersion){
			
		}
	}


    
}
