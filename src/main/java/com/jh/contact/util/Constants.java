/*
 * Gathers string constants for the contact code in one interface: names for keys such as square,
 * scene, read and notice values, two XML file names with a list node name, and three fixed scene
 * type values.
 */
package com.jh.contact.util;

/**
 * 公用常量类
 */
public interface Constants {

    /**
     * Interface fields are implicitly public, static and final, and these literals are
     * compile-time constants that callers inline.
     */
    String SQUARE_ID = "squareid";
    String SUB_ID = "subId";
    String SCENE_TYPE = "scene_type";
    String SCENE_INDEX = "scene_index";
    String IS_SPECIAL_APP_SQUARE = "isSpecialAppSquare";
    String APPID_XML = "appId.xml";
    String SCENE_LIST_XML = "contactScene.xml";
    String SCENE_LIST_NODE_NAME = "note";
    String ISREAD = "isread";
    String SCENE_NAME = "scene_name";
    String SCENE_HAS_GET_HEAD = "scene_has_get_head";
    String CONTACT_DTO = "ContactDTO";
    String SCENE_TYPE_SYS = "system_msg";
    String SCENE_TYPE_CONTACT = "1920af7d-2aae-416c-a5e7-bcd108f91455";
    String SCENE_TYPE_AD = "20e19515-81a9-4e43-9c62-5fb3dd4e3895";
    String FROM_NOTICE = "from_notice";
}
