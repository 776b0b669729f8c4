/*
 * Stores and reads the rows of the newlycontacts table that back a recent-conversation list,
 * through the shared helper base and one lazily created instance. The upsert methods open the
 * writable database and look up the row by (logined_userid, from_id, scene_type). They update it
 * or insert ContentValues from one of the three initValue builders, then close the database before
 * returning. The two queries map rows back into NewlyContactsDto, parsing chat_date with the same
 * pattern the builders wrote, and split rows by the type column. Every public database method is
 * synchronized on the instance, so calls through getInstance run one at a time.
 */
package com.jh.contact.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.jh.contact.domain.AdvertiseMessageDto;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.model.NewlyContactsTable;
import com.jh.contact.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Keeps one row per (logined_userid, from_id, scene_type) in newlycontacts: the latest message of
 * each conversation, plus advertisement rows marked with type TYPE_AD.
 */
public class NewlyContactsHelper extends ContactBaseHelper {
 
	/**
	 * Every builder formats chat_date with this pattern and both queries parse it back with it.
	 * Rows stored under an older pattern would no longer match the parse if this string changed.
	 */
	private final String DatePattern = "yyyy-MM-dd HH:mm:ss:SSS";
	private static NewlyContactsHelper newlyContactsHelper ;
	
	private NewlyContactsHelper(Context context) {
		super(context);
	}

	/**
	 * Creates the single instance once with the application context, so no activity is held. Later
	 * calls ignore their context argument and return the same object.
	 */
	public static NewlyContactsHelper getInstance(Context context){
		if(newlyContactsHelper == null){
			newlyContactsHelper = new NewlyContactsHelper(context.getApplicationContext());
		}
		return newlyContactsHelper;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		super.onCreate(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		super.onUpgrade(db, oldVersion, newVersion);
	}
	
	/**
	 * 插入或更新联系人列表最后一条信息
	 * @param entity
	 * @throws Exception 
	 */
	public synchronized void insert(ChatMsgEntity entity) throws Exception{
			SQLiteDatabase db  = getWritableDatabase();
			ContactDTO contactDTO = entity.getContactDTO();
			// Without a contact there is no from_id to key the row on, so nothing is written.
			if(contactDTO != null){
				String checksql = "select * from newlycontacts where logined_userid=? and from_id=? and scene_type = ? ";
				String []checkvalues = new String[]{entity.getUserid(),contactDTO.getUserid(),entity.getSceneType()};//查询条件，动态
				Cursor querycursor = db.rawQuery(checksql, checkvalues);
				String whereClause = "logined_userid=? and from_id=? and scene_type = ? ";//更新条件
				String[] whereArgs = {entity.getUserid(),contactDTO.getUserid(),entity.getSceneType()}; //动态
				// A match on the three key columns updates that row in place; otherwise a new row
				// is added. While every write goes through such a check, a conversation key keeps
				// at most one row.
				if(querycursor.getCount()>0){
					db.update("newlycontacts", initValue(entity), whereClause, whereArgs);
				}else{
					db.insert("newlycontacts", null, initValue(entity));
				}
				querycursor.close();
				db.close();//关闭SQLiteDatabase
			}
	}
	/**
	 * Upserts each DTO in turn with the same check-then-write step as the single-entity insert.
	 * One database handle serves the whole list and is closed once after the loop; a null list
	 * does nothing.
	 */
	public synchronized void insert(List<NewlyContactsDto> newly){
		if(newly != null ){
			SQLiteDatabase db  = getWritableDatabase();
			String checksql = "select * from newlycontacts where logined_userid=? and from_id=? and scene_type = ? ";
			String tableName = "newlycontacts";
			String whereClause = "logined_userid=? and from_id=? and scene_type = ? ";//更新条件
			for(NewlyContactsDto c : newly){
				String otherUserId = c.getOthersideuserid();
				String loginUserId = c.getLoginUserId();
				String sceneType = c.getSceneType();
				// One array serves as both the lookup arguments and the update's where arguments,
				// since both use the identical three-column condition.
				String[] whereArgs = {loginUserId,otherUserId,sceneType}; //动态
				Cursor querycursor = db.rawQuery(checksql, whereArgs);
				if(querycursor.getCount()>0){
					db.update(tableName, initValue(c), whereClause, whereArgs);
				}else{
					db.insert(tableName, null, initValue(c));
				}
				querycursor.close();
			}
			db.close();//关闭SQLiteDatabase
		}
	}
	/**
	 * 插入广告推送信息
	 * @param newly
	 */
	public synchronized void insertAdviewsList(AdvertiseMessageDto newly){
		// Stores an advert push through initValueAdviews, using the advert's fromid as the from_id
		// key column.
		if(newly != null){
			SQLiteDatabase db  = getWritableDatabase();
			String checksql = "select * from newlycontacts where logined_userid=? and from_id=? and scene_type = ? ";
			String tableName = "newlycontacts";
			String whereClause = "logined_userid=? and from_id=? and scene_type = ? ";//更新条件
			String[] whereArgs = {newly.getLoginUserId(),newly.getFromid(),newly.getSceneType()}; //动态
			Cursor querycursor = db.rawQuery(checksql, whereArgs);
			if(querycursor.getCount()>0){
				db.update(tableName, initValueAdviews(newly), whereClause, whereArgs);
			}else{
				db.insert(tableName, null, initValueAdviews(newly));
			}
			querycursor.close();
			db.close();//关闭SQLiteDatabase
		}
	}
	/**
	 * 插入或更新广告推送信息
	 * @param newly
	 */
	public synchronized void updateAdviewsList(NewlyContactsDto newly){
		// Although it is named for adverts, the row is built by initValue(NewlyContactsDto), so
		// its type column comes from the DTO rather than being set to the advert type.
		if(newly != null){
			SQLiteDatabase db  = getWritableDatabase();
			String checksql = "select * from newlycontacts where logined_userid=? and from_id=? and scene_type = ? ";
			String tableName = "newlycontacts";
			String whereClause = "logined_userid=? and from_id=? and scene_type = ? ";//更新条件
			String[] whereArgs = {newly.getLoginUserId(),newly.getOthersideuserid(),newly.getSceneType()}; //动态
			Cursor querycursor = db.rawQuery(checksql, whereArgs);
			if(querycursor.getCount()>0){
				db.update(tableName, initValue(newly), whereClause, whereArgs);
			}else{
				db.insert(tableName, null, initValue(newly));
			}
			querycursor.close();
			db.close();//关闭SQLiteDatabase
		}
	}
	
	/**
	 * Sets the read flag on the caller's own DTO before writing, so the passed object changes too,
	 * and then rewrites every column from it. If no row matches the key, nothing is inserted.
	 */
	public synchronized void updateRead(NewlyContactsDto newly){
		SQLiteDatabase db  = getWritableDatabase();
		String tableName = "newlycontacts";
		String whereClause = "logined_userid=? and from_id=? and scene_type = ?";//更新条件
		String[] whereArgs = {newly.getLoginUserId(),newly.getOthersideuserid(),newly.getSceneType()}; //动态
		newly.setRead(true);
		db.update(tableName, initValue(newly), whereClause, whereArgs);
		db.close();//关闭SQLiteDatabase
	}
	
	/**
	 * 更新联系人列表最后一条信息
	 * @param newly
	 */
	public synchronized void update(List<NewlyContactsDto> newly){
		// Update only: entries with no matching row are left out rather than inserted, and the
		// database closes once after the whole list.
		if(newly != null ){
			SQLiteDatabase db  = getWritableDatabase();
			String tableName = "newlycontacts";
			String whereClause = "logined_userid=? and from_id=? and scene_type = ? ";//更新条件
			for(NewlyContactsDto c : newly){
				String[] whereArgs = {c.getLoginUserId(),c.getOthersideuserid(),c.getSceneType()}; //动态
				db.update(tableName, initValue(c), whereClause, whereArgs);
			}
			db.close();//关闭SQLiteDatabase
		}
	}
	
	/**
	 * Only the first detail of the advert's content is stored, so the content list must hold at
	 * least one element. The sound and msg_type columns are not written here, so an update keeps
	 * their old values.
	 */
	private ContentValues initValueAdviews(AdvertiseMessageDto newly){
		ContentValues cv = new ContentValues();
		cv.put("logined_userid", newly.getLoginUserId());
		cv.put("from_id", newly.getFromid());
		cv.put("isread", newly.isRead() ? 1:0);
		cv.put("head_url", newly.getIconPath());
		cv.put("user_name", newly.getUserName());
		// The fixed advert type marks the row for the type filters in the queries and in
		// deleteAllAdData.
		cv.put("type", NewlyContactsTable.TYPE_AD);
		cv.put("msg_id", newly.getMsgid());
		AdvertiseMessageDto.MessageDetal detal = newly.getContent().get(0);
		cv.put("img", detal.getImg());
		cv.put("url", detal.getUrl());
		cv.put("msg_content", detal.getText());
		cv.put("chat_date", DateUtil.SimpleDateFormat(DatePattern, newly.getDate()));
		cv.put("scene_type", newly.getSceneType());
		return cv;
	}
	/**
	 * Copies every stored column from the DTO, so an update through it replaces all of them,
	 * including type, the read flag and the key columns themselves.
	 */
	private ContentValues initValue(NewlyContactsDto newly){
		ContentValues cv = new ContentValues();
		cv.put("logined_userid", newly.getLoginUserId());
		cv.put("from_id", newly.getOthersideuserid());
		cv.put("isread", newly.isRead() ? 1:0);
		cv.put("head_url", newly.getHeadsculpture());
		cv.put("user_name", newly.getName());
		cv.put("type", newly.getType());
		cv.put("msg_id", newly.getMsgId());
		cv.put("img", newly.getImg());
		cv.put("url", newly.getUrl());
		cv.put("sound", newly.getSound());
		cv.put("msg_content", newly.getMsgContent());
		cv.put("msg_type", newly.getMsgType());
		cv.put("chat_date", DateUtil.SimpleDateFormat( DatePattern, newly.getDate()));
		cv.put("scene_type", newly.getSceneType());
		return cv;
	}
	/**
	 * The message type decides which single column receives the text: a text to msg_content, a
	 * voice to sound, a picture to img; any other type stores no content.
	 */
	private ContentValues initValue(ChatMsgEntity entity){
		ContactDTO contactDTO = entity.getContactDTO();
		ContentValues cv = new ContentValues();
		cv.put("head_url", contactDTO.getUrl());
		cv.put("user_name", contactDTO.getName());
		cv.put("isread", entity.isRead() ? 1:0);
		cv.put("chat_date", DateUtil.SimpleDateFormat(DatePattern, entity.getDate()));
		cv.put("msg_type", entity.getType());
		int messageType = entity.getMessageType();
		// Any messageType other than an advert's is stored as a contact's, so chat rows saved here
		// are never the app owner's.
		messageType = (messageType == ChatMsgEntity.TYPE_AD) ? messageType : NewlyContactsTable.TYPE_CONTACT;
		int msgType = entity.getType();
		String msgContent = entity.getMessage();
		if(msgType == ChatMsgEntity.CHAT_MSG_TYPE_TEXT){
			cv.put("msg_content", msgContent);
		}else if(msgType == ChatMsgEntity.CHAT_MSG_TYPE_AUDIO){
			cv.put("sound", msgContent);
		}else if(msgType == ChatMsgEntity.CHAT_MSG_TYPE_PIC){
			cv.put("img", msgContent);
		}
		// msg_id and url are never set here, so an update from a chat message leaves them as they
		// were. Content columns of other message types also stay. For example, a text row later
		// updated by a picture keeps its old msg_content beside the new img, and query shows only
		// img because it reads by msg_type.
		cv.put("logined_userid", entity.getUserid());
		cv.put("from_id", contactDTO.getUserid());
		cv.put("type", messageType);
		cv.put("scene_type", entity.getSceneType());
		return cv;
	}
	
	
	/**
	 * 查询联系人会话的最后一条信息
	 * @param loginid
	 * @return
	 * @throws Exception 
	 */
	public synchronized List<NewlyContactsDto> query(String loginid,String sceneType) throws Exception{
		List<NewlyContactsDto> newly = new ArrayList<NewlyContactsDto>();
		SQLiteDatabase db = getWritableDatabase(); 
		// Adverts are excluded by the SQL, so the later type check only guards rows read back here.
		String sql = "select * from newlycontacts where logined_userid=? and (type = ? or type = ? ) and scene_type=?";
		// All bound values are strings; only rows whose type is 0 or 1 for this user and scene are
		// returned.
		String []values = new String[]{loginid,"0","1",sceneType };//动态查询条件，防止SQL注入
		Cursor cursor = db.rawQuery(sql, values);
		String pattern = "msg_content";
		while(cursor.moveToNext()){
			NewlyContactsDto contact = new NewlyContactsDto();
			String date_s = cursor.getString(cursor.getColumnIndex("chat_date"));
			Date date = DateUtil.SimpleDateFormatToDate(DatePattern, date_s);
			contact.setDate(date);
			contact.setHeadsculpture(cursor.getString(cursor.getColumnIndex("head_url")));
			int isRead = cursor.getInt(cursor.getColumnIndex("isread"));
			contact.setRead(isRead == 1);
			contact.setName(cursor.getString(cursor.getColumnIndex("user_name")));
			String contactsUserId = cursor.getString(cursor.getColumnIndex("from_id"));
			contact.setOthersideuserid(contactsUserId );//别人的userid
			contact.setMsgType(cursor.getInt(cursor.getColumnIndex("msg_type")));
			contact.setType(cursor.getInt(cursor.getColumnIndex("type")));
			contact.setLoginUserId(cursor.getString(cursor.getColumnIndex("logined_userid")));
			contact.setSceneType(cursor.getString(cursor.getColumnIndex("scene_type")));
			int msgType = contact.getMsgType();
			if(contact.getType() != NewlyContactsTable.TYPE_AD){
				// Reads only the column that matches msg_type, mirroring how
				// initValue(ChatMsgEntity) stored the content. Any other msg_type leaves all three
				// content fields of the DTO unset.
				if(msgType == ChatMsgEntity.CHAT_MSG_TYPE_TEXT){
					String content = cursor.getString(cursor.getColumnIndex(pattern));
					// Text previews are capped at 50 characters: a 120-character message keeps
					// characters 0 to 49, while null or empty content passes through unchanged.
					if(!TextUtils.isEmpty(content) && content.length() > 50)content = content.substring(0,50);
					contact.setMsgContent(content);
				}else if(msgType == ChatMsgEntity.CHAT_MSG_TYPE_AUDIO){
					String content = cursor.getString(cursor.getColumnIndex("sound"));
					contact.setSound(content);
				}else if(msgType == ChatMsgEntity.CHAT_MSG_TYPE_PIC){
					String content  = cursor.getString(cursor.getColumnIndex("img"));
					contact.setImg(content);
				}
				newly.add(contact);
			}
		}
		cursor.close();
		db.close();
		return newly;
	}
	/**
	 * 查询推送信息
	 * @param loginid
	 * @return
	 * @throws Exception 
	 */
	public synchronized List<NewlyContactsDto> queryAdviewsList(String loginid,String sceneType) throws Exception{
		List<NewlyContactsDto> newly = new ArrayList<NewlyContactsDto>();
		SQLiteDatabase db = getWritableDatabase(); 
		// Selects this user's rows of type 2 in the given scene, the same type value that
		// deleteAllAdData removes.
		String sql = "select * from newlycontacts where logined_userid=? and type = ?  and scene_type=?";
		String []values = new String[]{loginid,"2",sceneType };//动态查询条件，防止SQL注入
		Cursor cursor = db.rawQuery(sql, values);
		while(cursor.moveToNext()){
			// Any exception while mapping one row is printed and that row is skipped, so the
			// remaining rows are still returned.
			try {
				String contactsUserId = cursor.getString(cursor.getColumnIndex("from_id"));
				NewlyContactsDto contact = new NewlyContactsDto();
				String date_s = cursor.getString(cursor.getColumnIndex("chat_date"));
				Date date = DateUtil.SimpleDateFormatToDate(DatePattern, date_s);
				contact.setDate(date);
				contact.setHeadsculpture(cursor.getString(cursor.getColumnIndex("head_url")));
				int isRead = cursor.getInt(cursor.getColumnIndex("isread"));
				contact.setRead(isRead == 1);
				contact.setName(cursor.getString(cursor.getColumnIndex("user_name")));
				contact.setMsgId(cursor.getString(cursor.getColumnIndex("msg_id")));
				contact.setOthersideuserid(contactsUserId );//别人的userid
				contact.setImg(cursor.getString(cursor.getColumnIndex("img")));
				contact.setUrl(cursor.getString(cursor.getColumnIndex("url")));
				contact.setMsgContent(cursor.getString(cursor.getColumnIndex("msg_content")));
				contact.setType(cursor.getInt(cursor.getColumnIndex("type")));
				contact.setLoginUserId(cursor.getString(cursor.getColumnIndex("logined_userid")));
				contact.setSceneType(cursor.getString(cursor.getColumnIndex("scene_type")));
				newly.add(contact);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		cursor.close();
		db.close();
		return newly;
	}
	/**
	 * 删除所有的
	 * @param userid
	 * @throws Exception 
	 */
	public synchronized void delete(String userid) throws Exception{
		SQLiteDatabase db = getWritableDatabase();
		if(db != null){
			try{
				// The delete runs in a transaction over all of this user's rows in every scene.
				// Any exception is printed and rethrown to the caller, and the database is closed
				// in either case.
				db.beginTransaction();
				String whereClause = "logined_userid=?";//删除我自己的userid 
				String []whereArgs = new String[]{userid};//就我自己的userid 
				db.delete("newlycontacts", whereClause, whereArgs);
				db.setTransactionSuccessful();
				db.endTransaction();
			}catch(Exception e){
				e.printStackTrace();
				throw e;
			}finally{
				db.close();
			}
		}
	}
	/**
	 * 删除某个人的
	 * @param ownerid
	 * @param fromid
	 * @throws Exception 
	 */
	public synchronized void delete(String ownerid,String fromid,String sceneType) throws Exception{
		// Removes the single conversation row for this user, contact and scene; when none matches,
		// nothing is deleted.
		SQLiteDatabase db = getWritableDatabase();
		String whereClause = "logined_userid=? and from_id=? and scene_type=?";
		String []whereArgs = new String[]{ownerid,fromid,sceneType};
		db.delete("newlycontacts", whereClause, whereArgs);
		db.close();
	}
	/**
	 * 删除所有广告
	 * @param userId
	 */
	public synchronized void deleteAllAdData(String userId){
		SQLiteDatabase db = getWritableDatabase();
		// Matches every type-2 row of this user regardless of scene type, leaving all other rows
		// in place.
		String whereClause = "logined_userid=? and type = 2";
		String []whereArgs = new String[]{userId};
		db.delete("newlycontacts", whereClause, whereArgs);
		db.close();
	}
	
	/**
	 * True when any row of the user, in any scene and of any type, has isread 0. A failing query
	 * is swallowed and reported as false.
	 */
	public synchronized boolean hasNotReadMsg(String loginedUserId){
		boolean res = false;
		SQLiteDatabase db = getWritableDatabase();
		try{
			String sql = "select * from newlycontacts where logined_userid=? and isread = ? ";
			Cursor cursor = db.rawQuery(sql, new String[]{loginedUserId,"0"});
			if (cursor != null) {
				res = cursor.getCount()>0;
				cursor.close();
			}
		}catch(Exception e){
			
		}finally{
			db.close();
		}
		return res;
	}
	
	/**
	 * Same check as the single-argument version, but limited to rows of one scene type.
	 */
	public synchronized boolean hasNotReadMsg(String loginedUserId,String sceneType){
		boolean res = false;
		SQLiteDatabase db = getWritableDatabase();
		try{
			String sql = "select * from newlycontacts where logined_userid=? and isread = ? and scene_type = ?  ";
			Cursor cursor = db.rawQuery(sql, new String[]{loginedUserId,"0",sceneType});
			if (cursor != null) {
				res = cursor.getCount()>0;
				cursor.close();
			}
		}catch(Exception e){
			
		}finally{
			db.close();
		}
		return res;
	}
}
