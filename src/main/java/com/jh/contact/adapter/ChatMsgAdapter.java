/*
 * Binds a chat's message list to a ListView. Own messages use a right-hand row layout and others a
 * left-hand one, and each row shows as text with face images, voice, picture, link ad, or a square
 * join/quit notice. Outgoing messages enter through addItem, which posts to the adapter's handler.
 * A static single-thread executor then sends text directly over the socket, or first uploads a
 * voice or picture file and sends its link. Each send registers its message id in ContactReqMap,
 * so a private-chat callback or a square callback carrying that id can later mark the entity as
 * sent or failed and refresh the list. In private chats (empty squareId) read flags, downloaded
 * sound paths and send states are also written to the local database on a background executor.
 */
package com.jh.contact.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.app.util.BaseTask;
import com.jh.app.util.BaseToastV;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.download.DownloadListener;
import com.jh.common.download.DownloadService;
import com.jh.common.image.ImageLoader;
import com.jh.common.image.imageswitch.ImageShowActivity;
import com.jh.common.login.ILoginService;
import com.jh.common.messagecenter.protocal.SocketApi;
import com.jh.common.upload.UpLoadService;
import com.jh.common.upload.UploadListener;
import com.jh.common.utils.CellphonePropertiesUtils;
import com.jh.contact.R;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.MessageBody;
import com.jh.contact.messageHandler.ContactReqHandler;
import com.jh.contact.messageHandler.InitHandlerInstance;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.contact.util.AudioTool;
import com.jh.contact.util.DateUtil;
import com.jh.contact.util.FaceConversionUtil;
import com.jh.contact.util.NetUtils;
import com.jh.contact.util.SquareMessageHandler;
import com.jh.contact.util.ViewUtil;
import com.jh.contact.view.SoundRecordingView;
import com.jh.exception.JHException;
import com.jh.util.GUID;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 私聊界面信息的适配器
 */
public class ChatMsgAdapter extends BaseAdapter {

	// 作业线程池
	public static ConcurrenceExcutor executor = new ConcurrenceExcutor(1);

	/**
	 * Read from the launching intent's "isSpecialAppSquare" extra, defaulting to true; when false,
	 * square sends carry an empty app id.
	 */
	private boolean isSpecialApp;

	private String userId;
	/**
	 * Display name put in outgoing message bodies; rebuilt from the scene settings before every
	 * send.
	 */
	private String userName;
	private String userPhotoUrl;
	private LayoutInflater mInflater;
	private Activity context;
	/**
	 * The voice message whose animation was started last, so a new playback or stopAnim() can
	 * reset it.
	 */
	private ChatMsgEntity entityPlaying;
	private CellphonePropertiesUtils.Screen screen;
	/**
	 * Backing list for the rows; getList() hands out this same list, not a copy.
	 */
	private List<ChatMsgEntity> colls = new ArrayList<ChatMsgEntity>();
	/**
	 * Base width of the voice bubble, widened by widthPerSecond for each second of sound in
	 * setAudioLayoutParams.
	 */
	private int defaultWidth = 38;
	private int widthPerSecond;
	private AudioTool audioTool;
	/**
	 * Handler message codes: 8 delivers converted face text, 6 an image bitmap, 68 asks for a list
	 * refresh.
	 */
	private int SpannableMake = 8;
	private int ImageMake = 6;
	private int CommegMake = 68;
	/**
	 * Empty or null means a private chat; otherwise the square id that selects the square send
	 * path and square callbacks.
	 */
	private String squareId;
	/**
	 * Shared executor for face conversion and database writes, separate from the static
	 * single-thread executor used for sends.
	 */
	private ConcurrenceExcutor mExcutor;
	/**
	 * View type ids; getViewTypeCount returns 2 so the ListView recycles left and right rows
	 * separately.
	 */
	private int LEFTTYPE = 0;
	private int RIGHTTYPE = 1;
    private AdvertiseSetting  setting;
    /**
     * Scene key passed to the settings lookups for the user's name and head image.
     */
    private String sceneType;

	/**
	 * Hears each message of the user as it goes out, a voice or picture with its uploaded link.
	 */
	public interface SentListener {
		void sent(ChatMsgEntity entity);
	}

	private SentListener sentListener;

	public void setSentListener(SentListener sentListener) {
		this.sentListener = sentListener;
	}

	/**
	 * The context must be an Activity, since it is cast and later used for intents and
	 * startActivity.
	 */
	public ChatMsgAdapter(Context context, String squareId) {
		this.squareId = squareId;
		setting = AdvertiseSetting.getInstance(context);
		userId = ContextDTO.getCurrentUserId();
		userName = setting.getUserName(userId,sceneType);
        // An empty current user id is replaced by a fixed id, so the fallback name built from its
        // last four characters still has a source.
        if(TextUtils.isEmpty(userId)) {
        	userId="6D7FE096-18BE-509D-1D63-ADFC200D37D1";
		}
		
		if(!ILoginService.getIntance().isUserLogin() || TextUtils.isEmpty(userName) || !TextUtils.isEmpty(userId)) {
        	userName = "用户"+userId.substring(userId.length()-4);
		}
		
		 mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = (Activity) context;
		widthPerSecond = 2;
		audioTool = AudioTool.getInstance();
		mExcutor = ConcurrenceExcutor.getInstance();
		// Only one result callback is registered: the contact request handler for private chats,
		// or the square handler when squareId is set.
		if (TextUtils.isEmpty(squareId)) {
			InitHandlerInstance.getInstance().setContactReqCallBack(callBack);
		} else {
			SquareMessageHandler.getInstance(context).setSendCallBack(sendSquareCallBack);
		}
		// Created here, before any send can register a message id in it.
		ContactReqMap = new HashMap<String, ChatMsgEntity>();
		screen = CellphonePropertiesUtils.getScreenPix(context);

		isSpecialApp = this.context.getIntent().getBooleanExtra("isSpecialAppSquare", true);
	}

	public void setSceneType(String sceneType) {
		this.sceneType = sceneType;
		userName = setting.getUserName(userId,sceneType);
      
		// Without login or a stored name the fallback is "用户" plus the id's last four characters,
		// e.g. an id ending in "ABCD" gives "用户ABCD".
		if (!ILoginService.getIntance().isUserLogin() || TextUtils.isEmpty(userName)) {
			userName = "用户" + userId.substring(userId.length() - 4);
		}
	}
	
	@Override
	public int getCount() {
		return colls.size();
	}

	@Override
	public Object getItem(int position) {
		return colls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Own messages map to RIGHTTYPE and others to LEFTTYPE; an empty list falls back to the base
	 * adapter's type.
	 */
	@Override
	public int getItemViewType(int position) {		
		return colls.size() > 0 ? colls.get(position).isOurSelf() ? RIGHTTYPE : LEFTTYPE :super.getItemViewType(position);
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	


	/**
	 * Reuses the row's ViewHolder from its tag, or inflates the layout for the row's side, and
	 * then switches visible parts by message type. Every branch resets the visibility of the parts
	 * it does not use, because recycled rows keep whatever the previous message set.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatMsgEntity chatmessage = colls.get(position);
		if (chatmessage != null) {
			boolean isOurSelf = chatmessage.isOurSelf();
			ViewHolder viewHolder = null;
			int layouttype = getItemViewType(position);
			if (convertView == null) {
				if (layouttype == RIGHTTYPE) {
					if (convertView == null) {
						convertView = mInflater.inflate(R.layout.chatting_item_msg_text_right, null);
						viewHolder = getType(convertView);
					}
				} else if (layouttype == LEFTTYPE) {
					if (convertView == null) {
						convertView = mInflater.inflate(R.layout.chatting_item_msg_text_left, null);
						viewHolder = getType(convertView);
					}
				}
			} else {
				viewHolder = (ViewHolder)convertView.getTag();
			}
			int type = chatmessage.getType();
			// In a square, a join/quit notice hides the chat bubble and shows only the centered
			// notice text and optional time.
			if (!TextUtils.isEmpty(squareId) && type == ChatMsgEntity.CHAT_MSG_TYPE_JOIN_QUIT) {

				viewHolder.chatZone.setVisibility(View.GONE);
				viewHolder.chatSquareJoinOrQuit.setVisibility(View.VISIBLE);
				viewHolder.chatLinkUrl.setVisibility(View.GONE);
				String user = chatmessage.getMessage();
				viewHolder.chatSquareJoinOrQuit.setText(user);
				if (!TextUtils.isEmpty(chatmessage.getDateChar())) {
					viewHolder.chatMessageTime.setText(chatmessage.getDateChar());
					viewHolder.chatMessageTime.setVisibility(View.VISIBLE);
				} else {
					viewHolder.chatMessageTime.setVisibility(View.GONE);
				}
			 
			} else {

				viewHolder.chatZone.setVisibility(View.VISIBLE);
				viewHolder.chatSquareJoinOrQuit.setVisibility(View.GONE);

				// 2为声音图片。
				if (type == ChatMsgEntity.CHAT_MSG_TYPE_AUDIO) {
					viewHolder.chatMessageImage.setVisibility(View.GONE);
					viewHolder.chatMessage.setVisibility(View.GONE);
					viewHolder.chatMessageAudio.setVisibility(View.VISIBLE);
					viewHolder.chatMessageSoundTime.setVisibility(View.VISIBLE);
					viewHolder.chatLinkUrl.setVisibility(View.GONE);
					viewHolder.chatMessageSoundTime.setText(chatmessage.getSoundTime() + "\"");
					// The layout carries both the entity and the audio ImageView, so the click
					// handler can find the icon to animate from the tapped layout.
					viewHolder.chatLayout.setTag(R.id.key, chatmessage);
					viewHolder.chatLayout.setTag(R.id.chat_message_audio, viewHolder.chatMessageAudio);
					viewHolder.chatMessageAudio.setTag(R.id.chat_message_audio, chatmessage);

					// Called on every bind, so a recycled row shows the animation only if this
					// entity is playing and the still frame otherwise.
					startAnim(viewHolder.chatMessageAudio);
					viewHolder.chatLayout.setOnClickListener(onClickListener);
					// Bubble width grows with sound length; see setAudioLayoutParams.
					setAudioLayoutParams(viewHolder.chatMessageSoundTime, chatmessage.getSoundTime()); // 设置语音框宽度
				} else if (type == ChatMsgEntity.CHAT_MSG_TYPE_PIC) {// 3为文件图片类型（这个是用户上传的图片）
					viewHolder.chatMessageSoundTime.setVisibility(View.GONE);
					viewHolder.chatMessageAudio.setVisibility(View.GONE);
					viewHolder.chatMessageImage.setVisibility(View.VISIBLE);
					viewHolder.chatMessage.setVisibility(View.GONE);
					viewHolder.chatLinkUrl.setVisibility(View.GONE);
					viewHolder.chatMessageImage.setTag(R.id.key, chatmessage);
					viewHolder.chatMessageImage.setOnClickListener(onClickListener);
					String path = chatmessage.getMessage();
					if (!TextUtils.isEmpty(path)) {
						ImageLoader.load(context, viewHolder.chatMessageImage, path, R.drawable.transparent, 100, 100);
					}

				} else if (type == ChatMsgEntity.CHAT_MSG_TYPE_TEXT) {// 1为文本类型
					viewHolder.chatMessageSoundTime.setVisibility(View.GONE);
					viewHolder.chatMessageAudio.setVisibility(View.GONE);
					viewHolder.chatMessageImage.setVisibility(View.GONE);
					viewHolder.chatMessage.setVisibility(View.VISIBLE);
					viewHolder.chatLinkUrl.setVisibility(View.GONE);
					// The entity stored here lets the handler check, after background face
					// conversion, that this TextView still shows the same message.
					viewHolder.chatMessage.setTag(R.id.chat_message, chatmessage);
					// Converted text is cached on the entity, so conversion runs only the first
					// time a message with "[" and "]" is bound.
					if (chatmessage.getSpannableString() == null) {
						String user = chatmessage.getMessage();

						if (user.contains("[") && user.contains("]")) {
							toSpannableString(chatmessage, viewHolder.chatMessage);
						} else {
							viewHolder.chatMessage.setText(user);
						}
					} else {
						viewHolder.chatMessage.setText(chatmessage.getSpannableString());
					}

				} else if (type == ChatMsgEntity.CHAT_MSG_TYPE_INITDATA) {// 广告类型

					viewHolder.chatMessageSoundTime.setVisibility(View.GONE);
					viewHolder.chatMessageAudio.setVisibility(View.GONE);
					viewHolder.chatMessageImage.setVisibility(View.GONE);
					viewHolder.chatMessage.setVisibility(View.GONE);
					viewHolder.chatLinkUrl.setVisibility(View.GONE);

					String linkUrl = chatmessage.getUrl();
					String imgUrl = chatmessage.getImg();
					String message = chatmessage.getMessage();
					if (!TextUtils.isEmpty(linkUrl)) {
						viewHolder.chatLinkUrl.setTag(chatmessage);
						viewHolder.chatLinkUrl.setVisibility(View.VISIBLE);
						viewHolder.chatLinkUrl.setOnClickListener(showAdLink);
					}
					if (!TextUtils.isEmpty(imgUrl)) {
						viewHolder.chatMessageImage.setVisibility(View.VISIBLE);
						viewHolder.chatMessageImage.setTag(R.id.key, chatmessage);
						viewHolder.chatMessageImage.setOnClickListener(onClickListener);
						ImageLoader.load(context, viewHolder.chatMessageImage, imgUrl, R.drawable.transparent, 100, 100);
					}
					if (!TextUtils.isEmpty(message)) {
						viewHolder.chatMessage.setVisibility(View.VISIBLE);
						viewHolder.chatMessage.setText(message);
					}
				}

				// Own head image comes from the scene settings; others' come from the message's
				// contact and are skipped when it has none.
				if (isOurSelf) {
					showImageOrName(viewHolder.chatHeadsculpture, setting.getUserHead(ContextDTO.getCurrentUserId(),sceneType));
				} else {
					if (chatmessage.getContactDTO() != null) {
						showImageOrName(viewHolder.chatHeadsculpture, chatmessage.getContactDTO().getUrl());
					}
				}

				if (!TextUtils.isEmpty(chatmessage.getDateChar())) {
					viewHolder.chatMessageTime.setText(chatmessage.getDateChar());
					viewHolder.chatMessageTime.setVisibility(View.VISIBLE);
				} else {
					viewHolder.chatMessageTime.setVisibility(View.GONE);
				}

				// On own messages this icon marks a failed send and resends when tapped; on
				// others' it is a red dot for unheard voice messages.
				if (isOurSelf) {// 我自己的情况下
					// 判断是否发送还是收到对方消息。
					if (!chatmessage.isComMeg()) {// 消息发送失败标识
						viewHolder.chatUploadFailoRunread.setVisibility(View.VISIBLE);
						viewHolder.chatUploadFailoRunread.setImageResource(R.drawable.send_fail);
						viewHolder.chatUploadFailoRunread.setTag(R.id.key, chatmessage);
						viewHolder.chatUploadFailoRunread.setOnClickListener(onClickListener);
					} else {
						viewHolder.chatUploadFailoRunread.setVisibility(View.GONE);
					}
				} else {
					if (!chatmessage.isRead() && type == ChatMsgEntity.CHAT_MSG_TYPE_AUDIO) {// 判断对方发来的声音是否已经听过声音
						viewHolder.chatUploadFailoRunread.setVisibility(View.VISIBLE);
						viewHolder.chatUploadFailoRunread.setImageResource(R.drawable.hongdian);

					} else {
						viewHolder.chatUploadFailoRunread.setVisibility(View.GONE);
					}
				}

				// 加入群以后群主或者群成员给你发消息的时候显示
				setUserName(chatmessage, viewHolder);
			}
		}
		// The touch and long-click listeners both return false, so they never consume the event.
		convertView.setOnTouchListener(onTouchListener);
		convertView.setOnLongClickListener(clickListener);
		return convertView;
	}

	/**
	 * 设置用户名
	 * 
	 * @param chatmessage
	 * @param viewHolder
	 */
	private void setUserName(ChatMsgEntity chatmessage, ViewHolder viewHolder) {
		if (!TextUtils.isEmpty(squareId)) {
			String user = chatmessage.getContactDTO().getName();
			if (chatmessage.isOurSelf()) {
				viewHolder.chatUserName.setVisibility(View.GONE);
			} else {
				viewHolder.chatUserName.setVisibility(View.VISIBLE);
			}
			viewHolder.chatUserName.setText(user);
		} else {
			viewHolder.chatUserName.setVisibility(View.GONE);
		}
	}

	/**
	 * Width is defaultWidth + widthPerSecond × seconds, e.g. 38 + 2 × 10 = 58 for a ten-second
	 * clip; height is a fifteenth of the screen width, 72 on a 1080-pixel-wide screen.
	 */
	private void setAudioLayoutParams(TextView tv, int audiosize) {
		ViewGroup.LayoutParams layoutParams = tv.getLayoutParams();
		layoutParams.width = defaultWidth + (widthPerSecond * audiosize);
		layoutParams.height = screen.widthPixels / 15;
		tv.setLayoutParams(layoutParams);
	}

	/**
	 * 创建并绑定条目的ViewHolder
	 */
	private ViewHolder getType(View convertView) {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.chatLayout = convertView.findViewById(R.id.chat_layout);
		viewHolder.chatZone = convertView.findViewById(R.id.chat_zone);
		viewHolder.chatHeadsculpture = (ImageView)convertView.findViewById(R.id.chat_headsculpture_iv);
		viewHolder.chatMessage = (TextView)convertView.findViewById(R.id.chat_message);
		viewHolder.chatLinkUrl = (TextView)convertView.findViewById(R.id.tv_linkurl);
		viewHolder.chatUserName = (TextView)convertView.findViewById(R.id.user_name);
		viewHolder.chatMessageSoundTime = (TextView)convertView.findViewById(R.id.chat_message_soundtime);
		viewHolder.chatUploadFailoRunread = (ImageView)convertView.findViewById(R.id.chat_uploadfailorunread);
		viewHolder.chatMessageAudio = (ImageView)convertView.findViewById(R.id.chat_message_audio);
		viewHolder.chatMessageImage = (ImageView)convertView.findViewById(R.id.chat_message_image);
		viewHolder.chatMessageTime = (TextView)convertView.findViewById(R.id.chat_time);
		viewHolder.chatSquareJoinOrQuit=(TextView)convertView.findViewById(R.id.chat_square_join_quit);
		viewHolder.chatMessage.setOnTouchListener(ViewUtil.getInstance().getLinkedTextViewListener(context));// --超链接
		viewHolder.chatMessageImage.setOnLongClickListener(clickListener);
		convertView.setTag(viewHolder);
		setViewWidth(viewHolder.chatMessage);
		return viewHolder;
	}
	
	/**
	 * 设置聊天窗口可用的最大宽度
	 * @param layout
	 */
	private void setViewWidth(TextView layout){
		// Caps text bubbles at two thirds of the screen width, e.g. 720 on a 1080-pixel-wide
		// screen.
		layout.setMaxWidth(screen.widthPixels*2/3);
	}
	
	/**
	 * Created without a Looper, so it runs on the thread that built the adapter; background tasks
	 * send their results here to touch views.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == SpannableMake) {
				Bean bean = (Bean)msg.obj;
				ChatMsgEntity entity = bean.entity;
				ChatMsgEntity shown = (ChatMsgEntity)bean.textView.getTag(R.id.chat_message);
				// Text is applied only if the TextView is still bound to the same entity, because
				// the row may have been recycled while conversion ran.
				if (entity == shown)
					bean.textView.setText(bean.spannableString);
			}

			if (ImageMake == msg.what) {
				ImageBean bean = (ImageBean)msg.obj;
				ChatMsgEntity entity = bean.entity;
				ChatMsgEntity shown = (ChatMsgEntity)bean.imageView.getTag(R.id.chat_message_image);
				if (entity == shown && bean.bitmap != null) {
					bean.imageView.setImageBitmap(bean.bitmap);
				}

			}

			// Background send and upload results use this code to refresh the list on the
			// handler's thread.
			if (CommegMake == msg.what) {
				ChatMsgAdapter.this.notifyDataSetChanged();

			}

			return false;
		}
	});
	/**
	 * Handles taps on the failure icon, pictures, voice bubbles and ad images; each view carries
	 * its entity under R.id.key.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			ChatMsgEntity msgEntity = (ChatMsgEntity)view.getTag(R.id.key);

			if (msgEntity != null) {
				if (view.getId() == R.id.chat_uploadfailorunread) {// 消息发送失败按钮可点击（重新发送）
					if (msgEntity.isOurSelf()) {
						// Shown as sending before the retry; SendMessage sets FAIL again if there
						// is no network.
						msgEntity.setComMeg(ChatMsgEntity.SUCCESS);
						notifyDataSetChanged();
						SendMessage(msgEntity);
					}
				} else if (msgEntity.getType() == ChatMsgEntity.CHAT_MSG_TYPE_PIC) {// 展开浏览图片
					showImage(msgEntity.getMessage());
				} else if (msgEntity.getType() == ChatMsgEntity.CHAT_MSG_TYPE_AUDIO) {
					ImageView voicView = (ImageView)view.getTag(R.id.chat_message_audio);
					// Tapping the bubble that is playing stops it; any other tap stops the current
					// clip's animation and starts this one.
					if (msgEntity.isPlay() && audioTool.isPlaying()) {
						stopAnim(msgEntity);// 停止动画和声音播放
						audioTool.StopPlayRecord();
					} else {
						if (audioTool.isPlaying()) {
							stopAnim(entityPlaying);
						}
						if (!TextUtils.isEmpty(msgEntity.getMessage())) {
							entityPlaying = msgEntity;
							msgEntity.setPlay(true);
							startAnim(voicView);
							try {
								// A single completion listener is shared, so it is pointed at the
								// clip about to play before playback starts.
								completionListener.setEntity(msgEntity);
								audioTool.playAudioFileAsy(context, completionListener, msgEntity.getMessage());
							} catch (Exception e) {
								e.printStackTrace();
								stopAnim(msgEntity);
							}
							// The first play of an incoming clip clears its red dot and stores the
							// read flag.
							if (!msgEntity.isRead()) {
								msgEntity.setRead(true);
								ChangeRead(msgEntity);
								notifyDataSetChanged();
							}
						}

						// A remote clip is also downloaded, and on success the entity's message is
						// swapped for the local file path.
						if (!isLocalSound(msgEntity.getMessage())) {// 接收到网络发过来的语音的时候。
							// 下载语音; the retry counter starts at 0, see downloadSound.
							downloadSound(msgEntity, 0, SoundRecordingView.getSoundPath(context));
						}
					}
				} else if (msgEntity.getType() == ChatMsgEntity.CHAT_MSG_TYPE_INITDATA) {
					showImage(msgEntity.getImg());
				}
			}

		}
	};

	private View.OnClickListener showAdLink = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			ChatMsgEntity entity = (ChatMsgEntity)view.getTag();
			String linkUrl = entity.getUrl();
			if (entity != null && !TextUtils.isEmpty(linkUrl)) {
				Intent intent = new Intent();
				if (!linkUrl.startsWith("ftp://") && !linkUrl.startsWith("http://") && !linkUrl.startsWith("https://")) {
					linkUrl = "http://" + linkUrl;
				}
				intent.setData(Uri.parse(linkUrl));
				intent.setAction(Intent.ACTION_VIEW);
				context.startActivity(intent);
			}
		}
	};
	
	/**
	 * Carries a decoded image back to the handler with the entity it belongs to, for the
	 * recycled-row check.
	 */
	class ImageBean {
		ImageView imageView;
		Bitmap bitmap;
		ChatMsgEntity entity;
	}
	
	/**
	 * Carries converted face text back to the handler with its target TextView and entity.
	 */
	class Bean {
		SpannableString spannableString;
		TextView textView;
		ChatMsgEntity entity;
	}
	
	private OnFinishListener completionListener = new OnFinishListener();
	
	/**
	 * When playback finishes, resets the entity last set on it, which turns its animation off on
	 * the next bind.
	 */
	class OnFinishListener implements MediaPlayer.OnCompletionListener{
		private ChatMsgEntity entity;
		
	    public ChatMsgEntity getEntity() {
			return entity;
		}

		public void setEntity(ChatMsgEntity entity) {
			this.entity = entity;
		}


		@Override
		public void onCompletion(MediaPlayer mp) {
			stopAnim(entity);
		}
	}
	
	class ViewHolder {
		View chatLayout,chatZone;
		ImageView chatHeadsculpture, chatUploadFailoRunread, chatMessageAudio, chatMessageImage;
		TextView chatMessage, chatLinkUrl, chatUserName, chatMessageSoundTime, chatMessageTime,chatSquareJoinOrQuit;
	}

	/**
	 * Sets the voice icon from the entity stored on the icon: a running frame animation while it
	 * plays, or a still frame when it does not, each mirrored for own and others' messages.
	 */
	private void startAnim(ImageView voiceImageView) {
		ChatMsgEntity msgEntity = (ChatMsgEntity)voiceImageView.getTag(R.id.chat_message_audio);
			if (msgEntity.isPlay()) {
				// Remembered so the next playback or stopAnim() can stop this one.
				entityPlaying = msgEntity;
				if (msgEntity != null && msgEntity.isOurSelf()) {
					voiceImageView.setBackgroundResource(R.drawable.voicechatanimationlist);
				} else {
					voiceImageView.setBackgroundResource(R.drawable.leftvoicechatanimationlist);
				}
				AnimationDrawable animation = (AnimationDrawable)voiceImageView.getBackground();
				if (animation != null)
					animation.start();
			} else {
				if (msgEntity != null && msgEntity.isOurSelf()) {
					voiceImageView.setBackgroundResource(R.drawable.voicechat3);
				} else {
					voiceImageView.setBackgroundResource(R.drawable.leftvoicechat3);
				}
			}

	}

	/**
	 * Clears the play flag and refreshes; the rebind then calls startAnim with the flag off and
	 * shows the still frame.
	 */
	public void stopAnim(ChatMsgEntity entity) {
		if (entity != null) {
			entity.setPlay(false);
			notifyDataSetChanged();
		}
	}

	/**
	 * Stops whatever clip was started last.
	 */
	public void stopAnim() {
		stopAnim(entityPlaying);
	}
	
	/**
	 * Opens the shared image viewer with a one-item path list; an empty path opens nothing.
	 */
	private void showImage(String path) {
		if (!TextUtils.isEmpty(path)) {
			Intent intent = new Intent();
			ArrayList<String> imgPaths = new ArrayList<String>();
			imgPaths.add(path);
			intent.putExtra("image", path);
			intent.putStringArrayListExtra("paths", imgPaths);
			intent.putExtra("show", false);
			intent.setClass(context, ImageShowActivity.class);
			context.startActivity(intent);
		}
	}

	/**
	 * 增加消息记录条目
	 * 
	 * @param msgEntity
	 */
	public synchronized void addItem(final ChatMsgEntity msgEntity, final ListView listView) {
		// New messages start as sent, so no failure icon shows until a send actually fails.
		msgEntity.setComMeg(ChatMsgEntity.SUCCESS);
		ChatMsgEntity preMsgEntity = null;
		if (colls.size() > 0) {
			preMsgEntity = colls.get(colls.size() - 1);
		}
		if (preMsgEntity != null) {
			msgEntity.setDateChar(DateUtil.getChatMsgDate(preMsgEntity.getDate(), msgEntity.getDate()));
		} else {
			msgEntity.setDateChar(DateUtil.getChatMsgDate(null, msgEntity.getDate()));
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (msgEntity.isOurSelf()) {
					// 消息发送的方法
					SendMessage(msgEntity);
				}
				colls.add(msgEntity);
				notifyDataSetChanged();
				listView.setSelection(ChatMsgAdapter.this.getCount() - 1);
				listView.setItemChecked(ChatMsgAdapter.this.getCount() - 1, true);
			}
		});
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				listView.setSelection(ChatMsgAdapter.this.getCount() - 1);

			}
		}, 300);
	}

	/**
	 * 显示头像
	 * 
	 * @param headsculpture_iv
	 * @param path
	 */
	private void showImageOrName(ImageView headsculpture_iv, String path) {
		headsculpture_iv.setVisibility(View.VISIBLE);
		ImageLoader.load(context, headsculpture_iv, path, R.drawable.user_header, 100, 100);
	}

	/**
	 * With a network, the send is queued on the static single-thread executor unless the same task
	 * is already queued; without one the message is marked failed, stored and a toast shown.
	 */
	private void SendMessage(ChatMsgEntity entity) {
		// 判断网络是否连接
		if (NetUtils.isNetworkConnected(context)) {
			executor.executeTaskIfNotExist(new SendMessageTask(entity));
		} else {
			entity.setComMeg(ChatMsgEntity.FAIL);
			notifyDataSetChanged();
			try {
				ChangeCommegState(entity);
			} catch (Exception e) {
				e.printStackTrace();
			}
			BaseToastV.getInstance(context).showToastShort("发送失败");
		}
	}

	/**
	 * Downloads a remote voice file to path. On failure it calls itself with the counter raised
	 * while the counter is at most 2, so a first call with 0 makes up to four attempts in all. A
	 * path beginning with "null" only shows a toast and downloads nothing.
	 */
	public void downloadSound(final ChatMsgEntity entity, final int howmanytimes,final String path) {
		if(path.startsWith("null")) {
			BaseToastV.getInstance(AppSystem.getInstance().getContext()).showToastShort("SD卡不存在");
		}else {
			DownloadService.getInstance().executeDownloadTask(entity.getMessage(), path,
					new DownloadListener() {
								@Override
								public void success(String srcPath, String localPath) {
									// The entity now points at the local file, which is also
									// stored for voice messages in private chats.
									entity.setMessage(path);
									entity.setShow(true);
									if (entity.getType() == ChatMsgEntity.CHAT_MSG_TYPE_AUDIO) {
										ChangeSoundPath(entity);
									}
									notifyDataSetChanged();
								}

								@Override
								public void setDownloadedSize(float uploadedSize) {

								}

								@Override
								public void failed(String filePath, Exception e) {
									if (howmanytimes <= 2) {
										downloadSound(entity, howmanytimes + 1,path);
									}
								}

								@Override
								public void setDownAllSize(float fildSize) {

								}
							});
		}
	}

	/**
	 * 创建socket连接发送消息
	 * 
	 * @param entity
	 */
	private void SendNetMessage(ChatMsgEntity entity) {
		if (entity.getContactDTO() != null) {
			MessageBody body = new MessageBody();
			String guid;
			// An existing message id is reused so a resend keeps its key; otherwise a random UUID
			// is used.
			if (TextUtils.isEmpty(entity.getMsgid())) {
				guid = UUID.randomUUID().toString();
			} else {
				guid = entity.getMsgid();
			}
			body.setDate(entity.getDate().getTime());
			body.setFromid(ContextDTO.getUserId());
			body.setSoundtime(entity.getSoundTime());
			body.setMessage(entity.getMessage());
			body.setUrl(entity.getUrl());
			body.setImageUrl(entity.getImg());
			body.setType(entity.getType());
			body.setIconPath(setting.getUserHead(ContextDTO.getCurrentUserId(),sceneType));
			
			userName = setting.getUserName(userId,sceneType);
			
			if(!ILoginService.getIntance().isUserLogin() || TextUtils.isEmpty(userName)) {
	        	userName = "用户"+userId.substring(userId.length()-4);
			}
			body.setUserName(userName);
			body.setMsgId(guid);
			body.setSceneType(entity.getSceneType());
			String content = GsonUtil.format(body);
			// Kept until a result callback arrives with this id.
			ContactReqMap.put(guid, entity);
			if (sentListener != null) {
				sentListener.sent(entity);
			}
			try {
				if (!TextUtils.isEmpty(squareId)) {
					String appId="";
					// When isSpecialApp is false, the square send goes out with an empty app id.
					if(isSpecialApp){
						appId=AppSystem.getInstance().getAppId();
					}
					sendMessage(ContextDTO.getCurrentUserId(),appId,squareId, guid, content);
				} else {
					SocketApi.getInstance(context).sendMessage(ContextDTO.getUserId(),content, entity.getContactDTO().getUserid(), 
							 AppSystem.getInstance().getAppId(), guid);
				}
			} catch (Exception e) {
				e.printStackTrace();
				entity.setComMeg(ChatMsgEntity.FAIL);
				ContactReqMap.remove(guid);
				// Failure is reported through the handler because this runs on the send executor.
				handler.sendEmptyMessage(CommegMake);
			}

		}
	}

	/** 发送消息  
	 * @param userid 用戶標識
	 * @param appId 是否特殊接口标识，null或空不是特殊接口，否则是特殊接口
	 * @param scenario 广场id
	 * @param msgId 消息id
	 * @param msg  消息  */
	public static void sendMessage(String userid,String appId,String scenario,String msgId,String msg){
		HashMap<String, String> requestHeads = new HashMap<String, String>();
		requestHeads.put("xns","XNS_SQUARE_MSG");//廣播消息
		requestHeads.put("cmd","SEND_MSG");//發送消息
		requestHeads.put("userid", userid);//用户ID
		requestHeads.put("appid",appId==null?"":appId);//应用ID
		requestHeads.put("squareid",scenario);//广场ID
		requestHeads.put("msgid",msgId);//消息id
		requestHeads.put("msg",msg);//發送的消息 
		// A send that throws, for example with no connection, is handed on to the caller.
		SocketApi.getInstance(AppSystem.getInstance().getContext())
				.sendMessage(ContextDTO.getCurrentUserId(), AppSystem.getInstance().getAppId(), requestHeads,msg);
	}
	
	/**
	 * Runs on the send executor: text, join/quit and ad messages go straight out, while voice and
	 * picture messages are uploaded first.
	 */
	private class SendMessageTask extends BaseTask {

		private ChatMsgEntity chatMsgEntity;

		public SendMessageTask(ChatMsgEntity chatMsgEntity) {
			this.chatMsgEntity = chatMsgEntity;
		}

		@Override
		public void doTask() throws JHException {
			if (chatMsgEntity != null) {
				if (chatMsgEntity.getType() == ChatMsgEntity.CHAT_MSG_TYPE_TEXT || chatMsgEntity.getType() == ChatMsgEntity.CHAT_MSG_TYPE_JOIN_QUIT
						|| chatMsgEntity.getType() == ChatMsgEntity.CHAT_MSG_TYPE_INITDATA)// 文字
					SendNetMessage(chatMsgEntity);
				else {
					sendQueueMessage(chatMsgEntity);
				}
			}
		}
	}
	
	/**
	 * Converts face codes into image spans on the shared executor, caches the result on the entity
	 * and posts it to the handler, which sets it only if the view still shows that entity.
	 */
	private void toSpannableString(ChatMsgEntity entity, TextView textView) {
		mExcutor.appendTask(new BaseTask() {
			@Override
			public void doTask() throws JHException {
				Bean bean = new Bean();
				bean.spannableString = FaceConversionUtil.getInstace().getExpressionString(context, entity.getMessage());
				bean.textView = textView;
				bean.entity = entity;
				entity.setSpannableString(bean.spannableString);
				Message msg = handler.obtainMessage();
				msg.what = SpannableMake;
				msg.obj = bean;
				handler.sendMessage(msg);

			}
		});
	}
	
	/**
	 * Stores a downloaded sound's local path; square messages are not stored here.
	 */
	private void ChangeSoundPath(ChatMsgEntity entity) {
		mExcutor.appendTask(new BaseTask() {
			@Override
			public void doTask() throws JHException {
				try {
					if (TextUtils.isEmpty(squareId)) {
						ContactDetailHelper.getInstance(context).updateSoundPath(entity);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Stores the heard flag for private-chat messages only.
	 */
	private void ChangeRead(ChatMsgEntity entity) {
		mExcutor.appendTask(new BaseTask() {
			@Override
			public void doTask() throws JHException {
				try {
					if (TextUtils.isEmpty(squareId)) {
						ContactDetailHelper.getInstance(context).updateRead(entity);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Stores the send state for private-chat messages only.
	 */
	private void ChangeCommegState(ChatMsgEntity entity) {
		mExcutor.appendTask(new BaseTask() {
			@Override
			public void doTask() throws JHException {
				try {
					if (TextUtils.isEmpty(squareId)) {
						ContactDetailHelper.getInstance(context).updateIsCommegState(entity);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private boolean isLocalSound(String s) {
		if (TextUtils.isEmpty(s)) {
			return true;
		} else if (!s.toUpperCase().startsWith("HTTP")) {
			return true;
		}
		return false;
	}
	
	public synchronized ChatMsgEntity getItemChat(int position) {
		return colls.get(position);
	}
	
	public List<ChatMsgEntity> getList() {
		return colls;
	}
	

	/**
	 * 发送队列消息
	 * 
	 * @param entity
	 */
	private void sendQueueMessage(final ChatMsgEntity entity) {
		final String filePath = entity.getMessage();//文件路径
		if(!TextUtils.isEmpty(filePath)){
			// The file name is the text after the last "/", e.g. "/sdcard/voice/a.amr" gives
			// "a.amr".
			final String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);//文件名
			String flag = GUID.getGUID();//文件标识
			UpLoadService.getInstance().syncRetryUploadTask(filePath, fileName, flag,new UploadListener() {
				
				@Override
				public void success(String srcPath, String targetPath) {
					try {
						entity.setComMeg(ChatMsgEntity.SUCCESS);
						// A clone is sent so the local entity keeps its local file path while the
						// message carries the uploaded link. The shown entity, under the same msgid,
						// takes the send's outcome and the server's result.
						ChatMsgEntity msgEntity = (ChatMsgEntity) entity.clone();
						msgEntity.setMessage(targetPath);//消息体为上传成功后的文件链接
						SendNetMessage(msgEntity);
						// The clone's send state, including a failure set by SendNetMessage, is
						// copied back to the shown entity.
						entity.setComMeg(msgEntity.getComMeg());
						// If the send registered the clone under the message id, the entry is
						// swapped for the shown entity so the result callback updates the visible
						// row.
						if (ContactReqMap.get(entity.getMsgid()) == msgEntity) {
							ContactReqMap.put(entity.getMsgid(), entity);
						}
						handler.sendEmptyMessage(CommegMake);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Private chats also store the new send state in the database.
					if (TextUtils.isEmpty(squareId)) {
						mExcutor.appendTask(new BaseTask() {
							@Override
							public void doTask() throws JHException {
								if (entity != null) {
									try {
										ContactDetailHelper.getInstance(context).updateIsCommegState(entity);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						});

					}
				}
				
				@Override
				public void setUploadedSize(float uploadedSize) {
					
				}
				
				@Override
				public void setUpAllSize(float upAllSize) {
					
				}
				
				@Override
				public void failed(String filePath, Exception e) {
					// A failed upload is not written to the database here, only shown.
					entity.setComMeg(ChatMsgEntity.FAIL);
					handler.sendEmptyMessage(CommegMake);
				}
			});
		}
	}


	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return false;
		}
	};

	private View.OnLongClickListener clickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			return false;
		}
	};
	
	/**
	 * 消息返回的结果
	 */
	private ContactReqHandler.ContactReqCallBack callBack = new ContactReqHandler.ContactReqCallBack() {

		@Override
		public void Call(Boolean accepted, String reqKey) {
			ChatMsgEntity entity = ContactReqMap.get(reqKey);
			if (entity != null) {
				entity.setComMeg(accepted ? ChatMsgEntity.SUCCESS : ChatMsgEntity.FAIL);
				ChangeCommegState(entity);
				ContactReqMap.remove(reqKey);
				handler.sendEmptyMessage(CommegMake);
			}
		}
	};
	
	/**
	 * Message id → entity awaiting a send result; entries are removed when a result arrives or the
	 * send throws.
	 */
	private Map<String, ChatMsgEntity> ContactReqMap;
	/**
	 * 广场收发消息
	 */
	private SquareMessageHandler.CallBack sendSquareCallBack = new SquareMessageHandler.CallBack() {

		@Override
		public void callBack(Object... obj) {
			if (squareId.equalsIgnoreCase((String)obj[0])) {
				ChatMsgEntity msgEntity = ContactReqMap.get(obj[1]);
				if (msgEntity != null) {
					if("1".equals(obj[2]))
						msgEntity.setComMeg(ChatMsgEntity.SUCCESS);
					else
						msgEntity.setComMeg(ChatMsgEntity.FAIL);
					ContactReqMap.remove(obj[1]);
					notifyDataSetChanged();
				}
			}
		}
	};

}
