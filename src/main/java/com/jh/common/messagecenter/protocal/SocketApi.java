/*
 * Singleton front end to the native socket library. It initialises the native environment once
 * with the message-center address, app id and user id, sends GBK-encoded packets, and drains
 * incoming ones. openSocket (or add) calls initSocket and then startReceive, which hands timing to
 * the GetMsgTask from GetMsgFactory; each tick runs getMsgTask, which sends a heartbeat at most
 * once a minute and loops over getMsgWithReflect, passing each packet to Configuration. hasInit,
 * appId and userId are shared by initSocket, changeUser, closeSocket and logoutUser, and the ids
 * are mirrored into SharedPreferences.
 */
package com.jh.common.messagecenter.protocal;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.messagecenter.IFeedbackCallback;
import com.jh.common.messagecenter.IMessageHandler;
import com.jh.common.messagecenter.MessagePacket;
import com.jh.common.messagecenter.util.CountDownUtil;
import com.jh.common.test.R;
import com.jh.component.Configuration;
import com.jh.exception.JHException;
import com.jh.socketc.jni_socket_api;
import com.jh.util.GsonUtil;
import com.jh.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Socket服务类,用于设置SOCKET
 */
public class SocketApi {
	/**
	 * 消息中心ip地址
	 */
	private final String messageCenterIp = AddressConfig.getInstance().getMessageAddress();
	/**
	 * 消息中心端口号
	 */
	private static int messageCenterPort = 4888;
	/**
	 * 用于标识socket 是否初始化
	 */
	private boolean hasInit = false;

	private Context context;
	private String appId;
	private String userId;
	/**
	 * Created lazily by getInstance under the SocketApi class lock, the same lock that guards
	 * initSocket and DefaultGetMsgTask's alarm setup.
	 */
	private static SocketApi instance;
	/**
	 * 消息处理集合
	 */
	private ArrayList<IMessageHandler> handlers = new ArrayList<IMessageHandler>();

	private Object contactHandlerObj;
	
	private Object contactReqHandlerObj;

	private Object onlineHandlerObj;

	private boolean startAlarm = false;
	/** 默认消息接收时间间隔(3秒) */
	public static int MSG_CENTER_RECEIVER_INTERVAL = 3000;

	/**
	 * Epoch ms of the last heartbeat; 0 means none sent yet, so the first getMsgTask run sends one
	 * at once.
	 */
	private long preHeartTime = 0;

	private long currentHeartTime = 0;

	/**
	 * Counts only heartbeats sent on the 60-second schedule, not the first one.
	 */
	private int count = 0;

	private LogUtil logUtil;
	
	private CountDownUtil countDownUtil;
	
	private GetMsgTask getMsgs;

	/**
	 * 业务消息处理类
	 */
	private BusinessHandler busHandler = new BusinessHandler();

	/**
	 * Default reaction to a repeated registration reported by the server: closes the native socket
	 * and stops the periodic pull. setCallBack replaces it.
	 */
	private RepeateLogin callBack = new RepeateLogin() {
		@Override
		public void callBack() {
			jni_socket_api.CloseSocket();
			stopReceive();
		}
	};

	public interface RepeateLogin {
		/**
		 * 反复登录是调用，关闭socket
		 */
		void callBack();
	}

	/**
	 * Static and read only by InitSocketEnv, so a new port takes effect on the next
	 * initialisation, i.e. while hasInit is false.
	 */
	public static void setMessageCenterPort(int messageCenterPort) {
		SocketApi.messageCenterPort = messageCenterPort;
	}

	/**
	 * 添加一个消息处理者
	 * 
	 * @param handler
	 *        消息处理者
	 */
	public void add(IMessageHandler handler) {
		// 1.初始化socket
		openSocket();
		// 2.添加一个消息处理者
		addMessageHandler(handler);
	}
	
	public void addMessageHandler(IMessageHandler handler){
		// Skips null and handlers already present, so adding the same handler twice does not make
		// it see each packet twice.
		if (handler != null && !handlers.contains(handler)) {
			handlers.add(handler);
		}
	}

	/**
	 * 初始化
	 */
	public void openSocket() {
		// 获取应用id
		String appid = AppSystem.getInstance().getAppId();
		// 获取用户id
		String userId = getUserId();
		// 初始化socket相关工作
		initSocket(appid, userId);
		// 开启消息接收
		startReceive();
	}

	/**
	 * Returns null while ContextDTO is not initialised, in which case initSocket returns without
	 * initialising.
	 */
	private String getUserId() {
		String userId = null;
		if(ContextDTO.contextInit()){
			userId = ContextDTO.getUserId();
		}
		return userId;
	}

	/**
	 * 删除一个消息处理者
	 * 
	 * @param handler
	 *        消息处理者
	 */
	public void remove(IMessageHandler handler) {
		if (handler != null)
			handlers.remove(handler);
	}
	
	public void removeMessageHandler(IMessageHandler handler){
		remove(handler);
	}

	/**
	 * 初始化SOCKET环境变量(应用ID、用户ID)
	 * 
	 * @param appId
	 *        应用id
	 * @param userId
	 *        用户id
	 * 
	 */
	public void initSocket(String appId, String userId) throws SocketException {
		// Double-checked under the class lock so concurrent callers run InitSocketEnv once. With
		// an empty id it returns leaving hasInit false, so the next caller tries again.
		if (!hasInit) {
			synchronized (SocketApi.class) {
				if (!hasInit) {
					if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(userId))
						return;
					// 调用相关socket方法

					jni_socket_api.InitSocketEnv(messageCenterIp, messageCenterPort, userId, appId);

					// 重新赋值
					this.appId = appId;
					this.userId = userId;
					// Set only after InitSocketEnv returns, so a throw from the native call leaves
					// hasInit false.
					hasInit = true;
				}
			}
		}
	}

	/**
	 * 获取实例(单例模式)
	 * 
	 * @param context
	 * @return
	 */
	public static SocketApi getInstance(Context context) {
		if (instance == null) {
			synchronized (SocketApi.class) {
				if (instance == null) {
					instance = new SocketApi(context);
				}
			}
		}
		return instance;
	}

	private SocketApi(Context context) {
		// Stores the application context; the factory and handlers below still receive the context
		// as passed in.
		this.context = context.getApplicationContext();
		// Chooses the pull strategy that startReceive, stopReceive and setGetTime drive.
		getMsgs = GetMsgFactory.getTask(context);
		// These are the reflecthandler singletons, not the UserHandler class of this package.
		userHandler = com.jh.common.messagecenter.protocal.reflecthandler.UserHandler.getInstance();
		userHandler.setContext(context);
		updateHandler = com.jh.common.messagecenter.protocal.reflecthandler.UpdateHandler.getInstance();
		updateHandler.setContext(context);
		logUtil = LogUtil.newInstance(context, "message");
		countDownUtil = CountDownUtil.getInstance();
	}

	/**
	 * 用来切换登录用户
	 * 
	 * @param appId
	 *        应用ID
	 * @param userId
	 *        用户ID
	 */
	public void changeUser(String appId, String userId) {
		// The new ids are persisted first either way. If already initialised, the old pair is
		// removed from the live connection and the new pair added; otherwise initSocket attempts a
		// full start, which does nothing when either id is empty.
		saveAppIdSF(appId);
		saveUserIdSF(userId);
		if (hasInit) {
			// 将原user从socket中删除
			if (!TextUtils.isEmpty(this.appId) && !TextUtils.isEmpty(this.userId)) {
				jni_socket_api.RemoveApp(this.userId, this.appId);
			}
			// 重新赋值
			this.appId = appId;
			this.userId = userId;
			//将新的appid添加到socekt中
			if (!TextUtils.isEmpty(this.appId) && !TextUtils.isEmpty(this.userId)) {
				jni_socket_api.AddApp(this.userId, this.appId);
			}
		} else {
			// 初始化
			initSocket(appId, userId);
		}
	}

	/**
	 * @param hasInit
	 *        the hasInit to set
	 */
	public void setHasInit(boolean hasInit) {
		this.hasInit = hasInit;
	}

	/**
	 * 关闭socket
	 */
	public void closeSocket() {
		 // Unlike logoutUser, RemoveApp runs here without checking the ids; only CloseSocket is
		 // guarded. Clearing hasInit makes the next initSocket re-run InitSocketEnv.
		 jni_socket_api.RemoveApp(userId, appId);
		try {
			jni_socket_api.CloseSocket();
		} catch (Exception e) {
			e.printStackTrace();
		}
		hasInit = false;
	}

	/**
	 * 使用户退出登录，从消息中心退出
	 */
	public void logoutUser() {
		if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(userId)) {
			jni_socket_api.RemoveApp(userId, appId);
		}
		// Fields and stored ids become empty while hasInit stays as it is, so a later changeUser
		// adds the new pair with AddApp instead of re-initialising.
		appId = "";
		userId = "";
		saveAppIdSF("");
		saveUserIdSF("");
	}

	/**
	 * 发送反馈确认包
	 * 
	 * @param packetId 反馈包ID
	 */
	public void sendReceivePacket(long packetId) {
		jni_socket_api.SendAckPacket(packetId);
	}

	/**
	 * 发送消息
	 * 
	 * @param headers
	 *        发送消息构造的header（由于不同消息发送方式不同）
	 * @param content
	 *        消息体
	 */
	public void sendMessage(String userId, String appId, HashMap<String, String> headers, String content) {
		// Initialises on first use with the sender's ids; once hasInit is true the ids passed here
		// are not sent to InitSocketEnv again.
		initSocket(appId, userId);

		// A packet id of 0 means the native layer could not create a packet.
		long packetID = jni_socket_api.CreatePacket();
		// 建立发送包失败
		if (packetID == 0L) {
			throw new SocketException(context.getString(R.string.build_send_pakage_fail));
		}

		// 设置要发送消息命令字
		for (Iterator<String> keyIterator = headers.keySet().iterator(); keyIterator.hasNext();) {
			String keyString = keyIterator.next();
			jni_socket_api.SetCommand(packetID, keyString, headers.get(keyString));
		}
		try {
			// The body goes out as GBK bytes in the msg field, matching the GBK decoding of
			// incoming msg fields; if GBK is unsupported the packet is sent without a body.
			jni_socket_api.SetCommand_GBK(packetID, "msg", content.getBytes("gbk"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// 发送消息
		if (jni_socket_api.SendPacket(packetID) == 0) {
			throw new SocketException(context.getString(R.string.send_message_fail));
		}
	}
	/**
	 * 发送消息
	 *
	 * @throws SocketException
	 */
	public void sendMessage(String userId, String content, String receiverId, String appId, String guid) throws SocketException {
		// Chat headers: fromuid is the sender, touid the receiver and msgid the caller's guid.
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("xns", "XNS_CHAT_MSG");
		headers.put("cmd", "SEND_MSG");
		headers.put("fromuid", userId);
		headers.put("touid", receiverId);
		headers.put("appid", appId);
		headers.put("msgid", guid);
		//调用发送
		sendMessage(userId, appId, headers, content);
	}

	public void GetOnLineNumberOfPeople(String userId, String appId) throws SocketException {
		initSocket(appId, userId);
		long packetID = jni_socket_api.CreatePacket();
		// 建立发送包失败
		if (packetID == 0L) {
			throw new SocketException("建立发送包失败");
		}
		// The countdown starts before sending and is stopped only when the send fails; a
		// successful send leaves it running.
		countDownUtil.startTime();
		jni_socket_api.SetCommand(packetID, "xns", "XNS_CHAT_MSG");
		jni_socket_api.SetCommand(packetID, "cmd", "GET_ONLINE_USER");
		jni_socket_api.SetCommand(packetID, "fromuid", userId);
		jni_socket_api.SetCommand(packetID, "touid", "0");//查询所有在线人数
		jni_socket_api.SetCommand(packetID, "appid", appId);

		// 发送消息
		if (jni_socket_api.SendPacket(packetID) == 0) {
			countDownUtil.stopTime();
			throw new SocketException("发送消息失败");
		}
	}

	/**
	 * 开启消息基站定时循环接收消息(默认3秒)
	 */
	public void startReceive() {
		// Delegates to the chosen GetMsgTask; for DefaultGetMsgTask a second call while running
		// has no effect.
		getMsgs.startGet();
	}

	/**
	 * 停止消息基站定时循环接收消息(默认3秒)
	 */
	public void stopReceive() {
		getMsgs.stopGet();
	}
	
	private com.jh.common.messagecenter.protocal.reflecthandler.UserHandler userHandler;
	private com.jh.common.messagecenter.protocal.reflecthandler.UpdateHandler updateHandler;
	
	/**
	 * 客服消息回调接口
	 * @param feedbackCallback 用于使用者实现消息通知
	 */
	public void setFeedBackCallBack(IFeedbackCallback feedbackCallback){
		if(userHandler != null){
			userHandler.setFeedbackCallback(feedbackCallback);
		}
	}
	/**
	 * 设置网络请求时间
	 * @param timeout
	 */
	public void setTimeOut(int timeout){
		if(countDownUtil != null){
			countDownUtil.setTimeOut(timeout);
		}
	}
	
	/**
	 * 设置消息拉取时间
	 * @param miliSecond
	 */
	public void setGetTime(int miliSecond){
		// Stop then start is needed because the interval is read only when the alarm is scheduled:
		// with DefaultGetMsgTask, setGetTime(5000) cancels the 3000 ms alarm and schedules a 5000
		// ms one.
		MSG_CENTER_RECEIVER_INTERVAL = miliSecond;
		
		stopReceive();
		startReceive();
	}
	
	
	/**
	 * 打印发消息日志
	 */
	private void log() {
		// Runs on every poll, so the ids are written to the message log on each pull.
		if (!TextUtils.isEmpty(appId)) {
			logUtil.warn("appId", appId);
		}
		if (!TextUtils.isEmpty(userId)) {
			logUtil.warn("userId", userId);
		}
	}

	public void setCallBack(RepeateLogin callBack) {
		this.callBack = callBack;
	}
	
	/**
	 * Body of each pull tick; all exceptions are caught and printed so none escapes doTask.
	 */
	protected BaseTask getMsgTask = new BaseTask(){
		@Override
		public void doTask() throws JHException {
			try {
				// First run sends a heartbeat at once; later ones go out once 60000 ms have
				// passed, e.g. about every 20th tick at the 3000 ms default.
				if (preHeartTime == 0) {
					jni_socket_api.SendHeartBeat();
					preHeartTime = System.currentTimeMillis();
				}
				currentHeartTime = System.currentTimeMillis();
				// 一分钟心跳
				if (currentHeartTime - preHeartTime >= 60000) {
					jni_socket_api.SendHeartBeat();
					preHeartTime = currentHeartTime;
					count++;
					}
				 boolean hasMoreMessage;
				 // Keeps pulling while each packet carried a msgid; stops at the first empty poll
				 // or the first packet without a msgid.
				 do{
					 hasMoreMessage = getMsgWithReflect();
				 }while(hasMoreMessage);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * 消息基站获取消息
	 */
	private boolean getMsg() {
		// Same packet reading as getMsgWithReflect but dispatches in-class: BUSI_MSG goes to
		// busHandler, SYS_MSG is dropped and any other type goes to every registered
		// IMessageHandler. getMsgTask calls getMsgWithReflect instead.
		boolean getMoreMessage = false, isBusiMsg = false, hasNewMessage = false;
		long packId = 0;
		packId = jni_socket_api.GetPacket();
		String sData = null;
		log();
		if (packId != 0) {
			String msgType, appId;
			try {
				final String sXns = jni_socket_api.GetCommand(packId, "xns");
				final String sCmd = jni_socket_api.GetCommand(packId, "cmd");
				String ret = jni_socket_api.GetCommand(packId, "ret");
				String reback = jni_socket_api.GetCommand(packId, "reback");
				// ret 2 on a client registration reply triggers callBack, which closes the socket
				// and stops pulling; the rest of this packet is still processed.
				if ("XNS_ROUTER".equalsIgnoreCase(sXns)
						&& "REGISTER_CLIENT".equalsIgnoreCase(sCmd) && ret.equalsIgnoreCase("2")) { // 重复请求停止请求
					callBack.callBack();
				}
				msgType = jni_socket_api.GetCommand(packId, "msgtype");
				appId = jni_socket_api.GetCommand(packId, "appid");
				final String msgIdsString = jni_socket_api.GetCommand(packId, "msgid");
				if (msgIdsString != null) {
					sData = new String(jni_socket_api.GetCommand_GBK(packId, "msg"), "gbk");
					getMoreMessage = true;
					Log.d("messageCenter", "sData is :"+sData);
					/*
					 * sData数据格式(二维JSON数据):["1","2","3"] 或者是
					 * [["1.1","1.2"],["2.1","2.2"],["3.1","3.2"]]
					 */
					List<String> msgids = null;
					List<List> msgs = null;
					try {
						// Normal case: msgid is a JSON array of ids and msg a JSON array of
						// arrays, one inner list per id. On failure msgid is taken as one id: a
						// msg starting with "[" becomes one flat list, anything else a one-element
						// list, e.g. msgid a1 with msg hello gives [a1] and [[hello]]. An empty
						// msg leaves both null.
						msgids = GsonUtil.parseList(msgIdsString, String.class);
						msgs = GsonUtil.parseList(sData, List.class);
					} catch (Exception e) { // 转化msgids数据格式(二维数组转一维数组)
						if (!TextUtils.isEmpty(sData)) {
							if (sData.startsWith("[")) {
								msgids = new LinkedList<String>();
								msgids.add(msgIdsString);
								msgs = new LinkedList<List>();
								msgs.add(GsonUtil.parseList(sData, String.class));
							} else { // 转化msgs数据格式(一维数组转二维数组)
								msgids = new LinkedList<String>();
								msgids.add(msgIdsString);
								msgs = new LinkedList<List>();
								List<String> msg = new LinkedList<String>();
								msg.add(sData);
								msgs.add(msg);
							}
						}
					}
					// 业务消息
					if (isBusiness(msgType)) {
						busHandler.setPacketId(packId);
						MessagePacket packet = busHandler.process(msgids, msgs, appId, msgType);
						// Only when busHandler produced messages is the packet kept; otherwise it
						// is acknowledged and destroyed below.
						if(packet != null && packet.getMessages() != null && packet.getMessages().size() > 0){
							hasNewMessage = true;
						}
						isBusiMsg = true;
					}
					// 系统消息，不做处理
					else if (isSys(msgType)) {

					} else {
						for (IMessageHandler handler : handlers) {
							handler.handleMessage(packId);
						}
					}
					// Non-business packets are acknowledged only when reback is 1 and are always
					// destroyed; business packets with messages are left alive for busHandler,
					// which was given the packet id.
					if (!isBusiMsg) {
						if (reback.equalsIgnoreCase("1")) {
							jni_socket_api.SendAckPacket(packId); // 返回成功回执
						}
						jni_socket_api.DestroyPacket(packId); // 释放内存
					} else {
						if (!hasNewMessage) {
							jni_socket_api.SendAckPacket(packId); // 返回成功回执
							jni_socket_api.DestroyPacket(packId); // 释放内存
						}
					}
				}
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

		}
		return getMoreMessage;

	}
	
	/**
	 * Reads one packet and hands the parsed ids and bodies to Configuration.handleMessage together
	 * with packId, reback, xns and cmd, which then takes care of acknowledging and freeing it.
	 * Returns true only when the packet had a msgid.
	 */
	private boolean getMsgWithReflect() {
		boolean getMoreMessage = false, isBusiMsg = false, hasNewMessage = false;
		long packId = 0;
		packId = jni_socket_api.GetPacket();
		String sData = null;
		log();
		if (packId != 0) {
			String msgType, appId;
			try {
				final String sXns = jni_socket_api.GetCommand(packId, "xns");
				final String sCmd = jni_socket_api.GetCommand(packId, "cmd");
				String ret = jni_socket_api.GetCommand(packId, "ret");
				String reback = jni_socket_api.GetCommand(packId, "reback");
				if ("XNS_ROUTER".equalsIgnoreCase(sXns)
						&& "REGISTER_CLIENT".equalsIgnoreCase(sCmd) && ret.equalsIgnoreCase("2")) { // 重复请求停止请求
					callBack.callBack();
				}
				msgType = jni_socket_api.GetCommand(packId, "msgtype");
				appId = jni_socket_api.GetCommand(packId, "appid");
				final String msgIdsString = jni_socket_api.GetCommand(packId, "msgid");
				if (msgIdsString != null) {
					sData = new String(jni_socket_api.GetCommand_GBK(packId, "msg"), "gbk");
					getMoreMessage = true;
					Log.d("messageCenter", "sData is :"+sData);
					/*
					 * sData数据格式(二维JSON数据):["1","2","3"] 或者是
					 * [["1.1","1.2"],["2.1","2.2"],["3.1","3.2"]]
					 */
					List<String> msgids = null;
					List<List> msgs = null;
					try {
						msgids = GsonUtil.parseList(msgIdsString, String.class);
						msgs = GsonUtil.parseList(sData, List.class);
					} catch (Exception e) { // 转化msgids数据格式(二维数组转一维数组)
						if (!TextUtils.isEmpty(sData)) {
							if (sData.startsWith("[")) {
								msgids = new LinkedList<String>();
								msgids.add(msgIdsString);
								msgs = new LinkedList<List>();
								msgs.add(GsonUtil.parseList(sData, String.class));
							} else { // 转化msgs数据格式(一维数组转二维数组)
								msgids = new LinkedList<String>();
								msgids.add(msgIdsString);
								msgs = new LinkedList<List>();
								List<String> msg = new LinkedList<String>();
								msg.add(sData);
								msgs.add(msg);
							}
						}
					}
					if (isBusiMsg && !hasNewMessage) {
						jni_socket_api.SendAckPacket(packId); // 返回成功回执
						jni_socket_api.DestroyPacket(packId); // 释放内存
					}
				// Reached even when parsing left msgids and msgs null because the msg body was
				// empty.
				Configuration.getInstance(context).handleMessage(msgids,msgs,appId,msgType,packId,reback,sXns,sCmd);
				} else {
					// a packet with no message id reaches no processor: acked and freed here
					if ("1".equalsIgnoreCase(reback)) {
						jni_socket_api.SendAckPacket(packId);
					}
					jni_socket_api.DestroyPacket(packId);
				}
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

		}
		return getMoreMessage;

	}

	/***
	 * 判断是否为在线人数返回值类型
	 * 
	 * @param sXns
	 * @param sCmd
	 * @return
	 */
	private boolean isOnLine(final String sXns, final String sCmd) {
		return sCmd.equalsIgnoreCase("GET_ONLINE_USER")
				&& sXns.equalsIgnoreCase("XNS_CHAT_MSG");
	}
	/**
	 * 判断是否是联系人消息
	 * @param sXns
	 * @param sCmd
	 * @return
	 */
	private boolean isContact(String sXns, String sCmd) {
		return (sXns.equalsIgnoreCase("XNS_CHAT_MSG") && sCmd
				.equalsIgnoreCase("PUSH_MSG"));
	}
	
	private boolean isContactReq(String sXns, String sCmd) {
		return (sXns.equalsIgnoreCase("XNS_CHAT_MSG") && sCmd
				.equalsIgnoreCase("SEND_MSG"));
	}
	
	private boolean isUpdate(String msgtype) {
		return msgtype.equals("UP_MSG");
	}
	
	/**
	 * equals is case-sensitive here, while isUser and isAdvertisement ignore case; a null type
	 * throws NullPointerException.
	 */
	private boolean isSys(String msgtype){
		return msgtype.equals("SYS_MSG");
	}
	
	private boolean isBusiness(String msgtype){
		return msgtype.equals("BUSI_MSG");
	}
	
	private boolean isUser(String msgtype){
		return msgtype.equalsIgnoreCase("USER_MSG");
	}
	
	private boolean isAdvertisement(String msgtype){
		return msgtype.equalsIgnoreCase("APPAD_MSG");
	}


	 /**
	 * 用来保存appid
	 * @param appId
	 */
	 private void saveAppIdSF(String appId){
		 // Stored in the rootbroadreceiver preferences file with commit, which writes
		 // synchronously, so getAppIdFromSF sees the value right after.
		 SharedPreferences sp = context.getSharedPreferences("rootbroadreceiver", Context.MODE_PRIVATE);
		 SharedPreferences.Editor editor = sp.edit();
		 editor.putString("rootbc_appId", appId);
		 editor.commit();
	 }
	 
	 /**
	  * 用来保存userId
	  * @param userId
	  */
	 private void saveUserIdSF(String userId){
		 SharedPreferences sp = context.getSharedPreferences("rootbroadreceiver", Context.MODE_PRIVATE);
		 SharedPreferences.Editor editor = sp.edit();
		 editor.putString("rootbc_userId", userId);
		 editor.commit();
	 }
	 
	 /**
	  * Returns the id last saved by changeUser or logoutUser, or an empty string when none was
	  * saved.
	  */
	 public String getAppIdFromSF(){
		 SharedPreferences sp = context.getSharedPreferences("rootbroadreceiver", Context.MODE_PRIVATE);
		 String appId = sp.getString("rootbc_appId", "");
		 return appId;
	 }
	 
	 public String getUserIdFromSF(){
		 SharedPreferences sp = context.getSharedPreferences("rootbroadreceiver", Context.MODE_PRIVATE);
		 String userId = sp.getString("rootbc_userId", "");
		 return userId;
	 }
}
