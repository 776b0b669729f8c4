/*
 * Holds the table and column names of the newlycontacts table that ContactBaseHelper creates,
 * along with the integer codes kept in its type column.
 */
package com.jh.contact.model;

public class NewlyContactsTable {
	public static final String TABLE = "newlycontacts";
	public static final String ID = "_id";
	public static final String USER_NAME = "user_name";
	public static final String HEAD_URL = "head_url";
	public static final String FROM_ID = "from_id";
	public static final String MSG_ID = "msg_id";
	public static final String MSG = "msg_content";
	public static final String SOUND = "sound";
	public static final String IMG = "img";
	public static final String URL = "url";
	public static final String ISREAD = "isread";
	public static final String TYPE = "type";
	public static final String CHAT_DATE = "chat_date";
	public static final String LOGINED_USERID = "logined_userid";
	public static final String MSG_TYPE = "msg_type";

	/**
	 * Values for the type column, which the schema creates as INTEGER.
	 */
	public static final int TYPE_CONTACT = 0;
	public static final int TYPE_APP_OWNER = 1;
	public static final int TYPE_AD = 2;
}
