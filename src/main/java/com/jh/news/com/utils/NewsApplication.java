/*
 * Sets up the news app's process-wide services and handles the push messages it receives. onCreate
 * reads the layout style, registers local login broadcast receivers and sets HTTP defaults. It
 * also starts a background thread that wires the message, push and contact handlers. handleMessage
 * parses each pushed message, routes it by type to listeners, notifications, the disclosure store
 * or the contact chat, and then records it in the local message store. Static fields hold the
 * application instance, a cached user, a reusable thread pool and cached default newspaper id and
 * name.
 */
package com.jh.news.com.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AppSystem;
import com.jh.common.application.IUserInfo;
import com.jh.common.application.PublicApplication;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.common.messagecenter.DefaultMessageHandler;
import com.jh.common.messagecenter.IMessageHandler;
import com.jh.common.messagecenter.JHMessage;
import com.jh.common.messagecenter.MesReceiveControlPre;
import com.jh.common.messagecenter.MessageClient;
import com.jh.common.messagecenter.MessagePacket;
import com.jh.common.messagecenter.notification.NotifyManager;
import com.jh.common.share.webservice.ShareAppIdServiceFromServer;
import com.jh.contact.ContactActivity;
import com.jh.contact.ContactDetailActivity;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.MessageBody;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.contact.util.DefaultSquareMsgObserver;
import com.jh.contact.util.MessageHandlerUtil;
import com.jh.contact.util.SquareMessageHandler;
import com.jh.exception.JHException;
import com.jh.market.activity.MarketMainActivity;
import com.jh.market.callback.PushMessageHandler;
import com.jh.market.task.GetSceneTask;
import com.jh.net.JHHttpClient;
import com.jh.news.R;
import com.jh.news.com.message.AppMessage;
import com.jh.news.com.message.AppMessageType;
import com.jh.news.com.preferences.NewsPreferences;
import com.jh.news.com.receiver.LogoutReceiver;
import com.jh.news.disclose.activity.NewsDisclosedActivity;
import com.jh.news.disclose.controller.GetDiscloseInfoTask;
import com.jh.news.disclose.controller.IGetDisclosedInfoResult;
import com.jh.news.disclose.controller.QueryCallBack;
import com.jh.news.disclose.model.DisclosedInfoDTO;
import com.jh.news.disclose.model.IDisclosedArrive;
import com.jh.news.disclose.model.db.RevelationDBHelper;
import com.jh.news.favor.controller.IAddResult;
import com.jh.news.imageandtest.activity.AtlasContentActivity;
import com.jh.news.more.db.NewsMessageDBHelper;
import com.jh.news.news.activity.NewsContentActivity;
import com.jh.news.news.db.ColumnDBHelper;
import com.jh.news.news.model.INewsArrive;
import com.jh.news.news.model.INewsArriveForHomePaperActivityOnly;
import com.jh.news.news.model.IPartArrive;
import com.jh.news.news.model.NewsMessage;
import com.jh.news.start.activity.IFaceTheme;
import com.jh.news.start.activity.InitAcitivity;
import com.jh.news.usercenter.model.ReturnUserDTO;
import com.jh.news.usercenter.model.User;
import com.jh.news.usercenter.model.UserSettingHelper;
import com.jh.news.v4.HomePaperActivity;
import com.jh.news.v4.newui.HomeActivityGrid;
import com.jh.news.v4.newui.RedPointManagement;
import com.jh.paymentcomponent.manager.LoginBroadCastHandler;
import com.jh.util.GUID;
import com.jh.util.GsonUtil;
import com.jinher.gold.message.GoldMessageHandler;
import com.jinher.gold.receive.ClearGoldNotifcationReceiver;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each listener field holds one reference set by a screen through its setter and is read only when
 * a packet arrives; a null listener is skipped.
 */
public class NewsApplication  extends PublicApplication  implements IMessageHandler{
	private List<String> words;
	private static final int TYPE = 1;
	/**
	 * Created lazily by getmThreadPool; shutdown() clears it so the next call builds a new pool.
	 */
	private static ExecutorService mThreadPool;
	/**
	 * Assigned in onCreate; until then getInstance constructs a plain object instead.
	 */
	private static NewsApplication mInstance = null;
	// home专题列表更新回调
	private INewsArriveForHomePaperActivityOnly mINewsArrive;
	
	private IPartArrive partArrive;
	// 新闻列表更新回调
	private INewsArrive callback;
	/**
	 * Loaded from preferences on the first getUser_2 call and replaced only by setUser.
	 */
	private static User mUser;
	// 是否使用物理键
	private boolean mBKeyRight = true;
	// 是否 启动动画
	public static boolean isInitActivityStart = false;
	private static final String STRKEY = "";
	/**
	 * Filled from a string resource in onCreate and spliced into the disclosure reply notification
	 * text in handleMessage.
	 */
	public static String baoliao;
	/** 是否未加载新闻 */
	private boolean exceptionLoad = false;
	private DefaultMessageHandler messageHandler;
	/**
	 * Cache for getDefaultNewsId; it stays empty until the assets yield a non-empty id.
	 */
	private static String defaultNewsId;
	private static String defaultNewsName;
	/**
	 * The layoutType value from appId.xml. "0" picks HomePaperActivity and skips the home-list
	 * callback and red-point saving; any other value uses HomeActivityGrid.
	 */
	private String uiStyle;
	// 爆料回调
	private IDisclosedArrive disclosedCallback;
	//收藏添加回调
	private IAddResult newsAddResult;
	/**
	 * When false, notifyActivityCancel reopens HomePaperActivity; showHome and cancelHome toggle
	 * it.
	 */
	private boolean showHomePaper = false;
	public void showHome() {
		showHomePaper = true;
	}
	public void cancelHome() {
		showHomePaper = false;
	}
	/**
	 * FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the application context;
	 * CLEAR_TOP brings an existing HomePaperActivity forward and finishes the activities above it.
	 */
	@Override
	public void notifyActivityCancel() {
		if (!showHomePaper) {
			Intent intent = new Intent();
			intent.setClass(this, HomePaperActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}
	/** 日间模式切换 */
	private IFaceTheme faceTheme;
	/**
	 * Only one theme listener is kept, so setfaceTheme replaces any earlier one; with none set,
	 * the change is dropped.
	 */
	public void notifyThemeChanged(int theme) {
		if (faceTheme != null)
			faceTheme.faceChange(theme);
	}
	public void setfaceTheme(IFaceTheme faceTheme) {
		this.faceTheme = faceTheme;
	}
	@Override
	public void onCreate() {
		// Auto-update is switched off before the base onCreate runs, so the setting is already in
		// place during that startup.
		super.setAutoUpdate(false);
		super.onCreate();
		
		uiStyle = AppSystem.getInstance().readXMLFromAssets(
				"appId.xml", "layoutType");
		// From here on, getInstance returns this running application rather than building a new
		// object.
		mInstance = this;
		// 爆料功能的名称，爆料回复通知中用到
		baoliao = getString(R.string.disclose);
		
		// LocalBroadcastManager delivers only in-process broadcasts, so only this app's
		// "com.jh.login.broadcast" intents reach the logout receiver.
		LogoutReceiver logoutBroadcatReciever = new LogoutReceiver(this);
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.jh.login.broadcast");
		localBroadcastManager.registerReceiver(logoutBroadcatReciever,intentFilter);
		AppSystem.getInstance().setContext(this);
		// The action is added to intentFilter a second time, and the gold receiver is registered
		// with that same filter.
		intentFilter.addAction("com.jh.login.broadcast");
		ClearGoldNotifcationReceiver cr = new ClearGoldNotifcationReceiver();
		localBroadcastManager.registerReceiver(cr,intentFilter);
		System.out
				.println("newsapplication>>>>>>>>>>>>>>>>>>>>>>>>>>>><<<<<<<<<<<<oncreate");
		
		LoginBroadCastHandler.getInstance(this).registLoginBroadCast();
		// Message-center setup and the login user id lookup run off the main thread, so onCreate
		// returns without waiting; nothing here guarantees they have finished when onCreate
		// returns.
		Thread mThread = new Thread() {
			@Override
			public void run() {
				initMessageCenter();
				ILoginService.getIntance().getLoginUserId();
			}
		};
		mThread.start();

		ShareAppIdServiceFromServer.getShareAppId(this);
		// Global HTTP policy: 2 retries, and 40000 ms (40 s) for both the connect and read
		// timeouts.
		JHHttpClient.setGlobalRetryTimes(2);
		JHHttpClient.setGlobalConnectTimeout(40000);
		JHHttpClient.setGlobalReadTimeout(40000);
	}
	/** 获取用户信息 */
	@Override
	public void getUserInfo(IUserInfo callback) {
		
		// If the user is not logged in, LoginActivity is opened and the callback is never invoked.
		if (ILoginService.getIntance().isUserLogin()) {
			User user = getUser_2();
			
			// A cached user with a non-empty id answers at once. Otherwise queryData is given
			// GetUserInfo, which re-checks and answers later.
			if (user.getReturnUserDTO().getUserId() != null
					&& !user.getReturnUserDTO().getUserId()
							.equals("")) {
				ReturnUserDTO returnUser = user.getReturnUserDTO();
				if (callback != null) {
					callback.userInfo(returnUser.getUserId(),
							returnUser.getUserName(),
							returnUser.getPhoto());
				}
			} else {
		
				user.queryData(this, new GetUserInfo(callback));
			}
		} else {
		
			// 未登陆
			Intent intent = new Intent(this,LoginActivity.class);
			// NEW_TASK is required to start an activity from the application context.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.startActivity(intent);
		}
	}
	/** 获用户信息内部类 */
	private class GetUserInfo implements Runnable {
		private IUserInfo callback;

		public GetUserInfo(IUserInfo callback) {
			this.callback = callback;
		}

		@Override
		public void run() {
			User user = getUser_2();
			NewsApplication.getInstance().setUser(user);
			if (user.getReturnUserDTO().getUserId() != null
					&& !user.getReturnUserDTO().getUserId()
							.equals("")) {
				ReturnUserDTO returnUser = user.getReturnUserDTO();
				if (callback != null) {
					callback.userInfo(returnUser.getUserId(),
							returnUser.getUserName(),
							returnUser.getPhoto());
				}
			}
		}
	}
	/**
	 * 回收时 关闭线程池
	 */
	@Override
	public void onTerminate() {
		getmThreadPool().shutdownNow();
		ColumnDBHelper.getInstance().shutdown();
		if (messageHandler != null)
			MessageClient.getInstance().unregeditHandler(this, messageHandler);
		MessageHandlerUtil.getInstance().unregisterHandler(this);
		PushMessageHandler.getInstance().unregisterPushMessage(this);
		SquareMessageHandler.getInstance(this).unregeditSquareMessage();
		SquareMessageHandler.getInstance(this).clearAllObserver();
		super.onTerminate();
	}
	public static NewsApplication getInstance() {
		if (mInstance == null)
			mInstance = new NewsApplication();
		return mInstance;
	}
	public void setKeyRight(boolean key) {
		this.mBKeyRight = key;
	}
	/**
	 * The first call reads the user from preferences using the application context. Later calls
	 * return the same object until setUser replaces it.
	 */
	public static User getUser_2() {
		if (mUser == null)
			mUser = User.getUserPreferences(getInstance()
					.getApplicationContext());
		return mUser;
	}
	public static void setUser(User user) {
		mUser = user;
	}
	/**
	 * A null, shut-down or terminated pool is replaced with a new cached pool, so callers after
	 * onTerminate or shutdown() still get a working executor. The cached pool creates threads on
	 * demand and reuses idle ones.
	 */
	public static ExecutorService getmThreadPool() {
		if (mThreadPool == null) {
			mThreadPool = Executors.newCachedThreadPool();
		} else if (mThreadPool.isShutdown() || mThreadPool.isTerminated()) {
			mThreadPool = Executors.newCachedThreadPool();
		}
		return mThreadPool;
	}
	/** 线程池是否可用 */
	public static boolean isThreadOk() {
		return !(getmThreadPool().isShutdown() || getmThreadPool().isTerminated());
	}
	/**
	 * shutdownNow interrupts running tasks and drops queued ones. Nulling the field makes the next
	 * getmThreadPool call build a fresh pool.
	 */
	public static void shutdown() {
		if (mThreadPool != null) {
			try {
				mThreadPool.shutdownNow();
				mThreadPool = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/** 获取搜索关键词 */
	public List<String> getWords() {
		return words;
	}
	public void setWords(List<String> words) {
		this.words = words;
	}
	public INewsArriveForHomePaperActivityOnly getmINewsArrive() {
		return mINewsArrive;
	}
	/** 设置home新闻列表刷新回调 */
	public void setmINewsArrive(
			INewsArriveForHomePaperActivityOnly mINewsArrive) {
		this.mINewsArrive = mINewsArrive;
	}
	public IPartArrive getPartArrive() {
		return partArrive;
	}
	/**
	 * Receives the raw JSON content of part-update messages; setting a new listener replaces the
	 * old one.
	 */
	public void setPartArrive(IPartArrive partArrive) {
		this.partArrive = partArrive;
	}
	public INewsArrive getCallback() {
		return callback;
	}
	/**
	 * Receives hasNews for news messages, but only while push is enabled and within the
	 * notification time window.
	 */
	public void setCallback(INewsArrive callback) {
		this.callback = callback;
	}
	@SuppressWarnings("deprecation")
	private void initMessageCenter() {
		try {
			AppSystem.getInstance().setContext(getApplicationContext());
			// Static hook that tells the contact module which activity is the app's own entry.
			ContactActivity.userAppClass = MarketMainActivity.class;
			AdvertiseSetting.getInstance(this).setHomePaper(
					HomePaperActivity.class.getName()); // 注入广告默认跳转链接
			PushMessageHandler.getInstance().registerPushMessage(this);
			ContactDetailHelper.getInstance(this).updateAllState();
			MessageHandlerUtil.getInstance().registerHandler(this);
			SquareMessageHandler.getInstance(this).registerSquareMessage();
			DefaultSquareMsgObserver defaultSquareMsgObserver = new DefaultSquareMsgObserver();
			SquareMessageHandler.getInstance(this).addObserver(
					defaultSquareMsgObserver);
			GetSceneTask.getScenes();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void handleMessage(MessagePacket packet) {
	  		
		// A null packet or a null message list is ignored. Otherwise the gold handler sees the
		// whole packet first, then each message is parsed and routed.
		if (packet != null && packet.getMessages() != null) {
			GoldMessageHandler goldMessageHandler = new GoldMessageHandler();
			goldMessageHandler.handleMessage(packet);
			
			for (JHMessage jhMessage : packet.getMessages()) {
				
				try {
					// A JHException from parsing skips routing, but the message is still stored
					// below.
					AppMessage newNews = GsonUtil.parseMessage(
							jhMessage.getContent(), AppMessage.class);
					// Message types are routed on getAppType(): news, part update, disclosure
					// reply, and 4 = contact push. Any other value falls through straight to the
					// message store below.
					if (newNews.getAppType() == AppMessageType.NEWS) {
						// 皮肤切换时可能会导致 callback为空
						if (!"0".equals(uiStyle)) {
							if (mINewsArrive != null) {
								mINewsArrive.hasNewsForHomePaperActivityOnly(
										newNews.getFirstPartId(),
										newNews.getPartId());
							}
							RedPointManagement.getInstance().saveState(
									newNews.getFirstPartId(),
									newNews.getPartId());
						}
						NewsPreferences.getInstance().setNew();
						boolean isShow = newNews.isIsShow();
						// Notifications and the news-list callback both require push to be enabled
						// and the current time to be within the notification window.
						if (MesReceiveControlPre.getInstance(
								getApplicationContext())
								.isPushMessageEnable()
								&& MesReceiveControlPre.getInstance(
										getApplicationContext())
										.isInNotificationTime()) {
							if (isShow) {
								// True means the message names no authority or gold group, so the
								// notification opens the article itself. Otherwise it opens a home
								// or start screen.
								boolean isHasNewsLimit = getMessageNewsStatus(newNews);
								if (isHasNewsLimit) {
									// newsType 1 opens the atlas viewer; any other value opens
									// NewsContentActivity marked "fromNote".
									if(newNews.getNewsType() == 1){ //图集
									
										Intent intent = AtlasContentActivity.getIntent(this, newNews.getBizId(),
												newNews.getTitle(), newNews.getPartId());
										String sender = getApplicationContext()
												.getString(R.string.have_a_newst_news);
										// Every news notification passes the same 11232 argument;
										// the atlas path passes 17 where the other news paths pass
										// 18.
										NotifyManager
												.getManager()
												.notifyMessageToActivity(
														sender,
														R.drawable.icon,
														newNews.getTitle(),
														sender,
														intent,
														17,
														11232,
														null);
									}else{//新闻
										Intent intent = NewsContentActivity
												.getIntent(this, newNews
														.getBizId(),
														newNews.getPartName(),
														"fromNote",
														newNews.getTitle(),
														newNews.getPartId());	
										String sender = getApplicationContext()
												.getString(R.string.have_a_newst_news);
										NotifyManager
												.getManager()
												.notifyMessageToActivity(
														sender,
														R.drawable.icon,
														newNews.getTitle(),
														sender,
														intent,
														18,
														11232,
														null);
									}
									
									
								} else {
									// Restricted news opens the layout's home screen when the app
									// is in front, and the InitAcitivity start screen otherwise.
									if (isRunningForeground(getApplicationContext())) {
										Intent in = new Intent();
										if (!"0".equals(uiStyle))
											in.setClass(getApplicationContext(),
													HomeActivityGrid.class);
										else
											in.setClass(getApplicationContext(),
													HomePaperActivity.class);
										String sender = getApplicationContext()
												.getString(R.string.have_a_newst_news);
										NotifyManager
												.getManager()
												.notifyMessageToActivity(
														sender,
														R.drawable.icon,
														newNews.getTitle(),
														sender,
														in,
														18,
														11232,
														null);

									} else {
										Intent in = new Intent();
										in.setClass(getApplicationContext(),
												InitAcitivity.class);
										String sender = getApplicationContext()
												.getString(R.string.have_a_newst_news);
										NotifyManager
												.getManager()
												.notifyMessageToActivity(
														sender,
														R.drawable.icon,
														newNews.getTitle(),
														sender,
														in,
														18,
														11232,
														null);
									}
								}
							}
							if (callback != null) {
								callback.hasNews(newNews.getFirstPartId(),
										newNews.getPartId());
							}
						}
					}
					else if (newNews.getAppType() == AppMessageType.PARTS){
						if (partArrive != null) {
							partArrive.hasPart(jhMessage.getContent());
						}
					}else if (newNews.getAppType() == AppMessageType.REVELLATION){
						//判断是否爆料消息
						ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
						// Looks at the top activity of the most recent task; the sync below is
						// skipped while the disclosure screen is on top.
						ComponentName cn = manager.getRunningTasks(1).get(0).topActivity;
						if(!cn.getClassName().contains("NewsDisclosedActivity")){
							
							// Loads the current user's latest stored disclosure. With none stored,
							// the fetch gets a null date; otherwise it gets that item's create
							// date.
							RevelationDBHelper.getInstance().getLastDisclose(ContextDTO.getCurrentUserId(), new QueryCallBack<DisclosedInfoDTO>(){

								@Override
								public void finish(Object object) {
									DisclosedInfoDTO temp=this.getData();
									if (temp==null) {
										ConcurrenceExcutor.getInstance().appendTask(new GetDiscloseInfoTask(null, 20, 0, new IGetDisclosedInfoResult() {
											@Override
											public void success(final List<DisclosedInfoDTO> data) {
												// Records that the background fetch succeeded. Each
												// returned item is then updated when contain reports
												// it is stored, and inserted otherwise.
												UserSettingHelper.setBgGetDiscloseSuccess(mInstance, true);
												
												for(final DisclosedInfoDTO info:data){
													RevelationDBHelper.getInstance().contain(info, new QueryCallBack<Boolean>(){
	
														@Override
														public void finish(Object object) {
															boolean contain=this.getData();
															if (contain) {
																RevelationDBHelper.getInstance().update(info);	
															}else{
																RevelationDBHelper.getInstance().insert(info);
																
															}
															
														}
														
													});
												}
												
												
											}
	
											@Override
											public void fail() {
												UserSettingHelper.setBgGetDiscloseSuccess(mInstance, false);
											}
	
											
										}));
									}else {
										ConcurrenceExcutor.getInstance().appendTask(new GetDiscloseInfoTask(temp.getCreateDate(), 20, 0, new IGetDisclosedInfoResult() {
											@Override
											public void success(final List<DisclosedInfoDTO> data) {
												UserSettingHelper.setBgGetDiscloseSuccess(mInstance, true);
												
												for(final DisclosedInfoDTO info:data){
													RevelationDBHelper.getInstance().contain(info, new QueryCallBack<Boolean>(){
														
														@Override
														public void finish(Object object) {
															boolean contain=this.getData();
															if (contain) {
																RevelationDBHelper.getInstance().update(info);	
															}else{
																RevelationDBHelper.getInstance().insert(info);
																
															}
															
														}
														
													});
												}
												
												
											}
	
											@Override
											public void fail() {
												UserSettingHelper.setBgGetDiscloseSuccess(mInstance, false);
											}
	
											
										}));
									}
								}
								
							});							
						}
						
						// The reply notification appears only when disclosure messages are
						// enabled, the time is within the window and the app is in the background.
						// It uses id 11233, apart from news.
						if(UserSettingHelper.isDiscloseMessageEnable(getApplicationContext())
								&& MesReceiveControlPre.getInstance(getApplicationContext()).isInNotificationTime()
								&& !isRunningForeground(getApplicationContext())){
							String sender;
							
							// messName and noticy_message are built identically: the "have" text,
							// the disclosure name, then the "reply message" text.
							String messName = getApplicationContext().getString(R.string.have) +baoliao+
									getApplicationContext().getString(R.string.reply_message);
							String noticy_message  = getApplicationContext().getString(R.string.have) +baoliao+
									getApplicationContext().getString(R.string.reply_message);
							sender = messName;
							Intent intent = new Intent(getApplicationContext(), NewsDisclosedActivity.class);

							int notifyId = 11233;

							NotifyManager.getManager().notifyMessageToActivity(sender, R.drawable.icon, noticy_message, sender, intent, 275, notifyId,null);

						}
						
						// The unread-disclosure flag is set for every disclosure message; the
						// on-screen callback also fires when the app is in front and a listener is
						// set.
						UserSettingHelper.setHasNewDiscloseMessage(getApplicationContext(), true);
						if(isRunningForeground(getApplicationContext()) && disclosedCallback!=null){
							
							disclosedCallback.hasNewDisclosed(newNews.getTitle());
						}
						
						
					}else if(newNews.getAppType() == 4){
						//联络人本地消息推送
						
						MessageBody messageBody = new MessageBody();
						messageBody.setMessage(newNews.getTitle());
						messageBody.setMsgId(GUID.getGUID());
						messageBody.setSceneType("system_msg");
						messageBody.setType(ChatMsgEntity.CHAT_MSG_TYPE_TEXT);
						messageBody.setDate((new Date()).getTime());
						// Wrapped as a list holding one list that holds the body's JSON string,
						// e.g. [["{...}"]], before being passed to the contact callback.
						ArrayList<String> senderMessages = new ArrayList<String>();
						ArrayList<ArrayList<String>> messages = new ArrayList<ArrayList<String>>();
						senderMessages.add(GsonUtil.format(messageBody));
						messages.add(senderMessages);
						MessageHandlerUtil.getInstance().getContactCallBack().Call(GsonUtil.format(messages), null, null);
						
						// The notification opens the contact detail screen, with the same 17 and
						// 11232 arguments as the atlas news path.
						Intent intent = ContactDetailActivity.getStartIntent(getApplicationContext());
						String sender = getApplicationContext()
								.getString(R.string.have_a_newst_news);
						NotifyManager
								.getManager()
								.notifyMessageToActivity(
										sender,
										R.drawable.icon,
										newNews.getTitle(),
										sender,
										intent,
										17,
										11232,
										null);
						// Type 4 ends this message's turn only: it is not written to
						// NewsMessageDBHelper, and the later messages of the packet go on.
						continue;
					}
				} catch (JHException e) {
					e.printStackTrace();
				}
				// Messages of every other type, including unknown types and JHException parse
				// failures, are saved. The stored-message preference is then set to 1.
				NewsMessageDBHelper helper = NewsMessageDBHelper
						.getInstance(getInstance().getApplicationContext());
				NewsMessage msg = new NewsMessage(jhMessage);
				helper.insert(msg);
				NewsMessageDBHelper.setUserPreferences(getInstance(),
						1);
			}
		}
	}
	/**
	 * Returns false when either the authority group or the gold group list is non-empty, and true
	 * when both are null or empty. For example, an empty authority list and a null gold list give
	 * true.
	 */
	protected boolean getMessageNewsStatus(AppMessage newNews){
		boolean isHasNews = false;
		if ((newNews.getAuthorityGroupFromJson() != null
				&& newNews.getAuthorityGroupFromJson().size() != 0)
				|| (newNews.getGoldGroupFromJson() != null && newNews
						.getGoldGroupFromJson().size() != 0)) {
			isHasNews = false;
		} else {
			isHasNews = true;
		}
		return isHasNews;
	}
	/**
	 * Index-based delivery is accepted but does nothing.
	 */
	@Override
	public void handleMessage(long jhMessageIndex) {
	}
	public boolean isExceptionLoad() {
		return exceptionLoad;
	}
	public void setExceptionLoad(boolean exceptionLoad) {
		this.exceptionLoad = exceptionLoad;
	}
	/**
	 * Reads only the Wi-Fi radio state, not whether a network is connected. ENABLING, DISABLING
	 * and UNKNOWN all give false, like DISABLED.
	 */
	public boolean hasWifi() {
		boolean hasWifi = false;
		WifiManager mWifiMng = (WifiManager) getSystemService(WIFI_SERVICE);
		switch (mWifiMng.getWifiState()) {
		case WifiManager.WIFI_STATE_ENABLED:
			hasWifi = true;
			break;
		case WifiManager.WIFI_STATE_DISABLED:
			hasWifi = false;
			break;
		default:
			hasWifi = false;
			break;
		}
		return hasWifi;
	}
	/**
	 * The first non-empty appId from appId.xml is cached. While it is empty, every call re-reads
	 * the asset and returns null.
	 */
	public static String getDefaultNewsId() {
		if (!TextUtils.isEmpty(defaultNewsId)) {
			return defaultNewsId;
		} else {
			String id = AppSystem.getInstance().readXMLFromAssets(
					"appId.xml", "appId");
			if (TextUtils.isEmpty(id))
				return null;
			defaultNewsId = id;
			return defaultNewsId;
		}
	}
	/**
	 * Same caching rule as getDefaultNewsId, using the application name from AppSystem.
	 */
	public static String getDefaultNewspaperName() {
		if (!TextUtils.isEmpty(defaultNewsName)) {
			return defaultNewsName;
		} else {
			String name = AppSystem.getInstance().getAPPName();
			if (TextUtils.isEmpty(name))
				return null;
			defaultNewsName = name;
			return defaultNewsName;
		}
	}
	/**
	 * May trigger the asset read in getDefaultNewsId when no id is cached yet.
	 */
	public static boolean existDefaultNewsId() {
		if (getDefaultNewsId() == null) {
			return false;
		} else {
			return true;
		}
	}
	public IDisclosedArrive getDisclosedCallback() {
		return disclosedCallback;
	}
	public void setDisclosedCallback(IDisclosedArrive disclosedCallback) {
		this.disclosedCallback = disclosedCallback;
	}
	/** 判断应用是否在前端运行 */
	public boolean isRunningForeground(Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// 获取当前Activity 堆栈
		ComponentName cn = activityManager.getRunningTasks(1).get(0).topActivity;
		String currentPackageName = cn.getPackageName();
		if (!TextUtils.isEmpty(currentPackageName)
				&& currentPackageName.equals(getPackageName())) {
			return true;
		}
		return false;
	}
	//新闻收藏添加回调
	public IAddResult getNewsAddResult() {
		return newsAddResult;
	}
	public void setNewsAddResult(IAddResult newsAddResult) {
		this.newsAddResult = newsAddResult;
	}
	/**
	 * Shares the newsAddResult field with getNewsAddResult, so setting either pair replaces the
	 * listener for both.
	 */
	public IAddResult getFristPartNewsAddResult() {
		return newsAddResult;
	}
	public void setFristPartNewsAddResult(
			IAddResult newsAddResult) {
		this.newsAddResult = newsAddResult;
	}
}
