/*
 * Stores and reads chat messages in the "contactdetail" SQLite table. Rows are matched in
 * different places by owner user, contact, msgid, scene type or a millisecond-precision date
 * string. A single shared instance comes from getInstance. Most writes go through a
 * DBExecutorHelper, either as TranctionTask objects passed to excute or through its update,
 * insert, delete and excuteRawsql calls. The existence checks hasMessage and hasAdChatMessage
 * report their answer by calling setData on a QueryCallBack passed as the finish task, and
 * insertAdviewsChatMsg and hasRepeatMsg build on those checks, while paged reading and the
 * upload-id check open the writable database directly and close it when done.
 */
package com.jh.contact.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.jh.common.bean.ContextDTO;
import com.jh.contact.domain.AdvertiseMessageDto;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.MessageBody;
import com.jh.contact.util.DateUtil;
import com.jh.persistence.db.DBExecutorHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Extends ContactBaseHelper, whose onCreate and onUpgrade are used unchanged, so the table layout
 * comes from the base class.
 */
public class ContactDetailHelper extends ContactBaseHelper {

    /**
     * The single shared instance, created lazily by getInstance and reused for every later call.
     */
    private static ContactDetailHelper detailHelper;
    /**
     * Holds the database opened by hasUploadId or queryAdviewsChatMsg; each of them reassigns it
     * and closes it in its finally block before returning.
     */
    private SQLiteDatabase liteDatabase;
    /**
     * Every chat_date is written and matched as text in this pattern. Its fields are zero-padded
     * and fixed width, so for four-digit years text order follows time order, which the chat_date
     * < ? paging and the desc ordering rely on; e.g. a time of 09:05 on a day sorts before 10:00
     * on the same day.
     */
    private final String DatePattern = "yyyy-MM-dd HH:mm:ss:SSS";
    /**
     * Runs queued transaction tasks and the plain update, insert, delete and raw SQL calls; every
     * public method recreates it when it is null before use.
     */
    private DBExecutorHelper helper;

    private ContactDetailHelper(Context context) {
        super(context);
        if (helper == null) {
            helper = new DBExecutorHelper(this);
        }
    }

    /**
     * Synchronized so two threads cannot each create an instance on first use.
     */
    public synchronized static ContactDetailHelper getInstance(Context context) {
        if (detailHelper == null) {
            // Keeps the application context, so the singleton does not hold on to the caller's
            // shorter-lived context.
            detailHelper = new ContactDetailHelper(context.getApplicationContext());
        }
        return detailHelper;
    }

    /**
     * Both overrides only delegate, so schema creation and upgrades are entirely the base class's.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        super.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);
    }

    /**********************批量插入*******************************/
    public synchronized void insert(final List<ChatMsgEntity> entities) throws Exception {
        if (helper == null) {
            helper = new DBExecutorHelper(this);
        }
        // Each entity is handed to the single-message insert from inside this task, and that
        // insert in turn submits its own task to the same helper.
        helper.excute(helper.new TranctionTask() {
            @Override
            public void excuteTranction(SQLiteDatabase db) throws Exception {
                try {
                    for (ChatMsgEntity entity : entities) {
                        ContactDetailHelper.this.insert(entity);
                    }
                } catch (Exception e) {
                    // Rethrown so the task stops at the first entity that cannot be inserted and
                    // the helper sees the failure.
                    throw e;
                }
            }
        });
    }

    /**********************插入*******************************/
    public synchronized void insert(final ChatMsgEntity entity) throws Exception {
        if (helper == null) {
            helper = new DBExecutorHelper(this);
        }
        helper.excute(helper.new TranctionTask() {
            @Override
            public void excuteTranction(SQLiteDatabase db) throws Exception {
                try {
                    Cursor cursor = null;
                    String tableName = "contactdetail";
                    String sql = "logined_userid = ? and from_id = ? and msgid = ? ";
                    // from_id comes from the entity's contact, so an entity whose getContactDTO is
                    // null throws here before anything is written.
                    String[] strings = {entity.getUserid(), entity.getContactDTO().getUserid(),
                            entity.getMsgid()};
                    String[] columns = {"msgid"};
                    // The cursor stays null when msgid is empty, which is why it is checked for
                    // null before closing after the insert.
                    if (!TextUtils.isEmpty(entity.getMsgid())) {
                        cursor = db.query(tableName, columns, sql, strings, null, null,
                                null);
                    }
                    ContentValues values = new ContentValues();
                    values.put("logined_userid", entity.getUserid());
                    values.put("from_id", entity.getContactDTO().getUserid());
                    values.put("chat_date",
                            DateUtil.SimpleDateFormat(DatePattern, entity.getDate()));
                    values.put("message", entity.getMessage());
                    values.put("type", entity.getType());
                    values.put("sound_time", entity.getSoundTime());
                    values.put("is_commeg", entity.getComMeg());
                    // Booleans are stored as 1 or 0; queryAdviewsChatMsg turns them back by
                    // comparing with 1.
                    values.put("isourself", entity.isOurSelf() ? 1 : 0);
                    values.put("isshow", entity.isShow() ? 1 : 0);
                    // is_read_nc and is_read both start from the same isRead flag; only is_read is
                    // changed later, by updateRead and updateChatMsgItemStatus.
                    values.put("is_read_nc", entity.isRead() ? 1 : 0);
                    values.put("is_read", entity.isRead() ? 1 : 0);
                    values.put("message_type", entity.getMessageType());
                    values.put("msgid", entity.getMsgid());
                    values.put("upload_guid", entity.getUploadGuid());
                    values.put("localPath", entity.getLocalPath());
                    values.put("status", entity.getStatus());
                    values.put("ad_url", entity.getUrl());
                    values.put("img", entity.getImg());
                    values.put("scene_type", entity.getSceneType());

                    db.insert(tableName, null, values);
                    if (cursor != null)
                        cursor.close();
                } catch (Exception e) {
                    throw e;
                }
            }
        });
    }

    /**********************是否插入过*******************************/
    public boolean hasUploadId(String upload_guid) {
        if (helper == null) {
            helper = new DBExecutorHelper(this);
        }
        boolean result = false;
        // A null or empty guid returns false without opening the database.
        if (TextUtils.isEmpty(upload_guid)) {
            return result;
        }
        liteDatabase = this.getWritableDatabase();
        Cursor cursor = null;
        try {
            int count;
            try {
                String sql = " select * from contactdetail where upload_guid= ? ";
                cursor = liteDatabase.rawQuery(sql, new String[]{upload_guid});
                count = cursor.getCount();
            } catch (Exception e) {
                e.printStackTrace();
                // Rethrown after the finally block has closed the cursor and database, so the
                // outer catch prints it again and the method still returns false.
                throw e;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                liteDatabase.close();
            }
            // Any matching row counts; e.g. two rows with this guid give a count of 2 and true.
            result = count > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**********************是否已经存在查询*******************************/
    public synchronized void hasAdChatMessage(final AdvertiseMessageDto message, DBExecutorHelper.FinishDBTask finishTask) {
        if (helper == null) {
            helper = new DBExecutorHelper(this);
        }
        // The answer is stored on finishTask through setData, so finishTask must be a
        // QueryCallBack, or the cast below throws ClassCastException.
        helper.excute(helper.new TranctionTask(finishTask) {

            @Override
            public void excuteTranction(SQLiteDatabase dbwriter)
                    throws Exception {
                boolean has = false;
                List<AdvertiseMessageDto.MessageDetal> messageDetal = message.getContent();
                // With no content details the lookup is skipped and has stays false, so such a
                // message is always treated as new.
                if (messageDetal != null && messageDetal.size() > 0) {
                    String where = "logined_userid = ? and from_id =? and msgid = ?";
                    String[] args = {message.getLoginUserId(), message.getFromid(), message.getMsgid()};
                    Cursor cursor = dbwriter.query("contactdetail",
                            new String[]{"_id"}, where,
                            args, null, null, null);
                    if (cursor.getCount() > 0) {
                        has = true;
                    }
                    cursor.close();
                }
                QueryCallBack<Boolean> dbCallBack = (QueryCallBack<Boolean>) finishTask;
                dbCallBack.setData(has);
            }
        });
    }

    /**********************插入商务消息*******************************/
    public synchronized void insertAdviewsChatMsg(final AdvertiseMessageDto message) {
        try {
            if (helper == null) {
                helper = new DBExecutorHelper(this);
            }
            // The insert-or-update runs in this callback, after hasAdChatMessage has set the flag
            // that getData returns.
            hasAdChatMessage(message, new QueryCallBack<Boolean>() {
                @Override
                public void finish(Object obj) {
                    ContentValues values = new ContentValues();
                    // The stored row is found on the same key as hasAdChatMessage, so changed
                    // content replaces it.
                    String where = "logined_userid = ? and from_id =? and msgid = ?";
                    // whereArgs stays empty only when there is no content, and in that case
                    // hasAdChatMessage reports false, so the update branch always receives the
                    // three key values.
                    String[] whereArgs = new String[]{};
                    List<AdvertiseMessageDto.MessageDetal> messageDetal = message.getContent();
                    if (messageDetal != null && messageDetal.size() > 0) {
                        // Only the first content detail supplies url, image and text; any further
                        // details are not stored.
                        AdvertiseMessageDto.MessageDetal detail = messageDetal.get(0);
                        values.put("ad_url", detail.getUrl());
                        values.put("img", detail.getImg());
                        values.put("message", detail.getText());
                        whereArgs = new String[]{message.getLoginUserId(), message.getFromid(), message.getMsgid()};

                    }
                    values.put("logined_userid", message.getLoginUserId());
                    values.put("from_id", message.getFromid());
                    values.put("msgid", message.getMsgid());
                    values.put("chat_date",
                            DateUtil.SimpleDateFormat(DatePattern, message.getDate()));
                    // Business messages are always stored as not sent by us, with is_commeg set to
                    // ChatMsgEntity.SUCCESS and message_type set to ChatMsgEntity.TYPE_AD.
                    values.put("is_commeg", ChatMsgEntity.SUCCESS);
                    values.put("isourself", 0);
                    values.put("is_read", message.isRead() ? 1 : 0);
                    values.put("message_type", ChatMsgEntity.TYPE_AD);
                    values.put("status", message.getStatus());
                    values.put("scene_type", message.getSceneType());
                    Boolean has = getData();
                    if (has) {
                        helper.update("contactdetail", values, where, whereArgs);
                    } else {
                        helper.insert("contactdetail", null, values);
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions raised while setting up the lookup are printed and not passed to the
            // caller.
            e.printStackTrace();
        }
    }

    /**********************更新类型*******************************/
    public synchronized void updateIsCommegState(final ChatMsgEntity entity) throws Exception {
        if (helper == null) {
            helper = new DBExecutorHelper(this);
        }
        try {
            ContentValues values = new ContentValues();
            values.put("is_commeg", entity.getComMeg());
            // Rows are matched on the formatted date and scene type, so every row sharing that
            // millisecond string and scene is updated; e.g. two messages stored with the same
            // chat_date text in one scene both receive the new is_commeg.
            String where = "chat_date=? and scene_type = ? ";
            helper.update("contactdetail", values, where,
                    new String[]{DateUtil.SimpleDateFormat(DatePattern, entity.getDate()), entity.getSceneType()});
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**********************把全部is_commeg为0的消息更新为2*******************************/
    public synchronized void updateAllState() {
        if (helper == null) {
            helper = new DBExecutorHelper(this);
        }
        // Applies to every row in the table, across all users and scenes.
        String sql = " update contactdetail set is_commeg = 2 where is_commeg = 0";
        helper.excuteRawsql(sql);
    }

    /**********************更新音频地址*******************************/
    public synchronized void updateSoundPath(final ChatMsgEntity entity) throws Exception {
        if (helper == null) {
            helper = new DBExecutorHelper(this);
        }
        try {
            ContentValues values = new ContentValues();
            values.put("message", entity.getMessage());
            // Same date-and-scene match as updateIsCommegState; only the message column changes.
            String where = "chat_date=? and scene_type = ? ";
            helper.update("contactdetail", values, where,
                    new String[]{DateUtil.SimpleDateFormat(DatePattern, entity.getDate()), entity.getSceneType()});
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**********************更新item状态*******************************/
    public synchronized void updateChatMsgItemStatus(final ChatMsgEntity entity) {
        if (helper == null) {
            helper = new DBExecutorHelper(this);
        }
        ContentValues values = new ContentValues();
        values.put("is_commeg", entity.getComMeg());
        values.put("message", entity.getMessage());
        values.put("is_read", entity.isRead() ? 1 : 0);
        values.put("localPath", entity.getLocalPath());
        values.put("message_type", entity.getMessageType());
        values.put("status", entity.getStatus());
        values.put("img", entity.getImg());
        values.put("upload_guid", entity.getUploadGuid());
        // Overwrites all eight listed columns on the matching rows, null entity values included;
        // the upload_guid written here is what hasUploadId later searches for.
        String where = "chat_date=? and scene_type = ? ";
        helper.update("contactdetail", values, where,
                new String[]{DateUtil.SimpleDateFormat(DatePattern, entity.getDate()), entity.getSceneType()});
    }

    /**********************更新已读*******************************/
    public synchronized void updateRead(final ChatMsgEntity entity) {
        if (helper == null) {
            helper = new DBExecutorHelper(this);
        }
        try {
            ContentValues values = new ContentValues();
            values.put("is_read", 1);
            // Matched on msgid and scene type only, not on user, so every row with that msgid in
            // the scene is marked read whichever logged-in user owns it.
            String where = "msgid=? and scene_type = ? ";
            helper.update("contactdetail", values, where, new String[]{entity.getMsgid(), entity.getSceneType()});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**********************分页查询聊天记录*******************************/
    public synchronized List<ChatMsgEntity> queryAdviewsChatMsg(String userid,
                                                                String othersideuserid, String scene_type, Date beginDate, int maxNums)
            throws Exception {
        List<ChatMsgEntity> chatmsg = new ArrayList<ChatMsgEntity>();
        liteDatabase = this.getWritableDatabase();
        Cursor cursor = null;
        String sql;
        String[] whereArgs;
        // The default query returns rows strictly older than beginDate; it is replaced below when
        // no beginDate is given, so the newest page is read.
        sql = "select * from  contactdetail where  logined_userid = ? and scene_type = ? "
                + " and  from_id = ? and  chat_date < ?  order by  chat_date  desc limit ? ";
        if (beginDate == null) {
            sql = "select * from  contactdetail where  logined_userid = ? and scene_type = ? "
                    + " and  from_id = ?  order by  chat_date  desc limit ? ";
            // The limit is bound as text built from maxNums.
            whereArgs = new String[]{userid, scene_type, othersideuserid, maxNums + ""};
        } else {
            whereArgs = new String[]{userid, scene_type, othersideuserid, DateUtil.SimpleDateFormat(DatePattern, beginDate),
                    maxNums + ""};
        }
        try {
            cursor = liteDatabase.rawQuery(sql, whereArgs);
            while (cursor.moveToNext()) {
                ChatMsgEntity entity = new ChatMsgEntity();
                entity
                        .setDate(DateUtil.SimpleDateFormatToDate(DatePattern, cursor.getString(cursor.getColumnIndex("chat_date"))));
                entity.setType(cursor.getInt(cursor.getColumnIndex("type")));
                entity.setMsgid(cursor.getString(cursor.getColumnIndex("msgid")));
                entity.setRead(cursor.getInt(cursor.getColumnIndex("is_read")) == 1);
                entity.setMessage(cursor.getString(cursor.getColumnIndex("message")));
                entity.setImg(cursor.getString(cursor.getColumnIndex("img")));
                entity.setUrl(cursor.getString(cursor.getColumnIndex("ad_url")));
                entity.setOurSelf(cursor.getInt(cursor.getColumnIndex("isourself")) == 1);
                entity.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                entity.setMessageType(cursor.getInt(cursor
                        .getColumnIndex("message_type")));
                entity.setUploadGuid(cursor.getString(cursor
                        .getColumnIndex("upload_guid")));
                entity.setLocalPath(cursor.getString(cursor
                        .getColumnIndex("localPath")));
                entity.setComMeg(cursor.getInt(cursor
                        .getColumnIndex("is_commeg")));
                entity.setShow(cursor.getInt(cursor.getColumnIndex("isshow")) == 1);
                entity.setSoundTime(cursor.getInt(cursor
                        .getColumnIndex("sound_time")));
                entity.setSceneType(cursor.getString(cursor.getColumnIndex("scene_type")));
                // Rows arrive newest first; inserting each at index 0 reverses them, so the list
                // is oldest first. Example: stored times 10:00, 10:01 and 10:02 with maxNums 2 and
                // no beginDate are read as 10:02, 10:01 and returned as [10:01, 10:02]; passing
                // the first entry's date as beginDate then fetches 10:00.
                chatmsg.add(0, entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // The finally block closes both cursor and database even when reading fails, and the
            // exception is still rethrown to the caller.
            liteDatabase.close();
        }
        return chatmsg;
    }

    /**********************删除*******************************/
    public synchronized void delete(String userid, String sceneType) throws Exception {
        if (helper == null) {
            helper = new DBExecutorHelper(this);
        }
        try {
            String where = "logined_userid=? and scene_type = ?";
            // Removes every message of this user in the scene, across all contacts; failures are
            // printed and rethrown.
            helper.delete("contactdetail", where, new String[]{userid, sceneType});
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

    }

    /**********************删除所有服务通知等数据*******************************/
    public synchronized void deleteAllAdData(String userId) {
        if (helper == null) {
            helper = new DBExecutorHelper(this);
        }
        // Only this user's rows with message_type 2 are removed, in every scene.
        String where = "logined_userid=? and message_type = 2";
        helper.delete("contactdetail", where, new String[]{userId});
    }

    /**********************删除一条数据*******************************/
    public synchronized void deleteItem(String userid, Date date, String sceneType) {
        if (helper == null) {
            helper = new DBExecutorHelper(this);
        }
        // A single message is identified by its formatted date, so all rows with the same
        // millisecond string, user and scene are removed together.
        String where = "logined_userid = ? and chat_date = ? and scene_type = ?";
        helper.delete("contactdetail", where,
                new String[]{userid, DateUtil.SimpleDateFormat(DatePattern, date), sceneType});
    }

    /**
     * Removes one conversation, the rows between this user and one contact in one scene; failures
     * are printed but not rethrown.
     */
    public synchronized void deleteother(String userid, String contacUserID, String scene_type) {
        if (helper == null) {
            helper = new DBExecutorHelper(this);
        }
        try {
            String where = "logined_userid=? and  from_id=? and scene_type = ?";
            helper.delete("contactdetail", where, new String[]{userid, contacUserID, scene_type});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从列表中移除已经存在的消息，完成后回调finishTask
     */
    public synchronized void hasRepeatMsg(List<MessageBody> bodys, final DBExecutorHelper.FinishDBTask finishTask) {
        // Collects the bodies that already exist in the table; the lookup callbacks add to it and
        // the final task removes its entries from bodys.
        final List<MessageBody> tempBodys = new ArrayList<>();
        int length = bodys.size();
        if (helper == null) {
            helper = new DBExecutorHelper(this);
        }
        for (int i = 0; i < length; i++) {
            final MessageBody messageBody = bodys.get(i);
            // Bodies without a msgId are never looked up, so they always stay in the list.
            if (!TextUtils.isEmpty(messageBody.getMsgId())) {
                hasMessage(ContextDTO.getCurrentUserId(), messageBody.getMsgId(),new QueryCallBack<Boolean>() {
                    @Override
                    public void finish(Object obj) {
                        Boolean has = getData();
                        if(has){
                            tempBodys.add(messageBody);
                        }
                    }
                });
            }
        }
        // Submitted after every lookup has been issued; it removes the collected duplicates from
        // the caller's list in place and calls finishTask with null, so callers read the filtered
        // list rather than the callback argument.
        helper.excute(helper.new TranctionTask() {
            @Override
            public void excuteTranction(SQLiteDatabase dbwriter) throws Exception {
                bodys.removeAll(tempBodys);
                finishTask.finish(null);
            }
        });
    }

    /**
     * 是否已经存在该消息，结果通过finishTask返回
     */
    public synchronized void hasMessage(final String userId, final String msgId, DBExecutorHelper.FinishDBTask finishTask) {
        if (helper == null) {
            helper = new DBExecutorHelper(this);
        }
        helper.excute(helper.new TranctionTask(finishTask) {
            @Override
            public void excuteTranction(final SQLiteDatabase dbwriter)
                    throws Exception {
                String table = "contactdetail";
                boolean has = false;
                String sql = "logined_userid =? and msgid = ?";
                // An empty msgId answers false without querying.
                if (!TextUtils.isEmpty(msgId)) {
                    String[] args = {userId, msgId};
                    Cursor cursor = dbwriter.query(table, new String[]{"msgid"}, sql, args, null, null, null);
                    if (cursor.getCount() > 0) {
                        has = true;
                    }
                    cursor.close();
                }
                // Same contract as hasAdChatMessage: finishTask must be a QueryCallBack, whose
                // getData then returns this flag.
                QueryCallBack<Boolean> dbCallBack = (QueryCallBack<Boolean>) finishTask;
                dbCallBack.setData(has);
            }
        });

    }

}
