/*
 * Shows the logged-in user's recent chat sessions in a list inside a ContactActivity. The sessions
 * are loaded through ContactComponentService on a task the activity runs and kept in the sessions
 * list, which is pushed to the adapter after every change. Chat-change events, activity results,
 * incoming message batches and parent refresh calls each merge sessions into that list by
 * equality: a match is replaced, otherwise the session is appended, and then the empty hint is
 * shown or hidden. A tap marks a session read and opens its chat; a long press opens a delete
 * dialog whose confirm button removes the session from the list and from storage.
 */
package com.jh.contact.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.ContactActivity;
import com.jh.contact.R;
import com.jh.contact.adapter.SessionAdapter;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.MessageBody;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.framework.EventHandler;
import com.jh.contact.model.NewlyContactsTable;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.contact.service.ContactComponentService;
import com.jh.contact.service.MessageControler;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.exception.JHException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own item click and long-click listener, so list taps reach sessions by position.
 */
public class SessionsView extends LinearLayout implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	public SessionAdapter getSessionAdapter() {
		return sessionAdapter;
	}

	private ContactComponentService service;
	private View contactsView;
	private ListView lv_contacts;
	private View noData;
	private SessionAdapter sessionAdapter;
	private View loadingView;
	/**
	 * Cast to ContactActivity to run tasks, open chats and post to the UI thread, so any other
	 * Context here leads to a ClassCastException.
	 */
	private Context context;
	/**
	 * Null until loadSessions runs; refreshSessionList, onViewForResult and parentRefreshUi do
	 * nothing while it is null.
	 */
	private List<NewlyContactsDto> sessions;
	/** 当前登录用户id */
	private String userid;
	private Dialog deleteDialog = null;
	private TextView deletebut;
	private TextView deletecancel;
	/**
	 * Never null after initView, because an empty value becomes "", and it is passed to the
	 * adapter and to every service query and delete.
	 */
	private String sceneType;

	/**
	 * The sceneType field is still null when it is passed here, so a view built this way uses the
	 * empty scene type.
	 */
	public SessionsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, sceneType);
	}

	public SessionsView(Context context, String sceneType) {
		super(context);
		initView(context, sceneType);
	}

	private void initView(Context context, String sceneType) {
		this.context = context;
		this.sceneType = sceneType;
		if (TextUtils.isEmpty(sceneType)) {
			sceneType = "";
			this.sceneType = sceneType;
		}
		service = ContactComponentService.getInstance();
		sessionAdapter = new SessionAdapter(context, sceneType);

		// One dialog is built per view and reused; onItemLongClick puts the selected session on
		// the confirm button as its tag before showing it.
		deleteDialog = new Dialog(getContext(), R.style.process_dialog);
		View alertview = View.inflate(context, R.layout.listlongselectdel, null);
		deletebut = (TextView) alertview.findViewById(R.id.listselect_deletebut);
		deletecancel = (TextView) alertview.findViewById(R.id.listselect_deletecancel);
		deletebut.setOnClickListener(listener);
		deletecancel.setOnClickListener(listener);
		deleteDialog.setContentView(alertview);

		contactsView = View.inflate(context, R.layout.session_listview, null);
		addView(contactsView);
		loadingView = contactsView.findViewById(R.id.loading_layout);
		lv_contacts = (ListView) contactsView.findViewById(R.id.lv_contacts);
		noData = contactsView.findViewById(R.id.rl_reload);
		// Making the reload area non-clickable leaves the empty state as a plain hint.
		noData.setClickable(false);
		TextView tvHint = (TextView) contactsView.findViewById(R.id.tv_hint);
		tvHint.setText(context.getString(R.string.str_contact_nodata));
		lv_contacts.setAdapter(sessionAdapter);
		lv_contacts.setOnItemClickListener(this);
		lv_contacts.setOnItemLongClickListener(this);

		// The list starts loading before the chat-event handler is registered, so a change that
		// arrives during the load is only seen if it comes after the registration below.
		refreshSessionView();

		evts = new EventHandler.Event[] { EventHandler.Event.onChatChanged };
		handler = new EventHandler() {

			@Override
			public void onChatChanged(Object... args) {
				// Only a NewlyContactsDto in the first argument is used; any other payload is
				// ignored.
				if (args != null && args.length > 0
						&& args[0] instanceof NewlyContactsDto) {
					NewlyContactsDto session = (NewlyContactsDto) args[0];
					refreshSessionList(session);
				}
			}
		};
		// This registration is undone in onDetachedFromWindow, so the handler does not keep this
		// view alive after it leaves the window, and made again when the view is attached.
		EventHandler.addEventHandler(evts, handler);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		EventHandler.addEventHandler(evts, handler);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		EventHandler.removeEventHandler(evts, handler);
	}

	private EventHandler.Event[] evts;
	private EventHandler handler;

	/**
	 * Hands a RefreshContactTask to the activity's excuteTask; the loading view, empty hint and
	 * adapter change only from that task's success or fail callback.
	 */
	public void refreshSessionView() {
		((ContactActivity) context).excuteTask(new RefreshContactTask());
	}

	@SuppressLint("HandlerLeak")
	class RefreshContactTask extends BaseTask {

		@Override
		public void doTask() throws JHException {
			// Wraps any failure from the query in JHException, and fail still refreshes the view
			// with whatever sessions holds.
			try {
				loadSessions();
			} catch (Exception e) {
				throw new JHException(e);
			}
		}

		@Override
		public void fail(String error) {
			notifyListView();
		}

		@Override
		public void success() {
			notifyListView();
		}

		/**
		 * Shared by success and fail. It always hides the loading view; if the load never set
		 * sessions, the hint and adapter stay as they were, and an empty list shows the hint.
		 */
		private void notifyListView() {
			loadingView.setVisibility(View.GONE);
			if (sessions != null) {
				if (sessions.size() == 0) {
					noData.setVisibility(View.VISIBLE);
				} else {
					noData.setVisibility(View.GONE);
				}
				sessionAdapter.notifyData(sessions);
			}
		}
	}

	/**
	 * setPosition must be called before onClick, and the position must be inside the list, or
	 * remove throws IndexOutOfBoundsException; the removed session is then deleted from storage.
	 */
	class DialogOnClickListener implements DialogInterface.OnClickListener {
		private int position;

		public void setPosition(int position) {
			this.position = position;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			NewlyContactsDto contact = sessions.remove(position);
			if (sessions.size() == 0) {
				noData.setVisibility(View.VISIBLE);
			} else {
				noData.setVisibility(View.GONE);
			}
			sessionAdapter.notifyData(sessions);
			updateDataBase(contact);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The click position is used directly as an index into sessions. The session is marked
		// read in memory and in storage before the chat is opened with its other party id, name,
		// avatar URL and scene type.
		NewlyContactsDto contact = sessions.get(position);
		contact.setRead(true);
		sessionAdapter.notifyDataSetChanged();
		NewlyContactsHelper.getInstance(context).updateRead(contact);
		ContactDTO contactDTO = new ContactDTO();
		contactDTO.setName(contact.getName());
		contactDTO.setUrl(contact.getHeadsculpture());
		contactDTO.setUserid(contact.getOthersideuserid());
		contactDTO.setSceneType(contact.getSceneType());
		((ContactActivity) context).startSessionView(contactDTO);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		NewlyContactsDto newlyContact = sessions.get(position);
		// The session object itself, not its position, travels on the button tag, so the confirm
		// handler removes it by equality even if positions have shifted.
		deletebut.setTag(newlyContact);
		deleteDialog.show();
		// Returning true consumes the long press so onItemClick does not also fire.
		return true;
	}

	/**
	 * Deletes by the other party's id, the userid set by the last loadSessions or updateDBCache
	 * call, and this view's scene type; a failure is only printed, and the in-memory removal
	 * stays.
	 */
	protected void updateDataBase(NewlyContactsDto contact) {
		String fromid = contact.getOthersideuserid();
		try {
			service.deleteContact(userid, fromid, sceneType);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onViewForResult(Intent data) {
		if (data != null && sessions != null) {
			// A missing "session" extra yields null, which refreshSessionList ignores.
			NewlyContactsDto session = (NewlyContactsDto) data
					.getSerializableExtra("session");
			refreshSessionList(session);
		}
	}

	/**
	 * 接收到消息或者其他情况下召开使得session刷新
	 */
	private void refreshSessionList(NewlyContactsDto session) {
		// Sessions whose scene type is "squareid" are ignored, and so is a change that comes before
		// the first load has set the list. For other sessions, indexOf uses
		// NewlyContactsDto.equals to find an existing entry and replace it; if none matches, the
		// session is appended.
		if (session != null && sessions != null) {
			session.setLoginUserId(ContextDTO.getCurrentUserId());
			if ("squareid".equals(session.getSceneType())) {
			} else {
				int index = sessions.indexOf(session);
				if (index == -1) {
					// A new session without a date is stamped with the current time, while a
					// replacement without a date keeps the old entry's date.
					if (session.getDate() == null) {
						session.setDate(new Date());
					}
					sessions.add(session);
				} else {
					if (session.getDate() == null) {
						session.setDate(sessions.get(index).getDate());
					}
					sessions.set(index, session);
				}
				if (sessions.size() == 0) {
					noData.setVisibility(View.VISIBLE);
				} else {
					noData.setVisibility(View.GONE);
				}
				sessionAdapter.notifyData(sessions);
			}
		}
	}

	/**
	 * 本方法能够议员的替换之前相同账户的对话
	 */
	public void onMessage(List<MessageBody> messages) {
		if (messages != null) {
			// Id of the chat currently open, if any; messages from that party are marked read
			// because the user is already viewing them.
			String sessionId = MessageControler.getInstance().getSessionId();
			boolean notsession = TextUtils.isEmpty(sessionId);
			for (MessageBody message : messages) {
				NewlyContactsDto contact = new NewlyContactsDto();
				String fromid = message.getFromid();
				if (!notsession && sessionId.equals(fromid)) {
					contact.setRead(true);// 用户正在会话中
				}
				contact.setOthersideuserid(message.getFromid());
				contact.setHeadsculpture(message.getIconPath());
				contact.setName(message.getUserName());
				contact.setDate(new Date(message.getDate()));
				// 判断消息是声音，图片，还是文字
				int contentType = message.getType();
				String content = message.getMessage();
				// A text is stored as text, a voice as sound and a picture as image; any other type
				// keeps only msgType.
				if (contentType == ChatMsgEntity.CHAT_MSG_TYPE_TEXT) {
					contact.setMsgContent(content);
				} else if (contentType == ChatMsgEntity.CHAT_MSG_TYPE_AUDIO) {
					contact.setSound(content);
				} else if (contentType == ChatMsgEntity.CHAT_MSG_TYPE_PIC) {
					contact.setImg(content);
				}
				contact.setMsgType(contentType);
				contact.setLoginUserId(ContextDTO.getCurrentUserId());
				contact.setSceneType(message.getSceneType());
				// Messages are merged in order, so a later message that equals an earlier one in
				// the same batch replaces it.
				int index = sessions.indexOf(contact);
				if (index == -1) {
					sessions.add(contact);
				} else {
					sessions.set(index, contact);
				}
			}
			((ContactActivity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (sessions.size() == 0) {
						noData.setVisibility(View.VISIBLE);
					} else {
						noData.setVisibility(View.GONE);
					}
					sessionAdapter.notifyData(sessions);
				}
			});

		}
	}

	public void updateDBCache() {
		// Reads the current ids again, so the stored rows belong to whoever is logged in now.
		userid = ContextDTO.getUserId();
		String appMaster = AppSystem.getInstance().readXMLFromAssets(
				"appId.xml", "subId");
		if (sessions != null) {
			List<NewlyContactsDto> dtos = new ArrayList<NewlyContactsDto>();
			for (NewlyContactsDto session : sessions) {
				// The session whose other party id equals subId from appId.xml is stored as the app
				// owner's, and all others as contacts. An advert type, which the delete path looks
				// for, is overwritten here.
				if (appMaster.equals(session.getOthersideuserid())) {
					session.setType(NewlyContactsTable.TYPE_APP_OWNER);
				} else {
					session.setType(NewlyContactsTable.TYPE_CONTACT);
				}
				session.setSceneType(sceneType);
				dtos.add(session);
			}
			// Every in-memory session, retagged with type and scene type, is written back in one
			// insert call.
			NewlyContactsHelper.getInstance(context).insert(dtos);
		}
	}

	public void loadSessions() throws Exception {
		// Sets userid, which updateDataBase uses for deletes. Replacing the whole list drops any
		// sessions merged in earlier.
		userid = ContextDTO.getUserId();
		sessions = service.queryNewlyContacts(userid, sceneType);
	}

	/**
	 * Works like refreshSessionList, but with no "squareid" filter and no date fill-in.
	 */
	public void parentRefreshUi(NewlyContactsDto dto) {
		if (dto != null && sessions != null) {
			int index = sessions.indexOf(dto);
			dto.setLoginUserId(ContextDTO.getCurrentUserId());
			if (index == -1) {
				sessions.add(dto);
			} else {
				sessions.set(index, dto);
			}
			if (sessions.size() == 0) {
				noData.setVisibility(View.VISIBLE);
			} else {
				noData.setVisibility(View.GONE);
			}
			sessionAdapter.notifyData(sessions);
		}
	}

	public ListView getListView() {
		return lv_contacts;
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (deletebut == v) {
				NewlyContactsDto newlyContact = (NewlyContactsDto) deletebut.getTag();
				sessions.remove(newlyContact);
				if (sessions.size() == 0) {
					noData.setVisibility(View.VISIBLE);
				} else {
					noData.setVisibility(View.GONE);
				}
				sessionAdapter.notifyData(sessions);
				deleteDialog.dismiss();
				//增加判断如果是删除的广告条则删除广告条底层数据
				if (newlyContact.getType() == NewlyContactsTable.TYPE_AD) {
					String userId = ContextDTO.getCurrentUserId();
					try {
						NewlyContactsHelper.getInstance(context)
								.deleteAllAdData(userId);
						ContactDetailHelper.getInstance(context)
								.deleteAllAdData(userId);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Turns off the advert item's display flag for the current user.
					AdvertiseSetting.getInstance(context)
							.setDisplayAdviewsItem(
									ContextDTO.getCurrentUserId(), false);
				}
				// The storage delete runs for every confirmed session, adverts included, after the
				// list has changed.
				updateDataBase(newlyContact);
			}
			if (deletecancel == v) {
				deleteDialog.dismiss();
			}
		}
	};
}
