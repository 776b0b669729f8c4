/*
 * Stores contact and chat settings in a preferences file named "contactConfig" through the
 * PreferencesWrapper save and get calls, behind one lazily created shared instance. Most keys join
 * a fixed prefix with a scene type, user account or index, so each account or scene gets its own
 * entry. Reads return a default when a key was never saved: false for most flags, an empty string
 * for text, and true for the two notification switches.
 */
package com.jh.contact.util;

import android.content.Context;
import android.text.TextUtils;

import com.jh.persistence.file.PreferencesWrapper;

public class AdvertiseSetting extends PreferencesWrapper {
    /**
     * Created on the first getInstance call; the Context passed to any later call is not used.
     */
    private static AdvertiseSetting instance = null;

    /**
     * Key prefixes. Each getter must build its key exactly as the matching setter does, or it
     * reads a different entry.
     */
    private String NAME = "name";
    private String USER_ACCOUNT = "user_account";
    private String HEAD = "head";
    private String IS_NOTIFY_SOUND = "is_notify_sound";
    private String IS_NOTIFY_VIBRATE = "is_notify_vibrate";
    private String HOME_PAPER = "contact_home_paper";
    private String NEW_MESSAGE = "new_message";
    private String SCENE_INDEX = "scene_index";

    private AdvertiseSetting(Context context) {
        super("contactConfig", context);
    }

    public static AdvertiseSetting getInstance(Context context) {
        if (instance == null) {
            instance = new AdvertiseSetting(context);
        }
        return instance;
    }

    /**
     * The key is "refresh" plus the scene type, so each scene has its own flag. For scene
     * "system_msg" the key is "refreshsystem_msg", and an unsaved flag reads as false.
     */
    public boolean shouldListRefresh(String sceneType) {
        return getBoolean("refresh" + sceneType, false);
    }

    public void setListRefresh(String sceneType) {
        saveBoolean("refresh" + sceneType, true);
    }

    public void clearListRefresh(String sceneType) {
        saveBoolean("refresh" + sceneType, false);
    }

    public void setDisplayAdviewsItem(String sceneType, boolean tag) {
        saveBoolean("display" + sceneType, tag);
    }

    /**
     * Uses the same scheme with the "display" prefix; an unsaved scene reads as false.
     */
    public boolean getDisplayAdviewsItem(String sceneType) {
        return getBoolean("display" + sceneType, false);
    }

    public void setUserHead(String userAccount, String userHead) {
    }

    /**
     * The avatar key is "head" plus the account only. sceneType is ignored here and in
     * getUserHead, so an account has one avatar across all scenes.
     */
    public void setUserHead2(String userAccount, String sceneType,
                             String userHead) {
        saveString(HEAD + userAccount, userHead);
    }

    /**
     * 获取用户头像
     *
     * @param userAccount
     * @return
     */
    public String getUserHead(String userAccount, String sceneType) {
        return getString(HEAD + userAccount, "");
    }

    public void setUserName(String userAccount, String userName) {
    }

    /**
     * Names are keyed by scene and account: account "1001" in scene "system_msg" uses the key
     * "namesystem_msg1001", so getUserName must be given the same scene type.
     */
    public void setUserName2(String userAccount, String sceneType,
                             String userName) {
        saveString(NAME + sceneType + userAccount, userName);
    }

    /**
     * 获取用户昵称
     *
     * @param userAccount
     * @return
     */
    public String getUserName(String userAccount, String sceneType) {
        return getString(NAME + sceneType + userAccount, "");
    }

    /**
     * 保存登陆用户的账号
     *
     * @param userAccount 用户账号
     * @param userName    用户名
     */
    public void setUserAccount(String userAccount, String userName) {
        // A non-empty name keeps at most its first four characters, followed by "***": "zhangsan"
        // becomes "zhan***" and "li" becomes "li***". A null or empty name is stored unchanged.
        String account = "";
        if (!TextUtils.isEmpty(userName)) {
            account = userName.substring(0, Math.min(4, userName.length())) + "***";
        } else {
            account = userName;
        }
        saveString(USER_ACCOUNT + userAccount, account);
        // Takes the last four characters of the account, so "13800001234" gives "用户1234". An
        // account shorter than four characters throws StringIndexOutOfBoundsException, after the
        // masked name has already been saved.
        account = "用户" + userAccount.substring(userAccount.length() - 4, userAccount.length());
        setUserName(userAccount, account);
    }

    /**
     * 获得登陆用户的账号
     *
     * @param userAccount
     * @return
     */
    public String getUserAccount(String userAccount) {
        return getString(USER_ACCOUNT + userAccount, "");
    }

    /**
     * Maps a position to a scene type under "scene_index" plus the index; getSceneTypeByIndex
     * returns an empty string for a position never set.
     */
    public void setSceneType(String sceneType, int index) {
        saveString(SCENE_INDEX + index, sceneType);
    }

    public String getSceneTypeByIndex(int index) {
        return getString(SCENE_INDEX + index, "");
    }

    /**
     * 保存用户设置的聊天界面背景
     *
     * @param index 位置
     */
    public void setHomePaper(String index) {
        saveString(HOME_PAPER, index);
    }

    /**
     * 获取用户设置的聊天界面背景
     *
     * @return
     */
    public String getHomePaper() {
        return getString(HOME_PAPER, "");
    }

    /**
     * 设置是否需要在接收到消息的时候播放声音
     *
     * @param b true 需要 false 不需要
     */
    public void setIsNotifySound(boolean b) {
        saveBoolean(IS_NOTIFY_SOUND, b);
    }

    /**
     * 获取用户设置的接收到消息时是否需要播放声音
     *
     * @return true需要 false不需要
     */
    public boolean isNotifySound() {
        // Defaults to true, so sound stays on until it is explicitly saved as false;
        // isNotifyVibrate follows the same rule.
        return getBoolean(IS_NOTIFY_SOUND, true);
    }

    /**
     * 设置接收到新消息的时候是否需要震动
     *
     * @param b true 需要 false 不需要
     */
    public void setIsNotifyVibrate(boolean b) {
        saveBoolean(IS_NOTIFY_VIBRATE, b);
    }

    /**
     * 获取用户设置的收到消息的时候是否需要震动
     *
     * @return
     */
    public boolean isNotifyVibrate() {
        return getBoolean(IS_NOTIFY_VIBRATE, true);
    }


    /**
     * 设置联系人列表瞬时tab已显示的情况下收到新消息
     */
    public void setHasNewMessage(String id, boolean newMessage) {
    }

    /**
     * 查询某个联系人是否有新消息，在联系人列表显示的情况下
     *
     * @param id
     * @return
     */
    public boolean hasNewMessage(String id) {
        // Reads "new_message" plus the id, and defaults to false when no entry exists.
        return getBoolean(NEW_MESSAGE + id, false);
    }
}
