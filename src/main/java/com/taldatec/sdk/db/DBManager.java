/*
 * Wraps one SQLiteDatabase, opened in the constructor through DBHelperForNoSDcard, and offers
 * three groups of calls: login history in user_history matched by username, per-thread download
 * progress in filedownlog matched by downpath and threadid, and questions in customer_service.
 * Every method uses the shared db field, so closeDB must come last, because no method reopens it.
 * Some calls report results to the user through Toasts built from mContext instead of returning
 * them.
 */
package com.taldatec.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.taldatec.sdk.platform.UserBean;
import com.taldatec.sdk.util.ResourceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * 用户信息数据库管理类
 *
 */
public class DBManager {
	private DBHelperForNoSDcard helper2;
	private DBHelper helper;
	private SQLiteDatabase db;
	private static String dbPath = "";
	private Context mContext;

	// 无论有无SD卡，都创建在data目录下面
	public DBManager(Context context) {
		helper2 = new DBHelperForNoSDcard(context);
		// getReadableDatabase normally returns a writable handle, and all inserts, updates and
		// deletes below go through this one handle.
		db = helper2.getReadableDatabase();
		mContext = context;
	}
	
	/**
	 * 保存用户信息
	 * @param persons
	 */
	public void add(List<UserHistory> persons) {
		// Any exception escapes before setTransactionSuccessful, so endTransaction rolls back
		// every insert in the list, not just the failing one.
		db.beginTransaction(); // 开始事务
		try {
			for (UserHistory person : persons) {
				// The positional insert passes null for _id so SQLite assigns it, and the five
				// values must match the column order username, password, is_random_password,
				// last_login_time, status.
				db.execSQL("INSERT INTO user_history VALUES(null, ?, ?, ?, ?, ?)",
						new Object[] { person.getUsername(),person.getPassword(),person.getIsRandomPassword(),person.getLastLoginTime(),person.getStatus() });
			}
			
			db.setTransactionSuccessful(); // 设置事务成功完成
		} finally {
			db.endTransaction(); // 结束事务
		}
	}

	public void add(UserHistory person) {
		db.beginTransaction(); // 开始事务
		try {
			db.execSQL("INSERT INTO user_history VALUES(null, ?, ?, ?, ?, ?)",
				new Object[] { person.getUsername(),person.getPassword(),person.getIsRandomPassword(),person.getLastLoginTime(),person.getStatus() });
			db.setTransactionSuccessful(); // 设置事务成功完成
		} catch (SQLException e ) {
			e.printStackTrace();
		}finally {
			db.endTransaction(); // 结束事务
		}
	}

	/**
	 * 根据username更新密码
	 * @param person
	 */
	public boolean updatePassword(UserHistory person) {
		// Returns false only on SQLException; a username with no row updates nothing and still
		// returns true.
		try {
			db.execSQL(
					"update user_history set password=? where username=?",
					new Object[] { person.getPassword(), person.getUsername() });
		} catch (SQLException e ) {
			return false;
		}
		return true;
	}

	/**
	 * 是否勾选“记住密码” ， 0表示未勾选 ， 1表勾选
	 * @param person
	 */
	public void updateIsRandomPassword(UserHistory person) {
		ContentValues cv = new ContentValues();
		cv.put("is_random_password", person.getIsRandomPassword());
		// username has no UNIQUE constraint, so every row with that username is changed, and an
		// unknown username changes none.
		db.update("user_history", cv, "username = ?",
				new String[] {person.getUsername()});
	}
	
	/**
	 * 更新上次登陆时间
	 * @param person
	 */
	public void updateLastLoginTime(UserHistory person) {
		ContentValues cv = new ContentValues();
		cv.put("last_login_time", person.getLastLoginTime());
		db.update("user_history", cv, "username = ?",
				new String[] { person.getUsername() });
	}
	
	/**
	 * 更新用户状态
	 * @param person
	 */
	public void updateStatus(UserHistory person) {
		ContentValues cv = new ContentValues();
		cv.put("status", person.getStatus());
		db.update("user_history", cv, "username = ?",
				new String[] { person.getUsername() });
	}
	
	/**
	 * 更新用户信息
	 * @param person
	 */
	public void updateUserHistory(UserHistory person) {
		
		try {
			ContentValues cv = new ContentValues();
			// Writing username back to itself keeps the row matched by the where clause; the
			// update covers all five data columns.
			cv.put("username", person.getUsername());
			cv.put("password", person.getPassword());
			cv.put("is_random_password", person.getIsRandomPassword());
			cv.put("last_login_time", person.getLastLoginTime());
			cv.put("status", person.getStatus());
			db.update("user_history", cv, "username = ?",
					new String[] { person.getUsername() });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除
	 * @param username
	 */
	public void deleteByUserName(String username){
		// flag stays -1 unless the delete throws, so the success Toast also shows when no row
		// matched.
		int flag = -1;
		String sql_delete = "delete from user_history where username = ?";
		try{
			db.execSQL(sql_delete, new Object[] { username });
		}catch (SQLException e){
			flag = 0;
			Toast.makeText(mContext, "刪除失敗", Toast.LENGTH_SHORT).show();
		}
		if(flag == -1){
			Toast.makeText(mContext, "刪除成功", Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 * 查询所有信息 
	 * 
	 * @return List<UserHistory>
	 */
	public List<UserHistory> queryAll() {
		// Builds one UserHistory per row in the cursor's unspecified order; an empty table gives
		// an empty list.
		ArrayList<UserHistory> persons = new ArrayList<UserHistory>();
		UserHistory person = null;
		Cursor cursor = queryTheCursor();
		while (cursor.moveToNext()) {
			person = new UserHistory();
			person.setId(cursor.getInt(cursor.getColumnIndex("_id")));
			person.setUsername(cursor.getString(cursor.getColumnIndex("username")));
			person.setPassword(cursor.getString(cursor.getColumnIndex("password")));
			person.setIsRandomPassword(cursor.getInt(cursor.getColumnIndex("is_random_password")));
			person.setLastLoginTime(cursor.getInt(cursor.getColumnIndex("last_login_time")));
			person.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
			persons.add(person);
		}
		cursor.close();
		return persons;
	}
	
	/**
	 * 根据登陆时间查询信息
	 * @return
	 */
	public List<UserBean> queryUserBean(){
		ArrayList<UserBean> persons = new ArrayList<UserBean>();
		UserBean person = null;
		// Rows come newest first by last_login_time, so the first UserBean is the most recent
		// login.
		Cursor cursor = queryByTimeCursor();
		while (cursor.moveToNext()) {
			person = new UserBean();
			person.setUsername(cursor.getString(cursor.getColumnIndex("username")));
			person.setPassword(cursor.getString(cursor.getColumnIndex("password")));
			person.setLoginTime(cursor.getInt(cursor.getColumnIndex("last_login_time")));
			persons.add(person);
		}
		cursor.close();
		return persons;
	}

	/**
	 * 查询所有人信息
	 * @return Cursor
	 */
	public Cursor queryTheCursor() {
		return db.rawQuery("SELECT * FROM user_history", null);
	}
	
	/**
	 * 根据最后一次登入的时间查询信息
	 * @return
	 */
	public Cursor queryByTimeCursor(){
		return db.rawQuery("select * from user_history order by last_login_time desc", null);
	}

	/**
	 * 释放资源
	 */
	public void closeDB() {
		// Closes the only handle; later calls on this instance fail until a new DBManager is
		// built.
		db.close();
	}
	
	/**
	 * 是否存在具有相同"用户名"的记录
	 * @param person
	 * @return boolean
	 */
	public boolean isExist ( UserHistory person ) {
		boolean flag = false;
		// Scans every row and compares in Java; on the first match the cursor is closed before the
		// early return.
		Cursor query = queryTheCursor();
		while ( query.moveToNext() ) {
			if ( person.getUsername().equals( query.getString( query.getColumnIndex( "username" ) ) ) ) {
				flag = true;
				query.close();
				return flag;
			}
		}
		query.close();
		return flag;
	}
	
	/**
	 * 获取每条线程已经下载的文件长度
	 * @param path
	 * @return
	 */
	public Map<Integer, Integer> getData(String path){
		// Maps threadid to downlength for one path; if a thread has two rows, the later row in the
		// cursor replaces the earlier value.
		Cursor cursor = db.rawQuery("select threadid, downlength from filedownlog where downpath=?", new String[]{path});
		Map<Integer, Integer> data = new HashMap<Integer, Integer>();
		while(cursor.moveToNext()){
			data.put(cursor.getInt(0), cursor.getInt(1));
		}
		cursor.close();
		return data;
	}
	
	/**
	 * 保存每条线程已经下载的文件长度
	 * @param path
	 * @param map
	 */
	public void save(String path, Map<Integer, Integer> map, String downState){
		// Always inserts new rows, even when rows for this path and thread already exist, which
		// can leave duplicates that getData then collapses.
		db.beginTransaction();
		try{
			for(Map.Entry<Integer, Integer> entry : map.entrySet()){
				db.execSQL("insert into filedownlog(downpath, threadid, downlength,downstate) values(?,?,?,?)", 
						new Object[]{path, entry.getKey(), entry.getValue(), downState});
			}
			db.setTransactionSuccessful();
		}catch (Exception e) {
			// Rethrowing skips setTransactionSuccessful, so endTransaction rolls back all rows for
			// this path.
			throw e;
		} finally{
			db.endTransaction();
		}
	}
	
	/**
	 * 实时更新每条线程已经下载的文件长度
	 * @param path
	 * @param map
	 */
	public void update(String path, Map<Integer, Integer> map){
		db.beginTransaction();
		try {
			for(Map.Entry<Integer, Integer> entry : map.entrySet()){
					// Threads with no existing row for this path are not inserted; save must have
					// run first for them.
					db.execSQL("update filedownlog set downlength=? where downpath=? and threadid=?", 
							new Object[]{entry.getValue(), path,entry.getKey()});
			}
			db.setTransactionSuccessful();
		} finally{
			db.endTransaction();
		}
	}
	
	public void delete(String path){
		db.execSQL("delete from filedownlog where downpath=?", new Object[]{path}); 
	}
	
	/**
	 * 查询文件路径
	 * @param path
	 * @return
	 */
	public boolean findpath(String path){
		boolean findExist = false;
		String downPath = "";
		// Only rows whose downpath equals path are read, so downPath ends as path itself when any
		// row exists and stays "" when none does.
		Cursor cursor = db.rawQuery("select * from filedownlog where downpath=?", new String[]{path});
		while(cursor.moveToNext()){
			downPath = cursor.getString(cursor.getColumnIndex("downpath"));
		}
		
		// For path "", downPath is "" with or without matching rows, so the result is false in
		// both cases.
		if(downPath.equals("")){
			cursor.close();
		}else{
			cursor.close();
			findExist = true;
		}
		return findExist;
	}
	
	/**
	 * 根据下载状态查询文件路径
	 * @param downState
	 * @return
	 */
	public String findDownState(String downState){
		String filePath = "";
		// A path has one row per thread, and the loop keeps the last downpath seen, so with
		// several matching files only one path is returned, and "" means none matched.
		Cursor cursor = db.rawQuery("select downpath from filedownlog where downstate =?", new String[]{downState});
		while(cursor.moveToNext()){
			filePath = cursor.getString(cursor.getColumnIndex("downpath"));
		}
		cursor.close();
		return filePath;
	}
	
	/**
	 * 实时更新每个文件下载的状态
	 * @param path
	 * @param downState
	 */
	public void updateDownState(String path, String downState){
		// Sets the state on every thread row of the path at once.
		db.execSQL("update filedownlog set downstate=? where downpath=? ", new Object[]{downState, path});
	}
	
	public boolean saveQuestion( QuestionInfor question ){
		db.beginTransaction(); // 开始事务
		try {
				db.execSQL("INSERT INTO customer_service VALUES(null, ?, ?, ?)",
						new Object[] { question.getQuestionNameString(),question.getQuestionContent(),question.getQuestionLoginTime() });
			db.setTransactionSuccessful(); // 设置事务成功完成
			// The success Toast is shown before endTransaction commits in the finally block.
			Toast.makeText(mContext, ResourceManager.getStringValue(mContext, "lk_sdk_submit_service_success"), Toast.LENGTH_SHORT).show();
			
		} catch (SQLException e ) {
			Toast.makeText(mContext, ResourceManager.getStringValue(mContext, "lk_sdk_later_submit_service"), Toast.LENGTH_SHORT).show();
			// The finally block still runs after this return and rolls back the failed insert.
			return false;
		}finally {
			db.endTransaction(); // 结束事务
		}
		return true;
	}
	
	public List<QuestionInfor> findQuestionInfor(){
		ArrayList<QuestionInfor> questions = new ArrayList<QuestionInfor>();
		QuestionInfor question = null;
		// Newest question first; submittime is read with getLong to keep the full value.
		Cursor cursor = db.rawQuery("select * from customer_service order by submittime desc",null);
		while(cursor.moveToNext()){
			question = new QuestionInfor();
			question.setQuestionNameString(cursor.getString(cursor.getColumnIndex("questionname")));
			question.setQuestionContent(cursor.getString(cursor.getColumnIndex("questioncontent")));
			question.setQuestionLoginTime(cursor.getLong(cursor.getColumnIndex("submittime")));
			questions.add(question);
		}
		cursor.close();
		return questions;
	}
	
	public void deleteAll(){
		// Clears user_history only; filedownlog and customer_service are untouched.
		db.delete("user_history",null,null);
	}
}
