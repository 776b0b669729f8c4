/*
 * Column-name constants for the contacts table, used by ContactBaseHelper's schema and
 * ContactDBHelper's queries; its scene_type column has no constant here and is written as a
 * literal.
 */
package com.jh.contact.model;

public abstract class ContactTable {
	public static final String TABLE = "contacts";  
	public static final String ID = "_id";  
	public static final String USER_NAME = "user_name";  
	public static final String USER_ACCOUNT = "user_account";
	public static final String HEAD_URL = "head_url"; 
	public static final String LOCATION = "location"; 
	public static final String FROM_ID = "from_id"; 
	public static final String IS_NORMAL = "is_normal"; 
	public static final String LOGINED_USERID = "logined_userid";
}
