/*
 * Names of the contact_scene table and three of its columns; the schema writes its scene_type
 * column as a literal.
 */
package com.jh.contact.model;

public interface SceneTable {
	public static final String TABLE = "contact_scene";
	public static final String SCENE_NAME = "scene_name";
	public static final String ISREAD = "isread";
	public static final String SUCCESS_GET_HEAD_URL = "success_get_head_url";
}
