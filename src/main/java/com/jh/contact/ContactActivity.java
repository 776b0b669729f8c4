/*
 * Hosts a two-page swipe screen: a contacts page and a recent-sessions page, with two tab labels
 * and a half-width cursor that slides under the selected one. The static startActivity helpers
 * pass scene name, index and type as extras. onCreate reads them in initTabView, then
 * initViewPager builds both pages and registers the screen as a message observer. Incoming
 * messages for the screen's scene go to the sessions page, and the scene is marked read on a
 * background task. Back or the return icon runs exit(), and finish() unregisters the observer,
 * clears both pages and queues a cache write. Many methods cast listViews by fixed index: 0 is
 * ContactsView and 1 is SessionsView.
 */
package com.jh.contact;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.contact.adapter.MyPagerAdapter;
import com.jh.contact.adapter.SessionAdapter;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.MessageBody;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.model.db.SceneDBHelper;
import com.jh.contact.service.MessageControler;
import com.jh.contact.service.MessageObserver;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.contact.util.Constants;
import com.jh.contact.util.FaceConversionUtil;
import com.jh.contact.view.ContactsView;
import com.jh.contact.view.SessionsView;
import com.jh.exception.JHException;
import com.jh.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class ContactActivity extends BaseCollectActivity implements
		View.OnClickListener, MessageObserver {
	private String sceneType = "";// 频道id
	private TextView tvAllContacts, tvRecentContacts;
	private int currIndex = 0;// 当前页卡编号
	private ImageView cursor;// 动画图片
	protected ViewPager mPager;// 页卡内容
	private List<View> listViews; // Tab页面列表
	private int bmpW;// 获取图片宽度
	private String sceneName;// 单聊，群聊...
	private int sceneIndex;
	private SessionAdapter sessionAdapter;
	public static Class userAppClass = null;
	private boolean hasGetHead;// 是否已获取过头像
	/**
	 * Does nothing when sceneName is empty. No scene_type extra is sent, so the type is resolved
	 * from the index later. FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start
	 * the screen.
	 */
	public static void startActivity(Context context, int index, String sceneName) {
		if (!TextUtils.isEmpty(sceneName)) {
			Intent intent = new Intent(context, ContactActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("scene_name", sceneName);
			intent.putExtra("scene_index", index);
			context.startActivity(intent);
		}
	}

	/**
	 * Opens the screen on a fixed scene type. ContactAdapter and SessionAdapter compare against
	 * that same constant to change how rows look.
	 */
	public static void startActivity(Context context) {

		Intent intent = new Intent(context, ContactActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("scene_name", "在线");
		intent.putExtra("scene_index", -1);
		intent.putExtra("scene_type", Constants.SCENE_TYPE_CONTACT);// 频道ID的赋值
		context.startActivity(intent);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts_view);
		initTabView();
		initViewPager();
	}

	private void initTabView() {
		// Loads the emoji table once, before SessionAdapter converts message text that contains
		// brackets.
		if (FaceConversionUtil.getInstace().emojiLists.isEmpty()) {
			FaceConversionUtil.getInstace().getFileText(getApplicationContext());
		}
		TextView mTvTitle = (TextView) findViewById(R.id.tv_title);

		Intent intent = getIntent();
		if (intent != null) {
			// sceneType stays null when the extra is absent; a screen opened by index then takes
			// the type stored for that index when a message comes.
			sceneType = intent.getStringExtra("scene_type");
			sceneIndex = intent.getIntExtra("scene_index", -1);
			sceneName = intent.getStringExtra("scene_name");
			hasGetHead = intent.getBooleanExtra("scene_has_get_head",false);//获取过头像
		}
		if (TextUtils.isEmpty(sceneName)) {
			sceneName = "";
		}
		mTvTitle.setText(sceneName);

		tvAllContacts = (TextView) findViewById(R.id.text1);
		tvRecentContacts = (TextView) findViewById(R.id.text2);
		tvAllContacts.setOnClickListener(this);
		tvRecentContacts.setOnClickListener(this);
		findViewById(R.id.iv_retu).setOnClickListener(this);
		/**
		 * 初始化动画
		 */
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// Each tab gets half the screen, so the cursor is one tab wide. For example, a 1080 px
		// screen gives bmpW 540 and a 540 px by 3 dp bar.
		bmpW = screenW / 2;
		cursor = (ImageView) findViewById(R.id.cursor);
		ViewGroup.LayoutParams params = cursor.getLayoutParams();
		params.width = bmpW;
		params.height = DensityUtil.dip2px(this, 3);
		cursor.setLayoutParams(params);

		Matrix matrix = new Matrix();
		matrix.postTranslate(bmpW, 0);
		cursor.setImageMatrix(matrix);// 设置动画初始位置
	}

	private void initViewPager() {
		mPager = (ViewPager) findViewById(R.id.vPager);
		listViews = new ArrayList<View>();
		// The order matters. onNewIntent, onResume, onMessage, finish and the accessors below cast
		// listViews.get(0) and get(1) to these two types.
		listViews.add(new ContactsView(ContactActivity.this, sceneType,
				sceneIndex, sceneName, hasGetHead));
		SessionsView sessionsView = new SessionsView(this, sceneType);
		sessionAdapter = sessionsView.getSessionAdapter();
		listViews.add(sessionsView);
		MyPagerAdapter mpAdapter = new MyPagerAdapter(listViews);
		mPager.setAdapter(mpAdapter);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// A launch from a notification opens the sessions page and marks its tab as selected.
		boolean isMessage = getIntent().getBooleanExtra("from_notice", false);
		mPager.setCurrentItem(isMessage ? 1 : 0);
		setTabSelected(isMessage ? 1 : 0);
		// The observer is removed in finish(), and again in onDestroy for a screen destroyed
		// without finishing.
		MessageControler.getInstance().addObserver(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only from_notice intents change the page. setCurrentItem fires onPageSelected when the
		// page actually changes, and that call moves the cursor and the tab state.
		boolean isMessage = intent.getBooleanExtra("from_notice", false);
		if (isMessage) {
			mPager.setCurrentItem(1);
			((SessionsView) listViews.get(1)).refreshSessionView();
		}
	}

	@Override
	protected void onResume() {
		// Redraws the session rows every time the screen comes back to the foreground.
		super.onResume();
		((SessionsView) listViews.get(1)).getSessionAdapter()
				.notifyDataSetChanged();
	}

	@Override
	public boolean onMessage(List<MessageBody> message) {
		// A screen opened by index with no type looks up its type here, once, on the first
		// message.
		if (TextUtils.isEmpty(sceneType) && sceneIndex >= 0) {
			sceneType = AdvertiseSetting.getInstance(this).getSceneTypeByIndex(sceneIndex);
		}
		// Only the first message's scene type is checked before the whole batch goes to the
		// sessions page. The read flag is written on the executor, off the UI thread.
		if(sceneType != null && sceneType.equals(message.get(0).getSceneType())){//只接收自己的频道消息
			((SessionsView) listViews.get(1)).onMessage(message);
			ConcurrenceExcutor.getInstance().appendTask(new BaseTask() {
				@Override
				public void doTask() throws JHException {
					SceneDBHelper.getInstance(getApplicationContext())
							.updateRead(sceneType, true);
				}
			});
		}
		return true;
	}

	/**
	 * 页卡切换监听
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * These are built when the listener is constructed. bmpW must already be set (initTabView
		 * runs before initViewPager), or both animations would move zero pixels.
		 */
		private TranslateAnimation toLeftAnimation = new TranslateAnimation(bmpW,
				0, 0, 0);
		private TranslateAnimation toRightAnimation = new TranslateAnimation(0,
				bmpW, 0, 0);

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		public void onPageSelected(int position) {
			Animation animation = null;
			// The direction comes from the page being left, before currIndex is updated. Leaving
			// page 1 slides from bmpW to 0, and leaving page 0 slides from 0 to bmpW.
			if (currIndex == 1) {
				animation = toLeftAnimation;
			} else if (currIndex == 0) {
				animation = toRightAnimation;
			}
			currIndex = position;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			cursor.startAnimation(animation);
			setTabSelected(position);
		}

		public void onPageScrollStateChanged(int state) {

		}
	}

	/**
	 * Copies all of this screen's extras, then overrides scene_type with the contact's own type.
	 * It starts the detail screen with request code 0.
	 */
	public void startSessionView(ContactDTO contact) {
		Intent intent = new Intent(this,
				ContactDetailActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtras(getIntent());
		intent.putExtra("ContactDTO", contact);
		intent.putExtra("scene_type", contact.getSceneType());
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result that carries FROM_ENTRENCE true brings the user back to the contacts page.
		if (null != data) {
			boolean fromEntrence = data.getBooleanExtra("FROM_ENTRENCE", false);
			if (fromEntrence) {
				mPager.setCurrentItem(0);
				setTabSelected(0);

			}
		}

	}

	@SuppressWarnings("deprecation")
	public void onClick(View v) {
		int id = v.getId();
		if (R.id.text1 == id) {
			mPager.setCurrentItem(0);
			setTabSelected(0);
		} else if (R.id.text2 == id) {
			mPager.setCurrentItem(1);
			setTabSelected(1);
		} else if (id == R.id.iv_retu) {
			exit();
		}
	}

	public void setTabSelected(int tab) {
		// Any nonzero value selects the sessions tab. For example, 5 becomes 1.
		tab = tab == 0 ? 0 : 1;
		 Resources.Theme theme = getTheme(); // 获得当前主题的表

		int[] attrib_array = { R.style.ThemeGreen };
		theme.obtainStyledAttributes(attrib_array);
		if (tab == 0) {
			tvAllContacts.setSelected(true);
			tvRecentContacts.setSelected(false);
		} else {
			tvAllContacts.setSelected(false);
			tvRecentContacts.setSelected(true);
		}
	}

	/**
	 * Changes only the first tab's label.
	 */
	public void setTabText(String text) {
		tvAllContacts.setText(text);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MessageControler.getInstance().removeObserver(this);
	}

	/**
	 * When a host class is set, it starts that class with isread and the current sceneType so it
	 * can clear its unread count. The screen finishes either way.
	 */
	private void exit() {
		if (userAppClass != null) {
			Intent intent = new Intent();
			intent.putExtra("isread", true);// 未读消息清空
			intent.putExtra("scene_type", sceneType);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(this, userAppClass);
			startActivity(intent);
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through exit(), so the host class is started before finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
		}
		// Only back is consumed; other keys, such as volume, keep their default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	public void finish() {
		// Unregisters first, so no message reaches pages that are being cleared. The cache write
		// runs later on the executor and still reads the session page from listViews.
		MessageControler.getInstance().removeObserver(this);
		((ContactsView) listViews.get(0)).removeAllViews();
		((SessionsView) listViews.get(1)).removeAllViews();
		ConcurrenceExcutor.getInstance().addTask(new BaseTask() {
			@Override
			public void doTask() throws JHException {   
				((SessionsView) listViews.get(1)).updateDBCache();
			}
		});
		super.finish();
	}

	/**
	 * Lets subclasses push a single session update into the sessions page.
	 */
	protected void notifiParentRefreshUi(NewlyContactsDto dto) {
		((SessionsView) listViews.get(1)).parentRefreshUi(dto);
	}

	protected ListView getParentListview() {
		return ((SessionsView) listViews.get(1)).getListView();
	}
}
