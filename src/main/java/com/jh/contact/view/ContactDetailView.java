/*
 * Shows one conversation, either a private chat kept in the local database (when the hosting
 * ContactDetailActivity reports an empty square id) or a square chat whose history comes from the
 * network. Both outgoing and incoming messages enter through sendMessCall: own messages are
 * stamped and added to the adapter at once, while incoming ones go through sendChatMsgEntity,
 * which posts the append onto the handler's thread. colls is the adapter's own list, so each
 * change made to it here is followed by notifyDataSetChanged. Pulling the header loads older
 * messages and puts them at the front, and setMessageDate recomputes the date labels that link a
 * batch to its neighbours. Recording is driven by CallinputAudioType through handler messages, and
 * a finished recording is sent like any other own message.
 */
package com.jh.contact.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.app.util.BaseTask;
import com.jh.app.util.BaseToastV;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.about.view.PullToRefreshView;
import com.jh.common.bean.ContextDTO;
import com.jh.common.dialog.ProgressDialog;
import com.jh.common.image.ImageLoader;
import com.jh.common.login.ILoginService;
import com.jh.contact.ContactDetailActivity;
import com.jh.contact.R;
import com.jh.contact.adapter.ChatMsgAdapter;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.InitializedData;
import com.jh.contact.domain.MessageBody;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.domain.ReqHistoryChatDTO;
import com.jh.contact.framework.EventHandler;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.contact.task.GetSquareHistoryChatTask;
import com.jh.contact.task.ICallBack;
import com.jh.contact.task.LoadMoreTask;
import com.jh.contact.util.AudioTool;
import com.jh.contact.util.ContactDetailThread;
import com.jh.contact.util.DateUtil;
import com.jh.contact.util.FaceConversionUtil;
import com.jh.contact.util.NetUtils;
import com.jh.exception.JHException;
import com.jh.util.GUID;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as the click listener for the buttons of its two dialogs and for the jump-to-bottom badge,
 * and as the header-refresh listener of pullRefreshView.
 */
public class ContactDetailView extends LinearLayout implements View.OnClickListener,
		PullToRefreshView.OnHeaderRefreshListener {

	/**
	 * Both constructors cast the given Context to ContactDetailActivity, so this view can only be
	 * built inside that activity, which supplies the square id, the launching intent and task
	 * execution.
	 */
	private ContactDetailActivity context;

	private LayoutInflater inflater;

	private View view;

	private volatile ListView listView;

	private FaceRelativeView faceRelativeView;

	private SoundRecordingView recordingView;// 录音

	/**
	 * Built on the first long press and reused after that; only the tag on copyCharacter changes
	 * between uses.
	 */
	private Dialog alertDialog;// 长按ListView

	private TextView copyCharacter;

	private TextView deleteAll;

	private TextView deletebut;

	private TextView deletecancel;

	private Dialog deleteDialog;// 删除会话

	private ClipboardManager cmb;

	public ChatMsgAdapter msgAdapter;

	/**
	 * Shared executor that runs the background tasks queued by this view: sending, local deletes,
	 * history requests and batch appends.
	 */
	private ConcurrenceExcutor excutor;

	private PullToRefreshView pullRefreshView;// 刷新

	/**
	 * Message codes understood by handler: this one starts recording, 8 stops it and 12 cancels
	 * it.
	 */
	private int AUTOSTARTMAKE = 6;

	/**
	 * Number of messages requested per square-history page; local paging asks for 10 instead.
	 */
	private int HISTORY_PAGE_SIZE = 20;

	private int AUTOSTOPMAKE = 8;

	private int AUTOCANCELMAKE = 12;

	private ProgressDialog progressDialog;
	
	private BaseToastV mToast;
	private TextView mTvToBottom;
	/**
	 * Counts the messages appended while the list was not scrolled to the bottom. It is shown on
	 * mTvToBottom and reset once the user reaches the bottom.
	 */
	private int notReadCount = 0;

	/**
	 * The recording view's own callback, captured in initView and used by CallMess.
	 */
	private SoundRecordingView.CallMess callMess;

	public ProgressDialog getProgressDialog() {
		return progressDialog;
	}

	/**
	 * Field initializers such as handler and sendMessCall run before this body, so initView can
	 * already pass sendMessCall to faceRelativeView. initView must come first because initData
	 * uses the listView and mTvToBottom that initView looks up.
	 */
	public ContactDetailView(Context context) {
		super(context);
		this.context = (ContactDetailActivity) context;
		initView();
		initData();
	}

	public ContactDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = (ContactDetailActivity) context;
		initView();
		initData();
	}

	/**
	 * The same list object the adapter displays, taken from msgAdapter.getList() in initData;
	 * index 0 is the oldest message shown.
	 */
	private List<ChatMsgEntity> colls;

	private int REFRESHMAKE = 18;// 刷新消息
	
	private int refreshListView = 668;
	/**
	 * Bound to the looper of the thread that builds the view. Recording commands and list
	 * refreshes pass through it, so they run in the order they were sent.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// 录音
			if (msg.what == AUTOSTARTMAKE) {
				recordingView.startAudio();
			} else if (msg.what == AUTOSTOPMAKE) {
				recordingView.stopAudio();

				// A stopped recording is only sent when the view reports at least 1; shorter takes
				// show a "too short" toast instead.
				long millionSeconds = recordingView.getMillionSeconds();
				if (millionSeconds >= 1) {
					final ChatMsgEntity entity = new ChatMsgEntity();
					entity.setOurSelf(true);
					entity.setMessage(recordingView.getAudioPath());
					// The cast and Math.max keep the stored sound time at a minimum of 1.
					entity.setSoundTime(Math.max((int) millionSeconds, 1));
					entity.setType(ChatMsgEntity.CHAT_MSG_TYPE_AUDIO);
					entity.setRead(true);
					entity.setComMeg(ChatMsgEntity.FAIL);
					// The recording goes through the normal send path, so it gets the same id,
					// date label and persistence as a typed message.
					sendMessCall.MessCall(entity);
				} else {
					BaseToastV.getInstance(context).showToastShort("说话时间太短");
				}
			}
			// 取消录音
			else if (AUTOCANCELMAKE == msg.what) {
				recordingView.stopAudio();
			}
			// 刷新消息
			else if (REFRESHMAKE == msg.what) {
				// Scrolling is delayed by 300 ms so the list has laid out the new rows before it
				// jumps to the end.
				if(null != listView){
					msgAdapter.notifyDataSetChanged();
					handler.postDelayed(new Runnable() {
						public void run() {
							listView.setSelection(msgAdapter.getCount());
						}
					}, 300);
				}
			}else if(refreshListView == msg.what){
				if(null != listView){
					msgAdapter.notifyDataSetChanged();
				}
			}
			// Returning false lets the Handler's own handleMessage run after this callback as
			// well.
			return false;
		}
	});

	private FaceRelativeView.SendMessCall sendMessCall = new FaceRelativeView.SendMessCall() {

		/**
		 * 会话页面发出
		 */
		@Override
		public synchronized void MessCall(final ChatMsgEntity charMsgEntity) {
			// Handles one message. If the message is our own, it is stamped (date, read flag,
			// sender, fresh GUID, FAIL status) and added to the adapter at once. If it is
			// incoming, media is downloaded and the message is appended through sendChatMsgEntity.
			// In both cases a session summary is broadcast at the end.
			String squareId = context.getSquareId();
			charMsgEntity.setSceneType(sceneType);
			if (listView != null) {
				Date currentDate = new Date();
				if (charMsgEntity.getDate() != null) {
					currentDate = charMsgEntity.getDate();
				}
				// 本人发出
				charMsgEntity.setShow(true);
				if (charMsgEntity.isOurSelf()) {
					charMsgEntity.setDate(currentDate);

					// 发出的都已读
					charMsgEntity.setRead(true);
					if (charMsgEntity.getContactDTO() == null) {
						charMsgEntity.setContactDTO(contactDto);
					}
					charMsgEntity.setUserid(ContextDTO.getUserId());
					charMsgEntity.setMsgid(GUID.getGUID());
					charMsgEntity.setComMeg(ChatMsgEntity.FAIL);
					
					// Any intro card from sendInitData is dated 20 ms before this message and
					// added before it, so it sits just above it. For example, a send at
					// 10:00:00.500 gives the card 10:00:00.480.
					Date dd = new Date(currentDate.getTime()-20);
					sendInitData(squareId,dd);
				}
				if (charMsgEntity.isOurSelf()) {// 本人发出
					if (msgAdapter != null) {
						// The date label compares this message with the last item now in the
						// adapter, which may be the intro card that was just added.
						if (msgAdapter.getCount() > 0) {
							charMsgEntity
									.setDateChar(DateUtil.getChatMsgDate(
											msgAdapter.getItemChat(
													msgAdapter.getCount() - 1)
													.getDate(), currentDate));
						} else {
							charMsgEntity.setDateChar(DateUtil.getChatMsgDate(
									null, currentDate));
						}
						String text = charMsgEntity.getMessage();
						// Text containing both "[" and "]" is converted to a SpannableString so
						// that emoticon codes render as images.
						if (text.contains("[") && text.contains("]")) {
							SpannableString spannableString = FaceConversionUtil
									.getInstace().getExpressionString(context,
											text);
							charMsgEntity.setSpannableString(spannableString);
							msgAdapter.addItem(charMsgEntity, listView);
						} else {
							msgAdapter.addItem(charMsgEntity, listView);
						}
					}
					// Only private chats (empty square id) are written locally and sent through
					// ContactDetailThread. In a square chat the message is only shown here.
					if (TextUtils.isEmpty(squareId)) {
						excutor.appendTask(new ContactDetailThread(
								charMsgEntity, getContext()));
					}
				} else {
					// 接收消息
					if (charMsgEntity.getType() == ChatMsgEntity.CHAT_MSG_TYPE_AUDIO
							|| charMsgEntity.getType() == ChatMsgEntity.CHAT_MSG_TYPE_PIC) {
						/** 下载图片，语音 **/
						charMsgEntity.setShow(false);
						msgAdapter.downloadSound(charMsgEntity, 0,
								SoundRecordingView.getSoundPath(getContext()));
					}
					// 对方发过来
					sendChatMsgEntity(charMsgEntity, null);
				}
			}
			/** 广播刷新会话页 **/
			NewlyContactsDto dto = getSession(charMsgEntity);
			// Broadcast even when listView is null, so the conversation list still gets the newest
			// message.
			EventHandler.notifyEvent(EventHandler.Event.onChatChanged, dto);
		}

		@Override
		public synchronized void MessCall(
				List<ChatMsgEntity> charMsgEntitylist) {

			// Batch form of the callback. A null list is ignored and no event is sent. Unlike the
			// single form, only voice entries are hidden and downloaded here; pictures are shown
			// straight away.
			if (charMsgEntitylist != null) {
				for (ChatMsgEntity entity : charMsgEntitylist) {
					entity.setShow(true);
					if (entity.getType() == ChatMsgEntity.CHAT_MSG_TYPE_AUDIO)// 语音
					{
						entity.setShow(false);
						msgAdapter.downloadSound(entity, 0,
								SoundRecordingView.getSoundPath(getContext()));

					}
				}

				sendChatMsgEntity(null, charMsgEntitylist);
			}

		}
	};

	AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View itemView,
				int position, long id) {
			longSelectedItem(position);
			return true;
		}
	};

	/**
	 * Looks up the child views, wires callbacks and shows the loading dialog; getFristPage's
	 * callbacks dismiss that dialog.
	 */
	private void initView() {
		progressDialog=new ProgressDialog(getContext(), true);
		inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.contactdetailview, this);
		progressDialog.setMessage(getContext().getString(R.string.loading));
		progressDialog.show();
		this.listView = (ListView) view.findViewById(R.id.contactlistview);
		this.recordingView = (SoundRecordingView) view
				.findViewById(R.id.recordingview);
		this.faceRelativeView = (FaceRelativeView) view
				.findViewById(R.id.facerelative);
		this.pullRefreshView = (PullToRefreshView) view
				.findViewById(R.id.pull_refresh_view);
		mTvToBottom = (TextView) view.findViewById(R.id.bt_to_bottom);

		// 设置发送消息的回调
		faceRelativeView.setSendMessCall(sendMessCall);
		faceRelativeView.setContactDetailView(this);
		recordingView.setContactDetailView(this);
		callMess = recordingView.getCallMess();

		listView.setOnItemLongClickListener(longClickListener);

		pullRefreshView.setOnHeaderRefreshListener(this);
		// Only header pulls are used for paging: "load more" is turned off and the footer is
		// hidden.
		pullRefreshView.setNoAddMore(true);

		String squareId = context.getSquareId();

		// In a square chat without a logged-in user, the voice, emoticon and send controls are
		// replaced with a login prompt. The touch listener returns true, so voice recording never
		// starts.
		if (!TextUtils.isEmpty(squareId) && !ILoginService.getIntance().isUserLogin()) {
			OnClickListener clickListener = new OnClickListener() {

				@Override
				public void onClick(View v) {
					BaseToastV.getInstance(context).showToastShort("请登录后发布信息");
				}
			};
			faceRelativeView.getSendAudio().setOnTouchListener(
					new OnTouchListener() {

						@Override
						public boolean onTouch(View touchedView, MotionEvent event) {
							BaseToastV.getInstance(context).showToastShort(
									"请登录后发布信息");
							return true;
						}
					});
			faceRelativeView.getRelativeFaceeImage().setOnClickListener(
					clickListener);
			faceRelativeView.getRelativeSend().setOnClickListener(clickListener);
		}
		// Optional intro content passed in the intent; sendInitData uses it as an extra card and
		// does nothing while it is null.
		initializedData = (InitializedData) context.getIntent()
				.getSerializableExtra("initialized_data");
		pullRefreshView.setFootViewVisible(false);
	}

	private void initData() {
		excutor = ConcurrenceExcutor.getInstance();
		String squareId = context.getSquareId();
		msgAdapter = new ChatMsgAdapter(getContext(),squareId);
		listView.setAdapter(msgAdapter);

		// colls and the adapter share this list, so later inserts into colls only need
		// notifyDataSetChanged.
		colls = msgAdapter.getList();
		mToast = BaseToastV.getInstance(getContext());
		mTvToBottom.setOnClickListener(this);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The list counts as at the bottom when the last visible position reaches the
				// total. For example, first 10 + visible 5 == total 15 hides the badge and clears
				// the unread count.
				if (visibleItemCount + firstVisibleItem == totalItemCount) { // 滑动到底部
					mTvToBottom.setVisibility(View.GONE);
					notReadCount = 0;
				} else {
					if(notReadCount>0){
						mTvToBottom.setVisibility(View.VISIBLE);
					}else {
						mTvToBottom.setVisibility(View.GONE);
					}
				}
			}
		});
		// A square chat loads nothing here; its history only arrives through header pulls.
		if (TextUtils.isEmpty(squareId)) {
			// 只获取本地消息
			getFristPage();
		}
	}

	/*
	 * 获取第一页数据
	 */
	public void getFristPage() {
		BaseTask task = new BaseTask() {
			List<ChatMsgEntity> adviewsChatMsg;

			@Override
			public void prepareTask(Void... params) {
				super.prepareTask(params);
			}

			@Override
			public void doTask() throws JHException {
				try {
					// Reads up to 10 local messages for the current user, this contact and the
					// scene type (null becomes ""), with no date bound. Any exception is printed
					// and leaves the list null, and success() then adds nothing.
					adviewsChatMsg = ContactDetailHelper.getInstance(ContactDetailView.this.context)
							.queryAdviewsChatMsg(
									ContextDTO.getCurrentUserId(),
									contactDto.getUserid(),
									sceneType == null ? "" : sceneType, null,
									10);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (adviewsChatMsg != null && adviewsChatMsg.size() > 0) {
					for (ChatMsgEntity entity : adviewsChatMsg) {
						String text = entity.getMessage();
						entity.setContactDTO(contactDto);
						if (text.contains("[") && text.contains("]")) {
							SpannableString spannableString = FaceConversionUtil
									.getInstace().getExpressionString(ContactDetailView.this.context,
											text);
							entity.setSpannableString(spannableString);
						}
						// Preloads a 100x100 thumbnail, using the remote image over the local path
						// when both exist.
						if (!TextUtils.isEmpty(entity.getImg())) {
							ImageLoader.getInstance(ContactDetailView.this.context).preLoadImage(
									entity.getImg(), 100, 100);
						} else if (!TextUtils.isEmpty(entity.getLocalPath())) {
							ImageLoader.getInstance(ContactDetailView.this.context).preLoadImage(
									entity.getLocalPath(), 100, 100);
						}
					}
					// The last entry of the result is used to mark the conversation read in the
					// contacts table and to refresh the conversation list.
					NewlyContactsDto dto = getSession(adviewsChatMsg
							.get(adviewsChatMsg.size() - 1));
					/** 刷新会话页 **/
					NewlyContactsHelper.getInstance(ContactDetailView.this.context).updateRead(dto);
					EventHandler.notifyEvent(EventHandler.Event.onChatChanged, dto);

					// Mode 1 labels the batch starting from no previous date and relabels colls'
					// first item against the batch's last one.
					setMessageDate(adviewsChatMsg, 1);

				}

			}

			@Override
			public void success() {
				super.success();
				progressDialog.dismiss();
				if (adviewsChatMsg != null) {
					// Runs after doTask and is the step that puts the first page into the shared
					// list.
					colls.addAll(adviewsChatMsg);
					msgAdapter.notifyDataSetChanged();

				}

			}

			@Override
			public void fail(JHException e) {
				super.fail(e);
				progressDialog.dismiss();
			}

			@Override
			public void fail(String error) {
				progressDialog.dismiss();
				super.fail(error);
			}
		};
		context.excuteTask(task);
	}

	/**
	 * Sets each entity's date label from the date of the entity before it, and fills in contactDto
	 * where the sender is missing. Mode 2 chains the batch after the current last item of colls.
	 * Mode 1 starts from no previous date, then relabels colls' first item against the batch's
	 * last entity, because such batches go in front of colls.
	 */
	private void setMessageDate(List<ChatMsgEntity> adviewsChatMsg,
			int refreshOrLoad) {
		ChatMsgEntity tempEntity = null;
		if (refreshOrLoad == 2)// 推送或发出消息
		{
			if (colls.size() > 0) {
				tempEntity = colls.get(colls.size() - 1);
			}
		}
		for (ChatMsgEntity entity : adviewsChatMsg) {

			if (entity.getContactDTO() == null) {
				entity.setContactDTO(contactDto);
			}
			if (tempEntity != null) {
				entity.setDateChar(DateUtil.getChatMsgDate(
						tempEntity.getDate(), entity.getDate()));
			} else {
				entity.setDateChar(DateUtil.getChatMsgDate(null,
						entity.getDate()));
			}
			tempEntity = entity;
		}
		// In mode 1 tempEntity ends up as the batch's last entity, so callers pass a non-empty
		// batch.
		if (refreshOrLoad == 1)// 刷新
		{
			if (colls.size() > 0)
				colls.get(0).setDateChar(
						DateUtil.getChatMsgDate(tempEntity.getDate(), colls
								.get(0).getDate()));
		}

	}

	/** 获取消息回调 **/
	public ChatMsgAdapter getMsgAdapter() {
		return msgAdapter;
	}

	public FaceRelativeView.SendMessCall getSendMessCall() {
		return sendMessCall;
	}

	/** 录音状态：1开始，2结束，3超时，其他取消 **/
	public void CallinputAudioType(int state) {
		// The states map to handler messages, so recording starts and stops run on the handler's
		// thread. State 3 also tells faceRelativeView that time ran out, and any other value
		// cancels the recording.
		if (state == 1) {
			recordingView.setVisibility(View.VISIBLE);
			handler.sendEmptyMessage(AUTOSTARTMAKE);
		} else if (state == 2) {
			recordingView.setVisibility(View.GONE);
			handler.sendEmptyMessage(AUTOSTOPMAKE);
		} else if (state == 3) {
			recordingView.setVisibility(View.GONE);
			handler.sendEmptyMessage(AUTOSTOPMAKE);
			faceRelativeView.callTimeOut();
		} else {
			handler.sendEmptyMessage(AUTOCANCELMAKE);
			recordingView.setVisibility(View.GONE);
		}
	}

	/** 录音回调 **/
	public void CallMess(int type) {
		// Forwards the recording type to the callback taken from recordingView in initView.
		callMess.Call(type);
	}

	/**
	 * 长按ListItem
	 * 
	 * @param position
	 */
	private void longSelectedItem(int position) {
		if (alertDialog == null) {
			alertDialog = new Dialog(getContext(), R.style.process_dialog);
			View alertview = inflater.inflate(R.layout.listlongselect, null);
			copyCharacter = (TextView) alertview
					.findViewById(R.id.listselect_copycharacter);
			deleteAll = (TextView) alertview
					.findViewById(R.id.listselect_deleteall);
			copyCharacter.setOnClickListener(this);
			deleteAll.setOnClickListener(this);
			alertDialog.setContentView(alertview);
		}
		// The tapped position travels in the copy button's tag and is read back in onClick.
		copyCharacter.setTag(position);
		alertDialog.show();
	}

	@Override
	public void onClick(View v) {
		if (copyCharacter == v)// 复制字符串
		{
			alertDialog.dismiss();
			// Only text messages are copied; voice and pictures get a toast instead.
			int position = (Integer) v.getTag();
			ChatMsgEntity entity = msgAdapter.getItemChat(position);
			if (entity.getType() == ChatMsgEntity.CHAT_MSG_TYPE_TEXT) {// 文本
				if (cmb == null) {
					cmb = (ClipboardManager) getContext().getSystemService(
							Context.CLIPBOARD_SERVICE);
				}
				cmb.setText(entity.getMessage());
				BaseToastV.getInstance(context).showToastShort("复制成功");

			} else {
				BaseToastV.getInstance(context).showToastShort("图片和语音不提供复制");
			}

		} else if (deleteAll == v)// 删除会话
		{
			alertDialog.dismiss();
			showdeletedialog();
		} else if (deletebut == v)// 确认删除
		{
			// Expects colls to hold at least one item. The last message is blanked before the
			// session is built, so the conversation list shows an empty preview for this contact.
			ChatMsgEntity entity = colls.get(colls.size() - 1);
			entity.setMessage("");
			NewlyContactsDto dto = getSession(entity);
			EventHandler.notifyEvent(EventHandler.Event.onChatChanged, dto);
			// Local rows are deleted only for private chats; square chats are only cleared on
			// screen.
			if(TextUtils.isEmpty(context.getSquareId())){
				deleteUserData(dto);
			}
			// Voice animation and playback are stopped before the list is cleared, so nothing
			// keeps playing for rows that no longer exist.
			msgAdapter.stopAnim();
			AudioTool.getInstance().StopPlayRecord();
			colls.clear();
			msgAdapter.notifyDataSetChanged();
			deleteDialog.dismiss();
		} else if (deletecancel == v)// 取消
		{
			deleteDialog.dismiss();
		}else if (mTvToBottom == v) {// 回到底部
			if (msgAdapter.getCount() > 0) {
				listView.setSelection(msgAdapter.getCount());
			}
		}
	}

	/** 删除本地会话数据 **/
	private void deleteUserData(final NewlyContactsDto dto) {

		excutor.appendTask(new BaseTask() {

			@Override
			public void doTask() throws JHException {
				try {
					// Updates the contacts table from the blanked session, then deletes this
					// user's messages with the contact under the same scene type. Any failure is
					// only printed.
					NewlyContactsHelper.getInstance(ContactDetailView.this.context).updateAdviewsList(
							dto);
					ContactDetailHelper.getInstance(getContext()).deleteother(
							ContextDTO.getUserId(), contactDto.getUserid(),
							sceneType == null ? "" : sceneType);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** 显示删除dialog **/
	private void showdeletedialog() {
		if (deleteDialog == null) {
			deleteDialog = new Dialog(getContext(), R.style.process_dialog);
			View alertview = inflater.inflate(R.layout.listlongselectdel, null);
			deletebut = (TextView) alertview
					.findViewById(R.id.listselect_deletebut);
			deletecancel = (TextView) alertview
					.findViewById(R.id.listselect_deletecancel);
			deletebut.setOnClickListener(this);
			deletecancel.setOnClickListener(this);
			deleteDialog.setContentView(alertview);
		}

		deleteDialog.show();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		String squareId = context.getSquareId();
		if (TextUtils.isEmpty(squareId)) {
			getMoreData();
		} else {
			getHistorySquareChat();
		}

	}

	private ICallBack<List<MessageBody>> callBack;
	private InitializedData initializedData;
	private String sceneType;
	String historyMsgId = "";
	private ContactDTO contactDto;


	public void getHistorySquareChat() {
		String squareId = context.getSquareId();
		Iterator<ChatMsgEntity> it;
		// historyMsgId is the paging cursor. When it is empty it is seeded from the first entity
		// in colls whose isComMeg() is true, and if none exists the request goes out with "".
		if (TextUtils.isEmpty(historyMsgId)) {
			it = colls.iterator();
			while (it.hasNext()) {
				ChatMsgEntity next = it.next();
				if (next.isComMeg()) {
					historyMsgId = next.getMsgid();
					break;
				}
			}
		}
		ReqHistoryChatDTO reqDTO = new ReqHistoryChatDTO();
		if (TextUtils.isEmpty(historyMsgId)) {
			historyMsgId = "";
		}
		reqDTO.setMsgId(historyMsgId);
		reqDTO.setPageCount(HISTORY_PAGE_SIZE);
		reqDTO.setSquareId(squareId);
		// Built once and reused. It reads the fields at call time, so later pulls see the updated
		// cursor and list.
		if (null == callBack) {
			callBack = new ICallBack<List<MessageBody>>() {

				@Override
				public void success(final List<MessageBody> t) {
					pullRefreshView.onHeaderRefreshComplete();
					String msgId;
					Iterator<MessageBody> iterator;
					final List<ChatMsgEntity> temps = new ArrayList<ChatMsgEntity>();
					if (null != t) {

						iterator = t.iterator();
						while (iterator.hasNext()) {
							MessageBody body = iterator.next();
							msgId = body.getMsgId();
							// The cursor moves to the first non-empty msgId in the response, and
							// the next pull starts from there.
							if (!TextUtils.isEmpty(msgId)) {
								historyMsgId = msgId;
								break;
							}
						}
						iterator = t.iterator();
						while (iterator.hasNext()) {
							MessageBody body = iterator.next();
							// Join and quit bodies are skipped and never shown, though they can still
							// set the cursor above.
							if (body.getType() == ChatMsgEntity.CHAT_MSG_TYPE_JOIN_QUIT) {
								continue;
							}
							ChatMsgEntity entity = initChatMsgEntity(body);
							// Overrides initChatMsgEntity, so history voice messages also come in
							// marked as read.
							entity.setRead(true);
							String loginUserId = ContextDTO
									.getCurrentUserId();
							if (null != loginUserId
									&& loginUserId.equals(body.getFromid())) {
								entity.setOurSelf(true);
							}
							// Entries that colls already contains are dropped, so overlapping
							// pages do not show twice.
							if (!colls.contains(entity)) {
								temps.add(entity);
							}
						}

						// New entries go in front of colls, since they are older than what is
						// shown.
						if (temps.size() > 0) {
							setMessageDate(temps, 1);
							colls.addAll(0, temps);
							msgAdapter.notifyDataSetChanged();
						}
					}
				}

				@Override
				public void fail(List<MessageBody> t) {
					pullRefreshView.onHeaderRefreshComplete();
				}
			};
		}
		// When offline, the refresh header is completed at once so it does not stay in its loading
		// state.
		if (NetUtils.isNetworkConnected(context)) {
			excutor.appendTask(new GetSquareHistoryChatTask(reqDTO, callBack));
		} else {
			mToast.showToastShort("请检查网络");
			pullRefreshView.onHeaderRefreshComplete();
		}
	}

	private ChatMsgEntity initChatMsgEntity(MessageBody body) {
		ContactDTO contactDTO = new ContactDTO();
		contactDTO.setUserid(body.getFromid());
		contactDTO.setName(body.getUserName());
		contactDTO.setUrl(body.getIconPath());
		ChatMsgEntity entity = new ChatMsgEntity();
		// Maps one server body to an entity. The sender becomes a new ContactDTO, while userid
		// holds the current user rather than the sender.
		entity.setDate(new Date(body.getDate()));
		entity.setMessage(body.getMessage());
		entity.setUserid(ContextDTO.getCurrentUserId());
		entity.setType(body.getType());
		entity.setOurSelf(false);
		// History entries are marked SUCCESS, which is what the cursor seeding in
		// getHistorySquareChat checks through isComMeg().
		entity.setComMeg(ChatMsgEntity.SUCCESS);
		// Voice messages start unread; all other types are read on arrival.
		entity.setRead(body.getType() != ChatMsgEntity.CHAT_MSG_TYPE_AUDIO);
		entity.setContactDTO(contactDTO);
		entity.setMsgid(body.getMsgId());
		entity.setSoundTime(body.getSoundtime());
		return entity;
	}

	/**
	 * 加载更多
	 */
	private void getMoreData() {
		// The oldest shown message's date is the paging bound; with an empty list it is null.
		Date d = null;
		if (colls.size() > 0) {
			d = colls.get(0).getDate();
		}
		((ContactDetailActivity) getContext())
				.excuteTask(new LoadMoreTask(contactDto.getUserid(),
						sceneType == null ? "" : sceneType, d, 10,
						new ICallBack<List<ChatMsgEntity>>() {

							@Override
							public void success(List<ChatMsgEntity> t) {
								pullRefreshView.onHeaderRefreshComplete();
								if (t != null && t.size() > 0) {
									setMessageDate(t, 1);
									colls.addAll(0, t);
									// The refresh goes through handler code 668, so
									// notifyDataSetChanged runs on the handler's thread.
									handler.sendEmptyMessage(refreshListView);
								} else {
									mToast.showToastShort(getContext()
											.getString(R.string.str_no_more_data));
								}

							}

							@Override
							public void fail(List<ChatMsgEntity> t) {
								pullRefreshView.onHeaderRefreshComplete();
							}
						}));
	}
	
	
	/**
	 * Appends either a whole list or one entity, with the list taking priority. The task copies
	 * them into a new batch and posts the real work to the handler.
	 */
	private void sendChatMsgEntity(final ChatMsgEntity entity,final List<ChatMsgEntity> entityList){
		excutor.appendTask(new BaseTask(){

			@Override
			public void doTask() throws JHException {
				try {
					final List<ChatMsgEntity> entities = new ArrayList<ChatMsgEntity>();
					if(entityList != null){
						entities.addAll(entityList);
					}else {
						entities.add(entity);
					}
					if(entities.size() > 0){
						// colls backs the adapter, so it is read and changed and
						// notifyDataSetChanged is called only on the handler's thread. Mode 2 chains
						// the first new entity's date label to the current last item of colls.
						handler.post(new Runnable() {
							public void run() {
								setMessageDate(entities,2);
								colls.addAll(entities);
								// Positions are read before notifyDataSetChanged so they describe
								// the list without the batch. For example, first 40 + 10 children
								// against count 52 − batch 2 = 50 means the list was at the
								// bottom, so it scrolls.
								int firstVisiblePosition = listView.getFirstVisiblePosition();
								int childCount = listView.getChildCount();
								msgAdapter.notifyDataSetChanged();
								
								// Counts the list as "at the bottom" only when the visible span
								// reaches the count before this batch, i.e. the last row before
								// it was on screen. Otherwise the unread badge counts the batch's
								// messages instead of scrolling.
								if(firstVisiblePosition + childCount == msgAdapter.getCount() - entities.size()){//滑动到底部
									handler.postDelayed(new Runnable() {
										public void run() {
											listView.setSelection(msgAdapter.getCount());
										}
									}, 300);
								}else{//未滑动到底部
									notReadCount += entities.size();
									mTvToBottom.setVisibility(View.VISIBLE);
									// The badge text stops at "99", but notReadCount itself keeps
									// rising.
									if(notReadCount>99){
										mTvToBottom.setText("99");
									}else {
										mTvToBottom.setText(""+notReadCount);
									}
								}
							}
						});	
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}});
	}

	/**
	 * A null entity gives an empty summary. Otherwise the entity's contactDTO must be set, because
	 * its name, icon and id are copied.
	 */
	public NewlyContactsDto getSession(ChatMsgEntity entity) {
		NewlyContactsDto dto = new NewlyContactsDto();
		if (null != entity) {
			ContactDTO contactDTO = entity.getContactDTO();
			dto.setDate(entity.getDate());
			// Summaries built here are always marked read, since they come from the open
			// conversation.
			dto.setRead(true);
			dto.setName(contactDTO.getName());
			dto.setHeadsculpture(contactDTO.getUrl());
			dto.setOthersideuserid(contactDTO.getUserid());
			int msgType = entity.getType();
			dto.setMsgType(msgType);
			dto.setLoginUserId(ContextDTO.getCurrentUserId());
			// An empty scene type is stored as the literal "squareid".
			if(TextUtils.isEmpty(sceneType)){
				dto.setSceneType("squareid");
			}else {
				dto.setSceneType(sceneType);
			}
			String msgContent = entity.getMessage();
			// The content lands in a different field for each type; other types, such as the intro
			// card, leave all three empty.
			if (msgType == ChatMsgEntity.CHAT_MSG_TYPE_TEXT) {// 文本
				dto.setMsgContent(msgContent);
			} else if (msgType == ChatMsgEntity.CHAT_MSG_TYPE_AUDIO) {// 语音
				dto.setSound(msgContent);
			} else if (msgType == ChatMsgEntity.CHAT_MSG_TYPE_PIC) {
				dto.setImg(msgContent);
			}
		}
		return dto;
	}
	
	/**
	 * Adds the intro card from the launching intent before an outgoing message. It is added when
	 * the list is empty, or when the last message is older than 1000*60*20 = 1,200,000 ms (20
	 * minutes); a last message 25 minutes old qualifies. As with other sends, it is written
	 * locally only in a private chat.
	 */
	private void sendInitData(String squareId,Date date) {
		if(null != msgAdapter && null != initializedData){
			ChatMsgEntity entity = new ChatMsgEntity();
			entity.setOurSelf(true);
			entity.setContactDTO(contactDto);
			entity.setImg(initializedData.getImgUrl());
			entity.setUrl(initializedData.getLinkUrl());
			entity.setMessage(initializedData.getTextContent());
			entity.setMsgid(GUID.getGUID());
			entity.setMessageType(ChatMsgEntity.TYPE_COMMON);
			entity.setRead(true);
			entity.setSceneType(sceneType);
			entity.setType(ChatMsgEntity.CHAT_MSG_TYPE_INITDATA);
			entity.setDate(date);
			entity.setUserid(ContextDTO.getCurrentUserId());
			if(msgAdapter.getCount() == 0){
				msgAdapter.addItem(entity, listView);
				if (TextUtils.isEmpty(squareId)) {
					excutor.appendTask(new ContactDetailThread(entity, getContext()));
				}
			}else{
				long dateTime = colls.get(colls.size() - 1).getDate().getTime();
				if(System.currentTimeMillis() - dateTime > 1000*60*20){
					msgAdapter.addItem(entity, listView);
					if (TextUtils.isEmpty(squareId)) {
						excutor.appendTask(new ContactDetailThread(entity, getContext()));
					}
				}
			}
		}
	}

	public String getSceneType() {
		return sceneType;
	}

	/**
	 * Also passes the value to the adapter, which exists from construction on, so this can be
	 * called any time after the constructor.
	 */
	public void setSceneType(String sceneType) {
		this.sceneType = sceneType;
		msgAdapter.setSceneType(sceneType);
	}

	/**
	 * The contact used as the sender of own messages and as the other side in local queries and
	 * deletes; it must be set before these run.
	 */
	public void setContactDto(ContactDTO contactdto) {
		contactDto = contactdto;
	}

}
