/*
 * A chat screen that runs in one of two modes, fixed in onCreate by whether a "squareid" extra is
 * present: a square (group room) or a conversation with one contact or with system messages. In
 * square mode it sends a JOIN_SQUARE command over SocketApi, waits for SquareMessageHandler's join
 * callback behind a 10-second failure timer with up to two retries, shows a join notice, and quits
 * when the user leaves through back or the exit dialog, or after ten minutes in the background. In
 * conversation mode it observes MessageControler with the peer's id as the session id. Incoming
 * MessageBody lists reach onMessage, are turned into ChatMsgEntity objects and handed to the
 * view's SendMessCall, which also receives picked photos coming back through PhotoSubmitManager.
 * The squareId field is the mode flag that most other methods test.
 */
package com.jh.contact;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.app.util.BaseTask;
import com.jh.app.util.BaseToastV;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.common.login.ILoginService;
import com.jh.common.messagecenter.protocal.SocketApi;
import com.jh.contact.adapter.ChatMsgAdapter;
import com.jh.contact.domain.AdvertiseMessageDto;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.MessageBody;
import com.jh.contact.model.db.SceneDBHelper;
import com.jh.contact.service.ContactComponentService;
import com.jh.contact.service.MessageControler;
import com.jh.contact.service.MessageObserver;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.contact.util.AudioTool;
import com.jh.contact.util.Constants;
import com.jh.contact.util.DateUtil;
import com.jh.contact.util.NetUtils;
import com.jh.contact.util.PhotoSubmitManager;
import com.jh.contact.util.SquareMessageHandler;
import com.jh.contact.view.ContactDetailView;
import com.jh.contact.view.FaceRelativeView;
import com.jh.exception.JHException;
import com.jh.util.GUID;
import com.jh.util.GsonUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ContactDetailActivity extends BaseCollectActivity implements MessageObserver,View.OnClickListener{

	public static int RESULT_LOAD_IMAGE = 1000;
	public static int RESULT_LOAD_CAMERA = 2000;
	public static final int PAGE_SIZE =10;
	private ContactDTO contactDTO;
	private LayoutInflater inflater;
	private ContactDetailView detailView;
	private TextView cancelBt;
	private TextView confirmBt;
	private View contactTitle;
	private PhotoSubmitManager.PicCallBack picCallBack;
	/**
	 * Peer id in conversation mode; onMessage keeps only bodies whose trimmed fromid equals it,
	 * and it is the MessageControler session id. It stays "" in square mode.
	 */
	private String otherSideId = "";
	/**
	 * Built by onMessage for deliveries of more than one message; onDestroy clears it and drops
	 * it.
	 */
	private List<ChatMsgEntity> entities;
	/**
	 * Taken from the "scene_type" extra and null in square mode; it selects which incoming
	 * messages match, which per-scene user name is read, and where exitSaveData returns.
	 */
	private String sceneType;
	private Context mContext;
	private String squareId;
	private String squareName;
	private SquareMessageHandler squareMessageHandler;
	/**
	 * Created on the UI thread while the activity is built, so runnables that executor tasks post
	 * through it run on the UI thread.
	 */
	private Handler mHandler = new Handler();
	private View reloadView;
	/**
	 * Posted 10 seconds after each join request and removed when a join answer for this square
	 * arrives or the request throws, so it fires only when no answer came in time and switches to
	 * the reload view.
	 */
	private Runnable failJoin = new Runnable() {
		
		@Override
		public void run() {
			detailView.getProgressDialog().dismiss();
			detailView.setVisibility(View.GONE);
			reloadView.setVisibility(View.VISIBLE);
		}
	};
	private ConcurrenceExcutor excutor;
	/**
	 * Set only in square mode, so the null checks in onResume and onStop make both no-ops for
	 * conversations.
	 */
	private Runnable delayExit;
	private TextView mTvExitHint;
	private Dialog exitDialog;
	private FaceRelativeView.SendMessCall sendMessCall;
	/**
	 * Static, so it holds the value from the most recently created screen, and the static
	 * executQuitSquare reads it to decide whether the app id goes with the quit notice.
	 */
	private static boolean isSpecialApp;
	private ImageView mIvSquareEntrance;
	private SocketApi socketApi;
	
	public String getSquareId() {
		return squareId;
	}

	public void setSquareId(String squareId) {
		this.squareId = squareId;
	}
	
	/**
	 * Square entry point; an empty square id starts nothing, and the special-app flag is passed as
	 * false.
	 */
	public static void startActivity(Context context, String squareid, String squareName) {
		if(!TextUtils.isEmpty(squareid)){
			startActivity(context, squareid, squareName, false);
		}
	}

	public static void startSysmsgActivity(Context con){
		Intent intent = getStartIntent(con);
		con.startActivity(intent);
	}

	/**
	 * Builds a conversation intent with a pseudo contact whose userid and scene type are both
	 * "system_msg", so onCreate takes the conversation branch and exitSaveData later returns to
	 * the market screen.
	 */
	public static Intent getStartIntent(Context con){
		Intent intent = new Intent();
		ContactDTO dto = new ContactDTO();
		dto.setUserid("system_msg");
		dto.setName("系统消息");
		intent.setClass(con, ContactDetailActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("ContactDTO", dto);
		intent.putExtra("scene_type", "system_msg");
		intent.putExtra("scene_name", "系统消息");
		intent.putExtra("scene_has_get_head", false);
		return intent;
	}

	public static void startActivity(Context context, String squareid, String squareName, boolean isSpecialApp) {
		if(!TextUtils.isEmpty(squareid)){
			Intent intent = new Intent(context, ContactDetailActivity.class);
			// NEW_TASK lets callers start this screen from a context that is not an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("squareid", squareid);
			intent.putExtra("isSpecialAppSquare", isSpecialApp);
			//squareName可能为null
			squareName = squareName==null?"":squareName;
			intent.putExtra("squareName", squareName);
			context.startActivity(intent);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		
		// Whether this extra is empty decides the mode for the whole lifetime of the screen.
		squareId = intent.getStringExtra("squareid");
		// Defaults to true when the extra is absent, so conversation intents also set the static
		// flag to true.
		isSpecialApp = intent.getBooleanExtra("isSpecialAppSquare", true);
		setContentView(R.layout.contactdetail);
		mContext=this;
		socketApi = SocketApi.getInstance(mContext);
		excutor = ConcurrenceExcutor.getInstance();
		if (!TextUtils.isEmpty(squareId)) {
			squareName = intent.getStringExtra("squareName");
			contactDTO=new ContactDTO();
			contactDTO.setUserid(squareId);
			contactDTO.setName(squareName);
		}else {
			contactDTO = (ContactDTO)intent.getSerializableExtra("ContactDTO");
			sceneType = intent.getStringExtra("scene_type");
			// A missing ContactDTO extra leaves otherSideId "" and the contact null.
			if(contactDTO != null){
				otherSideId =  contactDTO.getUserid();
				String name =contactDTO.getName();
				String userId=ContextDTO.getCurrentUserId();
				String userName = AdvertiseSetting.getInstance(mContext).getUserName(userId,sceneType);
				// Fallback name is a fixed prefix plus the last four characters of the user id,
				// used when logged out or no name is stored for this scene; for example id
				// "u0012345" gives the prefix plus "2345". It only replaces an empty contact name.
				if(!ILoginService.getIntance().isUserLogin()||TextUtils.isEmpty(userName)) {
					if(!TextUtils.isEmpty(userId)){
						userName = "用户"+userId.substring(userId.length()-4);
					}
				}
				if(TextUtils.isEmpty(name)) {
					contactDTO.setName(userName != null ? userName : "");
				}
			}
		}
		// initView must run first, because it finds detailView, which supplies sendMessCall.
		initView();
		sendMessCall=detailView.getSendMessCall();
		// Turns a processed photo into an outgoing picture entity and feeds it to the same
		// SendMessCall that shows incoming messages; onActivityResult registers it with
		// PhotoSubmitManager.
		picCallBack=new PhotoSubmitManager.PicCallBack() {			
			@Override
			public void callBack(String object,Bitmap bitmap) {
				ChatMsgEntity entity=getChatMsgEntityonType(object,new SoftReference<Bitmap>(bitmap));
				sendMessCall.MessCall(entity);
			}
		};
		if (!TextUtils.isEmpty(squareId)) {
			squareMessageHandler = SquareMessageHandler.getInstance(mContext);
			// The callback gets the square id in obj[0] and the result in obj[1], where "1" means
			// joined. Answers for other squares are ignored, and failJoin is cancelled before
			// either branch.
			squareMessageHandler.setJoinCallBack(new SquareMessageHandler.CallBack() {
				// Allows the first join plus two retries: three failure answers in a row, for
				// example, send three joins and then show the reload view.
				private int joinCount = 2;
				@Override
				public void callBack(Object... obj) {
					if(squareId.equalsIgnoreCase((String)obj[0])){
						mHandler.removeCallbacks(failJoin);
						if("1".equals(obj[1])){//loading消失，显示发送框
							detailView.getProgressDialog().dismiss();
							detailView.setVisibility(View.VISIBLE);
							reloadView.setVisibility(View.GONE);
							//发送一条通知信息，你加入了。。。的广播
							final ChatMsgEntity entity = new ChatMsgEntity();
							entity.setContactDTO(contactDTO);
							entity.setOurSelf(true);
							entity.setType(ChatMsgEntity.CHAT_MSG_TYPE_JOIN_QUIT);
							String fromid = ContextDTO.getCurrentUserId();
							AdvertiseSetting setting = AdvertiseSetting.getInstance(mContext);
							String name = setting.getUserName(fromid,sceneType);
							if(!ILoginService.getIntance().isUserLogin()||TextUtils.isEmpty(name)) {
								name = "用户"+fromid.substring(fromid.length()-4);
							}
							entity.setMessage("你加入了"+(squareName==null?"":squareName));
							entity.setDate(new Date());
							entity.setDateChar(DateUtil.getChatMsgDate(null, entity.getDate()));
							// The adapter list is changed on the UI thread through the handler,
							// after this callback returns.
							mHandler.post(new Runnable() {//只是显示
								@Override
								public void run() {
									detailView.msgAdapter.getList().add(entity);
									detailView.msgAdapter.notifyDataSetChanged();
								}
							});
							
							MessageBody body = new MessageBody();
							body.setFromid(fromid);
							body.setMessage(name+"加入了"+(squareName==null?"":squareName));
							String guid = GUID.getGUID();
							body.setMsgId(guid);
							body.setType(ChatMsgEntity.CHAT_MSG_TYPE_JOIN_QUIT);
							String content = GsonUtil.format(body);
							entity.setMsgid(guid);
							if(!TextUtils.isEmpty(fromid) && !TextUtils.isEmpty(squareId)){
								// The app id is sent only for special-app squares and is empty
								// otherwise; executQuitSquare follows the same rule.
								String appId = isSpecialApp?AppSystem.getInstance().getAppId():"";
								try {
									ChatMsgAdapter.sendMessage(fromid, appId, squareId, guid, content);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}else {//重试加入，次数用完后显示重新进入框
							if(joinCount > 0){
								joinCount--;
								String userId = ContextDTO.getCurrentUserId();
								joinSquare(userId, squareId);
							}else {
								detailView.getProgressDialog().dismiss();
								detailView.setVisibility(View.GONE);
								reloadView.setVisibility(View.VISIBLE);
							}
						}
					}
				}
			});
			// The join callback is installed before the join request is sent, so its answer has a
			// handler.
			String userId = ContextDTO.getCurrentUserId();
			joinSquare(userId,squareId);
			// Registers this screen so square messages reach onMessage.
			squareMessageHandler.addObserver(this);
			// Quits the square without finishing the screen; onStop arms it with a 10-minute delay
			// and onResume cancels it.
			delayExit = new Runnable() {
				@Override
				public void run() {
					String userid = ContextDTO.getCurrentUserId();
					if(!TextUtils.isEmpty(userid) && !TextUtils.isEmpty(squareId)){
						quitSquare(userid, squareId);
					}
				}
			};
		}else {
			// Conversation mode: the peer id becomes the session id, and onDestroy clears it to ""
			// again.
			MessageControler.getInstance().addObserver(this);
			MessageControler.getInstance().setSessionId(otherSideId);
		}
		getLoginUserInfo();
	}

	/**
	 * 获取登录用户的信息并保存到AdvertiseSetting中
	 */
	private void getLoginUserInfo() {
		final String userId = ContextDTO.getCurrentUserId();
		// Runs only with a network and a logged-in user, and only for the contact scene or a
		// square. The first profile returned has its name and head URL stored under the user id
		// and scene type; failures are printed and otherwise ignored.
		if(NetUtils.isNetworkConnected(mContext) && !TextUtils.isEmpty(userId)){
			if(Constants.SCENE_TYPE_CONTACT.equals(sceneType) || !TextUtils.isEmpty(squareId)){
				excuteTask(new BaseTask() {			
					@Override
					public void doTask() throws JHException {
						List<String> userids = new ArrayList<String>();
						userids.add(userId);
						List<ContactDTO> contactDTOs;
						try {
							contactDTOs = ContactComponentService.getInstance().getAppUserInfos(userids);
							if(contactDTOs != null && contactDTOs.size()>0){
								ContactDTO userInfo = contactDTOs.get(0);
								String name = userInfo.getName();
								String headUrl = userInfo.getUrl();
								AdvertiseSetting.getInstance(mContext).setUserHead2(userId, sceneType, headUrl);
								AdvertiseSetting.getInstance(mContext).setUserName2(userId, sceneType, name);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Coming back in time cancels the pending timed quit.
		if(delayExit != null){
			mHandler.removeCallbacks(delayExit);
		}
	}

	private ChatMsgEntity adMessage2ChatMsgEntity(AdvertiseMessageDto dto) {
		ChatMsgEntity entity = new ChatMsgEntity();
		entity.setComMeg(ChatMsgEntity.SUCCESS);
		entity.setContactDTO(contactDTO);
		entity.setDate(dto.getDate());
		entity.setMessage(dto.getReceiveMsgbody());
		entity.setMessageType(ChatMsgEntity.TYPE_COMMON);
		entity.setType(dto.getType());
		entity.setMsgid(dto.getMsgid());
		entity.setOurSelf(false);
		entity.setRead(true);
		entity.setStatus(1);
		entity.setSoundTime(dto.getSoundtime());
		entity.setUserid(ContextDTO.getCurrentUserId());
		if (dto.getType() == ChatMsgEntity.CHAT_MSG_TYPE_AUDIO) {
			entity.setRead(false);
		}
		return entity;
	}

	private void initView() {
		inflater=(LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mIvSquareEntrance = (ImageView) findViewById(R.id.iv_square_entrance);
		// The square entrance icon is made visible only in the contact scene; its click is handled
		// in onClick.
		if (Constants.SCENE_TYPE_CONTACT.equals(sceneType)) {
			mIvSquareEntrance.setVisibility(View.VISIBLE);
		}
		mIvSquareEntrance.setOnClickListener(this);
		detailView=(ContactDetailView) findViewById(R.id.contactdetail);
		detailView.setVisibility(View.VISIBLE);
		detailView.setContactDto(contactDTO);
		// reloadView is looked up only here and stays null in conversation mode.
		if(!TextUtils.isEmpty(squareId)){
			reloadView = findViewById(R.id.rl_reload);
			TextView tvHint = (TextView) findViewById(R.id.tv_hint);
			tvHint.setText("点击重新进入\n"+(squareName==null?"":squareName));
		}else {
			detailView.setSceneType(sceneType);
		}
		contactTitle = findViewById(R.id.contacttitle);
		// Square name in square mode, contact name otherwise, and "" rather than null in every
		// case.
		String title = "";
		if (!TextUtils.isEmpty(squareId)) {
			
			if(!TextUtils.isEmpty(squareName)){
				title = squareName;
			}
		}else {			
			if (null != contactDTO) {
				title = contactDTO.getName();
				if(TextUtils.isEmpty(title)) {
					title = "";
				}
			}
		}
		((TextView)contactTitle.findViewById(R.id.tv_title)).setText(title);
		ImageView goback=(ImageView)contactTitle.findViewById(R.id.iv_retu);
		// Back arrow: a conversation returns through exitSaveData, a square first quits and stops
		// observing; both then finish.
		goback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(TextUtils.isEmpty(squareId)){
					exitSaveData();
					finish();
				}else {
					if(!TextUtils.isEmpty(squareId)){
						String userid = ContextDTO.getCurrentUserId();
						if(!TextUtils.isEmpty(userid) && !TextUtils.isEmpty(squareId)){
							quitSquare(userid, squareId);
						}
						squareMessageHandler.removeObserver(ContactDetailActivity.this);
					}
					finish();
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key follows the same paths as the back arrow; in square mode it returns true so
		// the key press is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(!TextUtils.isEmpty(squareId)){
				if(!TextUtils.isEmpty(squareId)){
					String userid = ContextDTO.getCurrentUserId();
					if(!TextUtils.isEmpty(userid) && !TextUtils.isEmpty(squareId)){
						quitSquare(userid, squareId);
					}
					squareMessageHandler.removeObserver(ContactDetailActivity.this);
				}
				finish();
				return true;
			}else {
				exitSaveData();
				finish();
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 *@Description: 返回到上一级页面
	 */
	private void exitSaveData() {
		// The system-message scene reopens the market main activity, loaded by class name; if that
		// class cannot be loaded the exception is swallowed and the screen just finishes. Other
		// scenes go back to ContactActivity with CLEAR_TOP and the current scene type.
		if("system_msg".equals(sceneType)){
			try {
				Intent intent = new Intent();
				Class marketClass = Class.forName("com.jh.market.activity.MarketMainActivity");
				intent.setClass(this,marketClass );
				intent.putExtra("isread",true);
				intent.putExtra("scene_type", "system_msg");
				startActivity(intent);
			} catch (Exception e) {
			}
		}else{
			Intent intent = new Intent(this, ContactActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("scene_type", sceneType);
			startActivity(intent);
		}
	}

	/**
	 * Square mode quits through quitSquare on the exit paths; here it only stops observing the
	 * shared square handler, also when the screen is destroyed without leaving. Its join callback
	 * stays until the next square screen sets its own.
	 */
	protected void onDestroy(){
		super.onDestroy();
		// Conversation mode releases MessageControler's session and observer; square mode only has
		// the shared square handler to leave.
		if (TextUtils.isEmpty(squareId)) {
			MessageControler.getInstance().setSessionId("");
			MessageControler.getInstance().removeObserver(this);
			if (entities != null) {
				entities.clear();
				entities = null;
			}
		} else {
			squareMessageHandler.removeObserver(this);
		}
	}
	protected void onPause() {
		// Stops any voice clip that is playing before the screen leaves the foreground.
		AudioTool.getInstance().StopPlayRecord();
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		excutor.appendTask(new BaseTask() {
			
			// Runs on the executor thread, so the foreground check cannot block the UI thread. The
			// timed quit is only armed while this screen is not the visible top activity, and not
			// once it is finishing, since leaving already quit the square. onResume removes it
			// again if the user comes back within the 10 minutes.
			@Override
			public void doTask() throws JHException {
				if(!isFinishing() && !isRunningForeground(ContactDetailActivity.this) && delayExit != null){
					mHandler.postDelayed(delayExit, 10*60*1000);//10minutes
				}
			}
		});
	}

	private boolean isRunningForeground (Context con) {  
        ActivityManager am =(ActivityManager) con.getSystemService(Context.ACTIVITY_SERVICE);  
       // An app in the background, for example after Home, is not in the foreground, though its
       // task's top activity is still this screen.
       ActivityManager.RunningAppProcessInfo state = new ActivityManager.RunningAppProcessInfo();
       ActivityManager.getMyMemoryState(state);
       if (state.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
           return false;
       }
       // The first task whose top activity belongs to this package decides the result; tasks of
       // other packages are skipped, and no match gives false.
       List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(2000);  
        for (ActivityManager.RunningTaskInfo taskInfo : list) {  
            if(taskInfo.topActivity.getPackageName().equals(con.getPackageName())){ 
                return taskInfo.topActivity.getClassName().equals(ContactDetailActivity.class.getName()); 
            }  
        }  
        return false;  
    }  
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The callback is registered before the result is handed over, so the processed photo
		// comes back into this chat as an outgoing picture.
		PhotoSubmitManager.getInstance(mContext).setPicCallBack(picCallBack);
		PhotoSubmitManager.getInstance(mContext).resultWithCode(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onMessage(final List<MessageBody> news) {
		if(news != null){
			// The first body's scene type decides for the whole batch.
			final String msgSceneType = news.get(0).getSceneType();
			// Matches when the body's scene equals this screen's scene, or when the body has no
			// scene and this is the contact scene.
			if ((!TextUtils.isEmpty(sceneType) && sceneType.equals(msgSceneType))||(TextUtils.isEmpty(msgSceneType)&&Constants.SCENE_TYPE_CONTACT.equals(sceneType))) {
				// Several messages go to the view as one list; a single message goes alone and
				// also marks its scene as read in the database on the executor. Bodies from anyone
				// but the peer are dropped in both branches.
				if (news.size() > 1) {
					entities = new ArrayList<ChatMsgEntity>();
					for (MessageBody messageBody : news) {
						if (messageBody.getFromid().trim().equals(otherSideId)) {
							ChatMsgEntity entity = messageBodyToChatMsgEntity(messageBody);
							entities.add(entity);
						}
					}
					sendMessCall.MessCall(entities);
				} else {
					for (final MessageBody messageBody : news) {
						if (messageBody.getFromid().trim().equals(otherSideId)) {
							ChatMsgEntity entity = messageBodyToChatMsgEntity(messageBody);
							sendMessCall.MessCall(entity);
							ConcurrenceExcutor.getInstance().appendTask(
									new BaseTask() {
										@Override
										public void doTask() throws JHException {
											SceneDBHelper.getInstance(
													ContactDetailActivity.this).updateRead(msgSceneType, true);
										}
									});
						}
					}
				}
				return false;
			}else if(!TextUtils.isEmpty(squareId)){//square
				// Square bodies are compared case-insensitively with this square; the loop stops
				// at the first foreign body, leaving the earlier matches shown.
				for (final MessageBody messageBody : news) {
					if (squareId.equalsIgnoreCase(messageBody.getSquareId())) {
						sendMessCall.MessCall(messageBodyToChatMsgEntity(messageBody));
					}else {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Outgoing picture entries start as FAIL with a new upload GUID; the path goes in the message
	 * and the bitmap is held by a soft reference.
	 */
	private ChatMsgEntity getChatMsgEntityonType(String path,SoftReference<Bitmap> picturePath){
			ChatMsgEntity entity = new ChatMsgEntity();
			entity.setContactDTO(contactDTO);
			entity.setComMeg(ChatMsgEntity.FAIL);
			entity.setOurSelf(true);
			entity.setRead(true);
			entity.setUploadGuid(GUID.getGUID());
			entity.setType(ChatMsgEntity.CHAT_MSG_TYPE_PIC);
			entity.setMessage(path);
			entity.setMessageImage(picturePath);
		return entity;
		
	}

	/**
	 * Incoming entries are marked SUCCESS and not ours; a date of zero or less falls back to the
	 * current time.
	 */
	private ChatMsgEntity messageBodyToChatMsgEntity(MessageBody body) {
		ChatMsgEntity entity = new ChatMsgEntity();
		long millis = body.getDate();
		Date date = new Date();
		if(millis > 0){
			date = new Date(millis);
		}
		entity.setDate(date);
		entity.setMessage(body.getMessage());
		entity.setType(body.getType());
		entity.setOurSelf(false);
		entity.setMsgid(body.getMsgId());
		entity.setComMeg(ChatMsgEntity.SUCCESS);
		entity.setUserid(ContextDTO.getUserId());
		// Voice entries start unread. adMessage2ChatMsgEntity applies the same rule.
		entity.setRead(body.getType() != ChatMsgEntity.CHAT_MSG_TYPE_AUDIO);
		entity.setUrl(body.getUrl());
		entity.setImg(body.getImageUrl());
		
		// A square builds a ContactDTO for each sender from the body, so each bubble shows that
		// sender's name and icon; a conversation reuses the peer's contact.
		if(TextUtils.isEmpty(squareId)){//not square
			entity.setContactDTO(contactDTO);
		}else {//square的时候
			ContactDTO dto = new ContactDTO();
			dto.setMsgId(body.getMsgId());
			dto.setName(body.getUserName());
			dto.setUrl(body.getIconPath());
			dto.setUserid(body.getFromid());
			entity.setContactDTO(dto);
		}
		entity.setSoundTime(body.getSoundtime());
		return entity;
	}

	//////////////////////////////////广场//////////////////////////////////////
	/**广场点击重新进入*/
	public void onLoad(View v){
		// Reload handler for squares: with no network it only shows a toast; otherwise it shows
		// loading and rejoins.
		if(!NetUtils.isNetworkConnected(mContext)){
			BaseToastV.getInstance(mContext).showToastShort("请检查网络");
		}else {
			detailView.getProgressDialog().show();
			detailView.setVisibility(View.VISIBLE);
			reloadView.setVisibility(View.GONE);
			String userId = ContextDTO.getCurrentUserId();
			// Without a current user id, getWebClient is called on the executor first, and the
			// join uses the user id read again in success.
			if(TextUtils.isEmpty(userId)){
				ConcurrenceExcutor.getInstance().appendTask(new BaseTask() {					
					@Override
					public void doTask() throws JHException {
						try {
							ContextDTO.getWebClient();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					@Override
					public void success() {
						super.success();
						String userId = ContextDTO.getCurrentUserId();
						joinSquare(userId,squareId);
					}
				});
			} else {
				joinSquare(userId, squareId);
			}
		}
	}
	
	/**用户加入广场*/
	private void joinSquare(final String userId,final String squareId){
		// A missing user or square id goes straight to the reload view without sending anything.
		if(TextUtils.isEmpty(userId) || TextUtils.isEmpty(squareId)){
			detailView.getProgressDialog().dismiss();
			detailView.setVisibility(View.GONE);
			reloadView.setVisibility(View.VISIBLE);
		}else {
			if(NetUtils.isNetworkConnected(mContext)){
				// The failure timer is armed before the request is queued; the join callback or
				// the catch below removes it.
				mHandler.postDelayed(failJoin, 10000);//10秒
				detailView.setVisibility(View.VISIBLE);
				reloadView.setVisibility(View.GONE);
				excutor.appendTask(new BaseTask() {
					
					@Override
					public void doTask() throws JHException {
						try {
							HashMap<String , String> headers = new HashMap<>();
							headers.put("xns", "XNS_SQUARE_MSG");
							headers.put("cmd", "JOIN_SQUARE");
							headers.put("userid", userId);
							headers.put("squareid", squareId);
							SocketApi socketApi = SocketApi.getInstance(mContext);							
							// The value set here is put back to 3000 by a runnable posted 150 ms
							// later on the UI thread.
							socketApi.setGetTime(150);
							socketApi.sendMessage(userId, AppSystem.getInstance().getAppId(), headers, "");
							mHandler.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									socketApi.setGetTime(3000);
								}
							}, 150);
						} catch (Exception e) {
							// A failed send cancels the timer and switches to the reload view on
							// the UI thread, since this runs on the executor.
							mHandler.removeCallbacks(failJoin);
							mHandler.post(new Runnable() {								
								@Override
								public void run() {
									detailView.getProgressDialog().dismiss();
									detailView.setVisibility(View.GONE);
									reloadView.setVisibility(View.VISIBLE);
								}
							});
						}
					}
				});
			}else {
				// No network: a toast and the reload view, with no retry and no timer.
				BaseToastV.getInstance(mContext).showToastShort("请检查网络");
				detailView.getProgressDialog().dismiss();
				detailView.setVisibility(View.GONE);
				reloadView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**退出广场*/
	private void quitSquare(final String userid,final String squareId){//退出广场
		// The entity only builds the notice text and is not added to the chat; the name fallback
		// matches the one in the join callback.
		ChatMsgEntity entity = new ChatMsgEntity();
		entity.setContactDTO(contactDTO);
		entity.setOurSelf(true);
		entity.setType(ChatMsgEntity.CHAT_MSG_TYPE_JOIN_QUIT);
		AdvertiseSetting setting = AdvertiseSetting.getInstance(this);
		String userId = ContextDTO.getCurrentUserId();
		String name = setting.getUserName(userId,sceneType);
		if(!ILoginService.getIntance().isUserLogin()||TextUtils.isEmpty(name)) {
			name = "用户"+userId.substring(userId.length()-4);
		}
		entity.setMessage(name+"退出了"+(squareName==null?"":squareName));

		MessageBody body = new MessageBody();
		body.setFromid(userid);
		body.setMessage(entity.getMessage());
		String guid = GUID.getGUID();
		body.setMsgId(guid);
		body.setType(ChatMsgEntity.CHAT_MSG_TYPE_JOIN_QUIT);		
		String content = GsonUtil.format(body);
		if(!TextUtils.isEmpty(userid) && !TextUtils.isEmpty(squareId)){
			// Queued on ChatMsgAdapter.executor, not on this screen's excutor.
			executQuitSquare(ChatMsgAdapter.executor, userid, squareId, guid, content);
		}
	}
	
	/**
	 * Sends the quit notice as a square message when guid and content are both given, then sends
	 * the QUIT_SQUARE command; with either empty only the command is sent. Exceptions are
	 * swallowed.
	 */
	public static void executQuitSquare(ConcurrenceExcutor excutor ,final String userid, final String squareId, final String guid, final String content){//退出广场
		BaseTask baseTask = new BaseTask() {
			
			@Override
			public void doTask() throws JHException {
				try {
					if(!TextUtils.isEmpty(guid) && !TextUtils.isEmpty(content)){
						String appId = isSpecialApp?AppSystem.getInstance().getAppId():"";
						ChatMsgAdapter.sendMessage(userid, appId, squareId, guid, content);
					}
					HashMap<String , String> headers = new HashMap<>();
					headers.put("xns", "XNS_SQUARE_MSG");
					headers.put("cmd", "QUIT_SQUARE");
					headers.put("userid", userid);
					headers.put("squareid", squareId);
					SocketApi.getInstance(getContext()).sendMessage(userid, AppSystem.getInstance().getAppId(), headers, "");
				} catch (Exception e) {

				}
			}
		};
		// A null executor falls back to appending on the shared ConcurrenceExcutor; otherwise the
		// task goes through executeTaskIfNotExist.
		if(excutor==null){
			ConcurrenceExcutor.getInstance().appendTask(baseTask);
		}else {
			excutor.executeTaskIfNotExist(baseTask);
		}
	}
	/**广场退出对话框*/
	private void showdeletedialog() {
		// The dialog is built once and reused; both of its buttons report to this activity's
		// onClick.
		if (exitDialog == null) {
			exitDialog = new Dialog(mContext, R.style.process_dialog);
			View alertview = inflater.inflate(R.layout.listlongselectdel, null);
			mTvExitHint = (TextView)alertview.findViewById(R.id.tv_deletehint);
			mTvExitHint.setText("是否退出？");
			TextView title = (TextView)alertview.findViewById(R.id.listselect_title);
			title.setText("确认");
			 confirmBt = (TextView) alertview.findViewById(R.id.listselect_deletebut);
			 cancelBt = (TextView) alertview.findViewById(R.id.listselect_deletecancel);
			confirmBt.setOnClickListener(this);
			cancelBt.setOnClickListener(this);
			
			exitDialog.setContentView(alertview);
		}
		exitDialog.show();
	}
	
	@Override
	public void onClick(View v) {
		// Views are matched by identity against the fields set when the exit dialog was built.
		if(v==cancelBt){
			exitDialog.dismiss();
		}else if(v==confirmBt){
			exitDialog.dismiss();
			// Confirming quits the square and stops observing, just like the back key.
			if(!TextUtils.isEmpty(squareId)){
				String userid = ContextDTO.getCurrentUserId();
				if(!TextUtils.isEmpty(userid) && !TextUtils.isEmpty(squareId)){
					quitSquare(userid, squareId);
				}
				squareMessageHandler.removeObserver(ContactDetailActivity.this);
			}
			finish();
		}else if(v == mIvSquareEntrance){
			Intent i = new Intent();
			i.putExtra("FROM_ENTRENCE", true);
			setResult(RESULT_OK, i);
			finish();
		}
	}
	
}
