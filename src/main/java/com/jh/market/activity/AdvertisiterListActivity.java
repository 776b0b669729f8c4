/*
 * Lists advertisement conversations for the current user and the scene type passed in the launch
 * intent. Rows are read from the database on the shared executor, then sorted and bound on the
 * main thread by mHandler. While the activity exists it is registered with MessageManager, and
 * each incoming ad message is merged into the same list through hasMessage. A "session" extra, in
 * the launch intent or in a later one, is merged in as read and its status is saved. Tapping a row
 * opens the chat screen, a long press offers deletion, and back returns to MarketMainActivity.
 */
package com.jh.market.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.bean.ContextDTO;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.contact.domain.AdvertiseMessageDto;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.contact.model.db.SceneDBHelper;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.contact.util.SessionsComparator;
import com.jh.exception.JHException;
import com.jh.market.R;
import com.jh.market.adapter.AdViewsListAdapter;
import com.jh.market.callback.AdvertiseMessageHandler;
import com.jh.market.callback.MessageManager;
import com.jh.market.db.AdvertisiterDBOperator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 广告消息列表
 * 
 */
public class AdvertisiterListActivity extends BaseCollectActivity implements
		AdvertiseMessageHandler, AdapterView.OnItemClickListener, View.OnClickListener,
		AdapterView.OnItemLongClickListener {
	/**
	 * What codes handled by mHandler; the values only need to differ from one another.
	 */
	public static final int REFRESH_UI = 546;
	public static final int ADD_MORE_FINISH = 819;
	public static final int GET_ADVIEWS_RESULT_OK = 273;
	private View noData;
	private ListView mListView;
	/**
	 * Shared by the database task, the handler, incoming messages and the click handlers; rows are
	 * matched by indexOf, so by the DTO's equals.
	 */
	private List<NewlyContactsDto> list = new ArrayList<NewlyContactsDto>();
	private AdViewsListAdapter mAdapter;
	private ImageView btnBack;
	private TextView tvTitle;
	private Dialog mDialog;
	private ConcurrenceExcutor excutor;
	private SessionsComparator mComparator;
	private LayoutInflater mInflater;
	private View footView;
	private TextView btnDelete, btnCancel;
	private AdvertiseSetting mAdvertiseSetting;
	private LinearLayout loadingLayout;
	private String lastUserId;
	private String sceneType;
	/**
	 * Only ever true here, so ADD_MORE_FINISH keeps the footer view attached.
	 */
	private boolean isFinish = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);
		initView();
		initData();
	}

	private void initView() {
		noData = findViewById(R.id.rl_reload);
		noData.setClickable(false);
		TextView tvHint = (TextView) findViewById(R.id.tv_hint);
		tvHint.setText(getString(R.string.str_contact_nodata));
		btnBack = (ImageView) findViewById(R.id.iv_retu);
		mListView = (ListView) findViewById(R.id.lv_contacts);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		excutor = ConcurrenceExcutor.getInstance();
		mComparator = new SessionsComparator();
		mDialog = new Dialog(this, R.style.process_dialog);
		mInflater = LayoutInflater.from(this);
		footView = mInflater.inflate(R.layout.addmore_view, null);
		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		mAdvertiseSetting = AdvertiseSetting.getInstance(getApplicationContext());
	}

	private void initData() {
		// Paired with removeHandler in onDestroy; between them, new ad messages arrive in
		// hasMessage.
		MessageManager.getInstance().addHandler(AdvertisiterListActivity.this);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		btnBack.setOnClickListener(this);
		sceneType = getIntent().getStringExtra("scene_type");
		loadingLayout.setVisibility(View.GONE);
		tvTitle.setText("广告消息");
		lastUserId = ContextDTO.getCurrentUserId();
		
		excutor.appendTask(new BaseTask() {
			
			@Override
			public void doTask() throws JHException {
				// Uses the user id and scene type captured just above; a null result leaves the
				// list empty, and the handler then shows the empty hint.
				List<NewlyContactsDto> advertisiters = AdvertisiterDBOperator.getInstance().getAdvertisiters(lastUserId, sceneType);
				if(advertisiters != null) {
					 list.addAll(advertisiters);
				}
				// Sent even when nothing was found, so the handler always creates the adapter.
				mHandler.sendEmptyMessage(GET_ADVIEWS_RESULT_OK);
			}

		});

		View alertview = View.inflate(this, R.layout.listlongselectdel, null);
		btnDelete = (TextView) alertview.findViewById(R.id.listselect_deletebut);
		btnCancel = (TextView) alertview.findViewById(R.id.listselect_deletecancel);
		btnDelete.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		mDialog.setContentView(alertview);
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_ADVIEWS_RESULT_OK : // 获取本地在数据库中的广告消息，发送更新界面
				loadingLayout.setVisibility(View.GONE);
				 // Sort with SessionsComparator before binding; the empty view is toggled from the
				 // list size after every change.
				 if (list != null && !list.isEmpty()) {
					 Collections.sort(list, mComparator);
				 }
				 if(list.size() == 0) {
						noData.setVisibility(View.VISIBLE);
					} else {
						noData.setVisibility(View.GONE);
					}
				 // The adapter is created only here, so any path that calls notifyDataSetChanged
				 // before this message has to allow for a null adapter.
				 mAdapter = new AdViewsListAdapter(getApplicationContext(), list);
			     mListView.setAdapter(mAdapter);
			     // A session handed over in the launch intent replaces the equal row, or is
			     // appended, marked read and stamped with the current user, then the list is
			     // sorted again and the status is saved.
			     NewlyContactsDto session = (NewlyContactsDto) getIntent().getSerializableExtra("session");
			     if(session != null) {
						session.setRead(true);
						// 这里要把用户 id 添加上
						session.setLoginUserId(ContextDTO.getCurrentUserId());
						int index = list.indexOf(session);
						if (index == -1) {
							list.add(session);
						} else {
							list.set(index, session);
						}
						Collections.sort(list, mComparator);
						if(list.size() == 0) {
							noData.setVisibility(View.VISIBLE);
						} else {
							noData.setVisibility(View.GONE);
						}
						mAdapter.notifyDataSetChanged();
						updateListItemStatus(session);
					}
                break;
			// Posted by hasMessage; the adapter may not exist yet if a message arrives before the
			// first load finishes.
			case REFRESH_UI:
				Collections.sort(list, mComparator);
				 if(list.size() == 0) {
						noData.setVisibility(View.VISIBLE);
				 } else {
					noData.setVisibility(View.GONE);
				 }
				 if(mAdapter != null) {
					 mAdapter.notifyDataSetChanged();
				 }
				// 获取新广告消息后刷新列表
				break;
			case ADD_MORE_FINISH: // 加载更多完成
				footView.setVisibility(View.GONE);
				// The footer is removed only when more data is still expected to be unavailable,
				// i.e. isFinish is false.
				if(!isFinish) {
					mListView.removeFooterView(footView);
				}
				Collections.sort(list, mComparator);
				if(list.size() == 0) {
					noData.setVisibility(View.VISIBLE);
				} else {
					noData.setVisibility(View.GONE);
				}
				mAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		if (viewId == R.id.iv_retu) {
			exit();
		} else if (viewId == R.id.listselect_deletebut) {
			// The row was stored as the button's tag by onItemLongClick just before the dialog was
			// shown.
			NewlyContactsDto newlyContact = (NewlyContactsDto) btnDelete.getTag();
			list.remove(newlyContact);
			if(list.size() == 0) {
				noData.setVisibility(View.VISIBLE);
			} else {
				noData.setVisibility(View.GONE);
			}
			mAdapter.notifyDataSetChanged();
			// Deletes from the database directly on this thread, keyed by the other side's user id
			// and the scene type.
			AdvertisiterDBOperator.getInstance().deleteAdviewsListItemContent(lastUserId, newlyContact.getOthersideuserid(), sceneType);
			mDialog.dismiss();
		} else if (viewId == R.id.listselect_deletecancel) {
			mDialog.dismiss();
		}
	}
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	   // Back returns to the main screen instead of just closing; other keys go to the default
	   // handling.
	   if(keyCode == KeyEvent.KEYCODE_BACK){ 
	       exit();
	      }
	  // only back is consumed
	  return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	private void exit() {
		// Passes isread and the scene type back so MarketMainActivity can refresh that scene.
		Intent intent = new Intent();
		intent.setClass(AdvertisiterListActivity.this, MarketMainActivity.class);
		intent.putExtra("isread", true);
		intent.putExtra("scene_type", sceneType);
		startActivity(intent);
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final NewlyContactsDto newlyContactsDto = list.get(position);
		Intent intent = new Intent();
		intent.setClass(AdvertisiterListActivity.this, AdvertisiterChatActivity.class);
		ContactDTO contact = new ContactDTO();
		contact.setName(newlyContactsDto.getName());
		contact.setUrl(newlyContactsDto.getHeadsculpture());
		contact.setUserid(newlyContactsDto.getOthersideuserid());
		contact.setMsgId(newlyContactsDto.getMsgId());
		// Marked read in memory at once; the database write runs later on the executor.
		newlyContactsDto.setRead(true);
		excutor.appendTask(new BaseTask() {

			@Override
			public void doTask() throws JHException {
				NewlyContactsHelper.getInstance(AdvertisiterListActivity.this).updateRead(newlyContactsDto);
			}
		});
		intent.putExtra("ContactDTO", contact);
		intent.putExtra("scene_type", sceneType);
		startActivity(intent);
	}

	@Override
	public boolean hasMessage(AdvertiseMessageDto dto) {
		if(dto != null) {
			NewlyContactsDto newlyContactsDto = advertiseToNewlyContacts(dto);
			// A message from a sender already listed replaces that row; a new one goes to the top,
			// and REFRESH_UI then re-sorts anyway.
			int index = list.indexOf(newlyContactsDto);
			if(index == -1) {
				list.add(0, newlyContactsDto);
			} else {
				list.set(index, newlyContactsDto);
			}
			mHandler.sendEmptyMessage(REFRESH_UI);// 发送更新界面
			excutor.appendTask(new BaseTask() {

				@Override
				public void doTask() throws JHException {
					// Marks the whole scene as read, since the list is open while the message
					// arrives.
					SceneDBHelper.getInstance(getApplicationContext()).updateRead(sceneType, true);
				}
			});
		}
		// Always returns false, whatever was merged.
		return false;
	}
	// 转换数据类型
	private NewlyContactsDto advertiseToNewlyContacts(AdvertiseMessageDto dto) {
		NewlyContactsDto session = new NewlyContactsDto();
		session.setOthersideuserid(dto.getFromid());
		session.setName(dto.getUserName());
		session.setHeadsculpture(dto.getIconPath());
		session.setRead(false);
		// Only the first content entry is used for image, link and text, so the message needs at
		// least one entry.
		AdvertiseMessageDto.MessageDetal detal = dto.getContent().get(0);
		session.setImg(detal.getImg());
		session.setUrl(detal.getUrl());
		session.setMsgContent(detal.getText());
		session.setDate(dto.getDate());
		session.setMsgId(dto.getMsgid());
		// 设置消息的行业号
		session.setSceneType(dto.getSceneType());
		return session;
	}
	
	private void updateListItemStatus(final NewlyContactsDto session) {
		// Saves the read state and user id set by the caller, off the main thread.
		excutor.appendTask(new BaseTask() {

			@Override
			public void doTask() throws JHException {
				// 更新 status
				AdvertisiterDBOperator.getInstance().updateAdviewsListStatus(session);
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 移除handler，防止内存泄露
		MessageManager.getInstance().removeHandler(this);
		// The delete dialog is dismissed so it does not outlive the activity.
		mDialog.dismiss();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			//更新显示列表
			NewlyContactsDto session = (NewlyContactsDto) intent
					.getSerializableExtra("session");
			if (session != null) {
				session.setRead(true);
				// 这里要把用户 id 添加上
				session.setLoginUserId(ContextDTO.getCurrentUserId());
				int index = list.indexOf(session);
				if (index == -1) {
					list.add(session);
				} else {
					// A session without a date keeps the date of the row it replaces, so its place
					// in the sort order stays stable.
					if (session.getDate() ==null) {
						session.setDate(list.get(index).getDate());
					}
					list.set(index, session);
				}
				Collections.sort(list, mComparator);
				if(list.size() == 0) {
					noData.setVisibility(View.VISIBLE);
				} else {
					noData.setVisibility(View.GONE);
				}
				// before the first load the adapter is made later, with the list
				if(mAdapter != null) {
					// If the first load has not finished yet, the handler builds the adapter later
					// from this same list.
					mAdapter.notifyDataSetChanged();
				}
				updateListItemStatus(session);
			}
		}
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {

		NewlyContactsDto newlyContactsDto = list.get(position);
		// The delete button carries the chosen row until the dialog's delete or cancel is tapped.
		btnDelete.setTag(newlyContactsDto);
		mDialog.show();
		return true;
	}

}
