/*
 * Builds service URLs by appending endpoint paths to base addresses looked up in AddressConfig by
 * name, plus its CBC address. The paths are appended directly, with no separator added.
 */
package com.jh.contact.util;

import com.jh.common.app.application.AddressConfig;

/**
 * 网络地址常量类<br>
 *
 */
public interface HttpUtils {

    /**
     * Fields that call methods are not compile-time constants. They are evaluated once, when the
     * interface is initialized on first access, so AddressConfig changes after that are not picked
     * up.
     */
    String AD_URL_BASE = AddressConfig.getInstance().getAddress("JQYXAddress");

    String SNS_BASE = AddressConfig.getInstance().getAddress("SNSAddress");
    String DSS_BASE = AddressConfig.getInstance().getAddress("DSSAddress");
    String AD_REPLY = AD_URL_BASE + "Jinher.AMP.ADM.SV.MessageReplySV.svc/GetReply";
    String GOLD_SUBLEDGER = AD_URL_BASE
            + "Jinher.AMP.ADM.SV.MessageReplySV.svc/GoldSubLedger";
    String HISTORY_SQUARE_CHAT = SNS_BASE
            + "Jinher.AMP.SNS.SV.ChatQuery.svc/GetSquareHistoryChat";
    String GET_USERINFOS_URL = AddressConfig.getInstance().getCBCAddress() + "Jinher.AMP.CBC.SV.UserSV.svc/GetAppUserInfos";

    String GET_SCENES = SNS_BASE + "Jinher.AMP.SNS.SV.AppSceneQuerySV.svc/GetScenes";
    String GET_SCENE_USER = SNS_BASE + "Jinher.AMP.SNS.SV.AppSceneUserQuerySV.svc/GetSceneUser";
    String GET_USER_LOCATION = DSS_BASE + "Jinher.AMP.DSS.BP.SocialBP.svc/GetUserLocationList";
    String GET_SCENE_USERS_BY_INDEX = SNS_BASE + "Jinher.AMP.SNS.SV.AppSceneUserQuerySV.svc/GetSceneUsersByIndex";
}
