/*
 * Shows the home screen: first-level columns loaded from OneLevelColumnHelper are split six per
 * page across a ViewPager of pull-to-refresh grids, with a row of page dots below. A pull or an
 * AUTO_REFRESH_DATA message starts tasks on the ConcurrenceExcutor. These fetch the first-level
 * columns and then the second-level parts of the first column. The tasks report back only through
 * mHandler, whose branches store results, end the refresh and reload listData. listData is one
 * list shared with the pager adapter, so it is cleared and refilled rather than replaced. Flags in
 * the "startinitactivity" preferences record first entry and which fetch stages have finished, and
 * red points follow RedPointManagement and the gold and contact callbacks.
 */
package com.jh.news.v4.newui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jh.advertisement.activity.CustomHtmlUrlActivity;
import com.jh.app.util.BaseTask;
import com.jh.app.util.BaseToastV;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.about.view.PullToRefreshView;
import com.jh.common.app.application.AppSystem;
import com.jh.common.appmanager.AppManager;
import com.jh.common.bean.ContextDTO;
import com.jh.common.image.ImageLoader;
import com.jh.common.login.ILoginService;
import com.jh.exception.JHException;
import com.jh.market.callback.ContactRemindHandler;
import com.jh.market.callback.IContactRemindCallback;
import com.jh.menu.DefaultMenuClickHandler;
import com.jh.menu.JHMenuItem;
import com.jh.menu.MenuBinder;
import com.jh.net.NetworkUtils;
import com.jh.news.R;
import com.jh.news.com.activity.NewsBaseActivity;
import com.jh.news.com.utils.NewsApplication;
import com.jh.news.imageandtest.bean.PaperDto;
import com.jh.news.imageandtest.bean.SideiItemDto;
import com.jh.news.imageandtest.db.OneLevelColumnHelper;
import com.jh.news.limit.callback.IGetUserGroupDataCallback;
import com.jh.news.limit.dto.ReturnAppGroupDTO;
import com.jh.news.limit.task.GetUserGroupDataTask;
import com.jh.news.menu.NewsMainMenuView;
import com.jh.news.news.model.INewsArrive;
import com.jh.news.news.model.IPartArrive;
import com.jh.news.news.view.ChildViewPager;
import com.jh.news.news.view.HomeButtonView;
import com.jh.news.v4.HomePaperActivity;
import com.jh.news.v4.HttpRequestUtil;
import com.jh.news.v4.PartListDBHelper;
import com.jh.news.v4.PartListDTO;
import com.jh.paymentcomponentinterface.model.CusTomTable;
import com.jinher.gold.controller.NewEarnGoldMethodMessageManager;
import com.jinher.gold.lottery.adlottery.GetADLotteryTask;
import com.jinher.gold.lottery.adlottery.GoldLotteryDTO;
import com.jinher.gold.lottery.adlottery.IGetADLotteryCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The activity registers itself as the pager listener, as the grid click listener of every page,
 * and as the application's news and part callback, so all of these events land in the methods
 * below.
 */
@SuppressWarnings("deprecation")
public class HomeActivityGrid extends NewsBaseActivity implements
		ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener, INewsArrive, IPartArrive,
		View.OnClickListener {

	private int counts_per_page = 6;// 每页显示的数目

	/**
	 * Derived in setPageCount from counts_data. It is also the adapter's getCount, so it must be
	 * set before the adapter is attached or notified.
	 */
	private int counts_pages;// 总共有多少页
	private int counts_data;// 所有的数据数目

	/**
	 * The same list object is handed to MyViewPagerAdapter, so it is cleared and refilled in
	 * place; assigning a new list here would leave the adapter holding the old one.
	 */
	private List<SideiItemDto> listData;// 布局图数据源

	private ChildViewPager viewPager; // viewPager 对象
	private LayoutInflater mInflater; // LayoutInflater 对象
	private LinearLayout.LayoutParams mLayoutParams;// 表示LinearLayout中View的布局 .
	private LinearLayout imgDotLayout; // 底部圆点布局
	/**
	 * Number of dots built by initBottomDot, cached so onPageSelected loops over exactly the dots
	 * that exist.
	 */
	private int imgDotLayoutCount = 0;
	private ImageView imgNewsGuide;

	/**
	 * Pool of page views that destroyItem gives up and instantiateItem takes back, so paging
	 * reuses inflated layouts.
	 */
	private List<PullToRefreshView> recyclePullToRefreshView;
	private List<String> redPointList;
 	private ConcurrenceExcutor concurrenceExcutor;

	private DisplayMetrics dm;

	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	/**
	 * Kept by onPageSelected. onItemClick uses it to offset grid positions, and the refresh code
	 * uses it to find the view whose header refresh it ends.
	 */
	private int viewPagerCurrentPage = 0;
	private ImageView imgBackground;
	private NewsMainMenuView menuView;

	private HomeButtonView gold;
	private HomeButtonView contact;
	
	private String curUserId;
	/**
	 * True from onHeaderRefresh until a result or error message ends the refresh. While it is set,
	 * no new auto refresh is queued and refreshRedPoint holds back REFRESH_VP_UI.
	 */
	private boolean isRefreshing = false;
	/**
	 * Lets the first onResume only record the user id; later resumes compare against it to detect
	 * a change of user.
	 */
	private boolean firstEntry = true;

	// 上次按返回键的时间
	private long keyBackTime = 0L;
 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView comes first because every findViewById below needs the inflated layout.
		// After it, order matters: buildComponents fills the views the rest use, and initDatas
		// sets the dot margins and counts_pages that initBottomDot reads. isFirstEntryApp still
		// returns true through bindListeners because initDatas clears it last.
		setContentView(R.layout.activity_home_grid);
 
		// "tag" stays true in these preferences from here until onDestroy writes false.
		sp = getSharedPreferences("startinitactivity", Context.MODE_PRIVATE);
		editor = sp.edit();
		editor.putBoolean("tag", true);
		editor.commit();
		// 组件绑定
		buildComponents();
		// 初始化背景
		initBackground();
		// 绑定监听
		bindListeners();
		// 初始化数据
		initDatas();
		// 初始化首页布局按钮点击事件
		initHomeClick();
		// 初始化滚动条按钮
		initBottomDot();

	}

	private void buildComponents() {
		viewPager = (ChildViewPager) this.findViewById(R.id.guidePages);
		mInflater = LayoutInflater.from(this.getApplicationContext());
		menuView = (NewsMainMenuView) findViewById(R.id.home_show_menu_new);
		imgBackground = (ImageView) this.findViewById(R.id.imgBackground);
		gold = menuView.getGold();
		contact = menuView.getRevelations();
		imgDotLayout = (LinearLayout) this.findViewById(R.id.imgDotLayout);
		mLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Shared by every task this screen queues: lottery, user groups, level one and level two.
		concurrenceExcutor = new ConcurrenceExcutor(3);
  
		// The guide image is looked up only on first entry; bindListeners and initDatas test the
		// same flag before using it.
		if (isFirstEntryApp())
			imgNewsGuide = (ImageView) this.findViewById(R.id.imgNewsGuide);

	}

	private void bindListeners() {
		// Registering as root activity and as the application's callback and part listener is
		// undone in onDestroy.
		AppManager.setRootActivity(this);
		viewPager.setOnPageChangeListener(this);
		((NewsApplication) this.getApplication()).setCallback(this);
		((NewsApplication) this.getApplication()).setPartArrive(this);
		// Earns are cleared here before initDatas runs queryNoPlayerGames, which stores the new
		// list.
		NewEarnGoldMethodMessageManager.getManager(this).clearEarns();
		ContactRemindHandler.getInstance().setCallback(
				new IContactRemindCallback() {

					@Override
					public void hasNewMessage(final int visibleOrGone) {
						// Posted with runOnUiThread so the view is only touched on the UI thread,
						// whichever thread the reminder handler calls from.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (contact != null) {
									// VISIBLE means new messages exist and shows the red point;
									// any other value hides it.
									if (visibleOrGone == View.VISIBLE) {
										contact.setVisiblePoint(View.VISIBLE);
									} else {
										contact.setVisiblePoint(View.GONE);
									}
								}
							}
						});
					}
				});

		if (isFirstEntryApp()) {
			imgNewsGuide.setOnClickListener(this);
		}
 
	}

	private void initDatas() {
		redPointList = new ArrayList<String>();
		recyclePullToRefreshView = new ArrayList<PullToRefreshView>();
		// These screen metrics are passed to every new MyGridViewAdapter in instantiateItem.
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Margins are in pixels and apply to every dot, because initBottomDot reuses this one
		// LayoutParams object. They must be set before initBottomDot runs in onCreate.
		mLayoutParams.leftMargin = 2;
		mLayoutParams.rightMargin = 2;

		listData = OneLevelColumnHelper.getInstance().select();
		// When cached columns exist, both fetch stages are recorded as finished.
		if(!listData.isEmpty()){
			editor.putBoolean("finish_firstParts", true);
			editor.putBoolean("finish_secondParts", true);
			editor.commit();
		}
		// 初始页面数据
		if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			showToastString("当前网络连接不可用");

		}

		// counts_pages must be set before setAdapter because the adapter reads it in getCount.
		setPageCount(listData);

		viewPager.setAdapter(new MyViewPagerAdapter(this
				.getApplicationContext(), listData));
		// These calls start background work whose results arrive later through callbacks or
		// mHandler.
		notifyLottery();
		queryNoPlayerGames();
		// This marks cells from RedPointManagement and, since no refresh is running yet, posts
		// REFRESH_VP_UI. The delayed AUTO_REFRESH_DATA that follows looks up the current page in
		// the adapter's map, which holds only instantiated pages; if none is found, the message
		// does nothing.
		refreshRedPoint();
		// 延时1秒后自动刷新
		mHandler.sendEmptyMessageDelayed(AUTO_REFRESH_DATA,1000);

		// 引导页
		if (isFirstEntryApp()) {

			imgNewsGuide.setVisibility(View.VISIBLE);
			imgNewsGuide.setBackgroundResource(R.drawable.news_guide_img);
			// Written last so that every isFirstEntryApp check during onCreate still saw true.
			editor.putBoolean("isFirstEntryApp", false);
			editor.commit();

		}

	}

	private void displayData() {

		// Cleared in place because the adapter shares this list. When the table gives null or
		// empty, listData stays empty and setPageCount still yields one page.
		listData.clear();
		List<SideiItemDto> select = OneLevelColumnHelper.getInstance().select();
		if (select != null && !select.isEmpty()) {
			listData.addAll(select);
		}
		if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			showToastString("当前网络连接不可用");
		}
		setPageCount(listData);
		// Dots are rebuilt because the page count may have changed. refreshRedPoint then rebuilds
		// the pages unless a refresh is running.
		initBottomDot();
		refreshRedPoint();
	}

	private void initBottomDot() {
		if (imgDotLayout != null) {
			imgDotLayout.removeAllViews();
		}
		// One dot is made per page, and the dot for viewPagerCurrentPage is selected, so after a
		// reload the dots still match the shown page.
		for (int i = 0; i < counts_pages; i++) {
			ImageView imgDot = new ImageView(this);
			imgDot.setImageResource(R.drawable.imgdot_selector);
			imgDot.setLayoutParams(mLayoutParams);
			imgDotLayout.addView(imgDot);
			if (i == viewPagerCurrentPage)
				imgDot.setSelected(true);

		}
		imgDotLayoutCount = imgDotLayout.getChildCount();

	}

	private void initBackground() {
		SharedPreferences sp = getSharedPreferences("shareappicon",
				Context.MODE_PRIVATE);
		String backgroundPath = sp.getString("shareappbg9", "");
 		ImageLoader.load(this, imgBackground, backgroundPath,
				R.drawable.style_background);
	}

	// 根据 counts_data 和 counts_per_page 设置 counts_pages 变量
	public void setPageCount(List<SideiItemDto> list_date) {
		counts_data = list_date.size();

		// An empty list still counts as one item, so the pager gets one empty page and the dot row
		// gets one dot.
		if (counts_data == 0) {
			counts_data = 1;
		}
		// For 13 columns at 6 per page, 13 % 6 = 1 > 0, so 13 / 6 + 1 = 3 pages. For 12 columns,
		// 12 % 6 = 0 gives 2 pages.
		if (counts_data % counts_per_page > 0) {
			counts_pages = counts_data / counts_per_page + 1;
		} else {
			counts_pages = counts_data / counts_per_page;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Exactly one dot ends up selected, the one for the new page, and the index is kept for
		// onItemClick and for refresh handling.
		viewPagerCurrentPage = position;
		for (int i = 0; i < imgDotLayoutCount; i++) {
			if (i == position) {
				imgDotLayout.getChildAt(i).setSelected(true);
			} else {
				imgDotLayout.getChildAt(i).setSelected(false);
			}
		}
	}

 

	@Override
	protected void onResume() {
		super.onResume();
		notifyGoldStatus(gold);
		if (firstEntry) {
			firstEntry = false;
			curUserId = ContextDTO.getCurrentUserId();
		} else {
			// A different non-null user id since the last resume queues a refresh after 500 ms
			// unless one is already running. A null id changes nothing here.
			if (ContextDTO.getCurrentUserId() != null
					&& !ContextDTO.getCurrentUserId().equals(curUserId)&&!isRefreshing) {
				mHandler.sendEmptyMessageDelayed(AUTO_REFRESH_DATA,500);
				curUserId = ContextDTO.getCurrentUserId();
			}
		}

		// Red points are reread on every resume, not only at creation.
		refreshRedPoint();

		IContactRemindCallback callback = ContactRemindHandler.getInstance()
				.getCallback();
		// The contact red point is shown only when the callback reports VISIBLE; any other value
		// hides it.
		if (callback != null) {
			int onResumeCallback = callback.onResumeCallback();
			if (contact != null) {
				if (onResumeCallback == View.VISIBLE) {
					contact.setVisiblePoint(View.VISIBLE);
				} else {
					contact.setVisiblePoint(View.GONE);
				}
			}
		}

	}

	private void refreshRedPoint() {
		// 获取一级红点的标志
		redPointList = RedPointManagement.getInstance().getLevelOneState();
		// A column is marked up to date exactly when its part id is in the level-one red point
		// list, and an empty list clears every column. An empty listData leaves nothing to mark.
		if (!listData.isEmpty() && !redPointList.isEmpty()) {
			for (SideiItemDto dto : listData) {
				if (redPointList.contains(dto.getPartId())) {
					dto.setUpToDate(true);
				} else {
					dto.setUpToDate(false);
				}
			}
		} else if (!listData.isEmpty() && redPointList.isEmpty()) {
			for (SideiItemDto dto : listData) {
				dto.setUpToDate(false);
			}
		}
		// While a refresh runs, pages are not rebuilt here; the refresh's own result messages
		// reload the data when it ends.
		if (!isRefreshing)
			mHandler.sendEmptyMessage(REFRESH_VP_UI);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
 		if(!listData.isEmpty()){
			// position is the cell index within the grid of the current page.
			SideiItemDto column = listData.get((viewPagerCurrentPage * counts_per_page) + position);
			// The whole column object goes to HomePaperActivity as the "fragment" extra.
			Intent intent = new Intent(this, HomePaperActivity.class);
			intent.putExtra("fragment", column);
			startActivity(intent);
		} 
 
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The first Back press, or one more than 2000 ms after the last, only records the
			// time, shows a toast and consumes the key. A second press within 2000 ms finishes the
			// activity and then falls through to the default handling.
			if (System.currentTimeMillis() - keyBackTime > 2000) {
				keyBackTime = System.currentTimeMillis();
				showToast("再按一次退出程序");
				return true;
			}
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Created on the main thread while the activity is built, so its messages run there. The
	 * executor tasks post results here, so listData, isRefreshing and the views are handled on
	 * that one thread. Each message code selects one branch below.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == GET_LEVELONE_OK) {
				List<SideiItemDto> firstPartList = (List<SideiItemDto>) msg.obj;
 				editor.putBoolean("isFirstPartsSuccess", true);
				editor.putBoolean("finish_firstParts", true);
				editor.commit();
				// Only the first column's second-level parts are fetched. Status 0 or 1 requests
				// them with type 0, while status 2 or 3 passes the status itself as type; both
				// then queue INSERT_LEVELONE to store the first-level list.
				if (firstPartList != null && firstPartList.size() > 0) {
					SideiItemDto sideiItemDto = firstPartList.get(0);
					if (sideiItemDto.getOrderStatus() == 0
							|| sideiItemDto.getOrderStatus() == 1) {
						concurrenceExcutor.addTask(new BaseTaskLevelTwo(sideiItemDto.getPartId(),0));
						mHandler.sendMessage(mHandler.obtainMessage(
								INSERT_LEVELONE, firstPartList));
					} else if (sideiItemDto.getOrderStatus() == 2
							|| sideiItemDto.getOrderStatus() == 3) {
						concurrenceExcutor.addTask(new BaseTaskLevelTwo(sideiItemDto.getPartId(),sideiItemDto.getOrderStatus()));
						mHandler.sendMessage(mHandler.obtainMessage(
								INSERT_LEVELONE, firstPartList));
					}
				} else {
 					// An empty answer ends the refresh and re-enables paging. It then writes an
 					// empty list through OneLevelColumnHelper and reloads listData from that
 					// table.
 					isRefreshing = false; 
					((MyViewPagerAdapter) viewPager.getAdapter())
							.getCurrentView(viewPagerCurrentPage)
							.onHeaderRefreshComplete();
					setViewClickEnable(true);
					//数据修改
					OneLevelColumnHelper oneColumnHelper = OneLevelColumnHelper
							.getInstance();
					List<SideiItemDto>  firstPartList1 = new ArrayList<SideiItemDto>();
 					oneColumnHelper.inserts(firstPartList1);
					displayData();
				}
			} else if (msg.what == GET_LEVELTWO_OK) {
				PartListDTO partListDTO = (PartListDTO) msg.obj;

				editor.putBoolean("isSecondPartsSuccess", true);
				editor.putBoolean("finish_secondParts", true);
				editor.commit();
				// Second-level parts go straight to PartListDBHelper. This branch does not end the
				// refresh; the INSERT_LEVELONE message does that.
				PartListDBHelper.getInstance().insertPartList(partListDTO);
			} else if (msg.what == INSERT_LEVELONE) {

				OneLevelColumnHelper oneColumnHelper = OneLevelColumnHelper
						.getInstance();
				List<SideiItemDto> firstPartList = (List<SideiItemDto>) msg.obj;
				// A null list only marks the stage finished and ends the header refresh; nothing
				// is reloaded.
				if (firstPartList == null) {
 
					editor.putBoolean("finish_firstParts", true);
					editor.commit();
					isRefreshing = false; 
					((MyViewPagerAdapter) viewPager.getAdapter())
							.getCurrentView(viewPagerCurrentPage)
							.onHeaderRefreshComplete();
				} else {
					// 刷新一下数据库
					if (firstPartList != null && !firstPartList.isEmpty()) {
						// The new columns are stored before DISPLAY_DATA reloads listData from the
						// same table.
						oneColumnHelper.inserts(firstPartList);
					}
					
					isRefreshing = false; 
					((MyViewPagerAdapter) viewPager.getAdapter())
					.getCurrentView(viewPagerCurrentPage)
					.onHeaderRefreshComplete();
					// The reload is sent as its own message, so it runs after the header refresh
					// has been ended above.
					mHandler.sendEmptyMessage(DISPLAY_DATA);
				}
 
			} else if (msg.what == DISPLAY_DATA) {
				setViewClickEnable(true);
				displayData();
			} else if (msg.what == GET_DATA_ERROR) {
				
				// On a first-level failure, the refresh is ended, the stage is marked finished and
				// whatever the table already holds is shown.
				isRefreshing = false; 
				((MyViewPagerAdapter) viewPager.getAdapter())
				.getCurrentView(viewPagerCurrentPage)
				.onHeaderRefreshComplete();
  			    editor.putBoolean("finish_firstParts", true);
				editor.commit();
				setViewClickEnable(true);
				displayData();
			}else if(msg.what == GET_DATA_ERROR_SECOND){
				// A second-level failure is handled the same way but sets its own finished flag.
				editor.putBoolean("finish_secondParts", true);
				editor.commit();

				isRefreshing = false; 
				((MyViewPagerAdapter) viewPager.getAdapter())
				.getCurrentView(viewPagerCurrentPage)
				.onHeaderRefreshComplete();
  				setViewClickEnable(true);
				displayData();
			} else if (msg.what == REFRESH_VP_UI) {
				// Removing all children before notifying, together with getItemPosition returning
				// POSITION_NONE, makes the pager build every visible page again from listData.
				viewPager.removeAllViews();
				viewPager.getAdapter().notifyDataSetChanged();
 			} else if (msg.what == AUTO_REFRESH_DATA) {
 				// Asks the current page's pull view to show its header refresh; the fetch itself
 				// starts in the adapter's onHeaderRefresh. If no page is instantiated at this
 				// index, nothing happens.
 				PullToRefreshView currentView = ((MyViewPagerAdapter) viewPager
						.getAdapter()).getCurrentView(viewPagerCurrentPage);
				if (currentView != null) {
					currentView.headerRefreshing();
				}
			}
		}
	};
 
 
	@Override
	protected void onDestroy() {
		// "tag" goes back to false, matching the true written in onCreate.
		editor.putBoolean("tag", false);
		editor.commit();
		AppManager.setRootActivity(null);
		((NewsApplication) this.getApplication()).setPartArrive(null);
		// The news callback is cleared only while it still points to this activity, so a newer
		// instance that registered itself afterwards keeps its registration.
		if (((NewsApplication) this.getApplication()).getCallback() == this) {
			((NewsApplication) this.getApplication()).setCallback(null);
		}
		super.onDestroy();
	}

	private void showToastString(String str) {

		BaseToastV.getInstance(this.getApplicationContext())
				.showToastShort(str);

	}

	@Override
	public void hasNews(String parentId, String partId) {
 		// The column is matched by parent id, ignoring case, and the loop stops at the first
 		// match. REFRESH_VP_UI is sent only when the flag actually changes, so repeated notices
 		// don't rebuild the pages.
 		for (SideiItemDto mDto : listData) {
			if (mDto.getPartId().equalsIgnoreCase(parentId)) {
				if (!mDto.isUpToDate()) { 
					mDto.setUpToDate(true); 
					mHandler.sendEmptyMessage(REFRESH_VP_UI); 
				}
				break;
			}
		}
	}

	@Override
	public void hasPart(String message) {
		  // A part notice starts the same auto refresh as a pull, unless one is already in
		  // progress.
		  if(!isRefreshing){
  			 mHandler.sendEmptyMessage(AUTO_REFRESH_DATA);
		  }
	}

	/**
	 * Runs on the executor and reports only by posting GET_LEVELONE_OK with the fetched list, or
	 * GET_DATA_ERROR. Account type 1 comes with the logged-in user's groups; type 0 comes with
	 * null.
	 */
	private class GetLevelOneTask extends BaseTask {
		private int accountType;
		private List<ReturnAppGroupDTO> groupIds;

		public GetLevelOneTask(int accountType,
				List<ReturnAppGroupDTO> groupIds) {
			this.accountType = accountType;
			this.groupIds = groupIds;
 		}

		@Override
		public void doTask() throws JHException {
			PaperDto paperDto = new PaperDto();
			paperDto.setPaperId(AppSystem.getInstance().getAppId());
			paperDto.setAccountType(accountType);
			List<String> list = new ArrayList<String>();
			// A null group list sends an empty id list.
			if (groupIds != null) {
				for (int i = 0; i < groupIds.size(); i++) {
					list.add(groupIds.get(i).getId());
				}
			}
			paperDto.setGroupIds(list);
			try {
				List<SideiItemDto> firstPartList = HttpRequestUtil
						.GetOneLevelPartDto(paperDto);
				mHandler.sendMessage(mHandler
						.obtainMessage(GET_LEVELONE_OK, firstPartList));

			} catch (Exception e) {
				// Any exception becomes GET_DATA_ERROR, posted before the JHException is thrown,
				// so the UI thread still ends the refresh.
				mHandler.sendEmptyMessage(GET_DATA_ERROR);
				throw new JHException("get firstPart error");
			}
		}
	}

	/**
	 * Fetches the second-level parts of one first-level column. Type 0 uses the one-argument
	 * request; any other type is passed through to the two-argument one.
	 */
	private class BaseTaskLevelTwo extends BaseTask {
		private String parentId;
		private int type;
		private PartListDTO partListDTO;

		public BaseTaskLevelTwo(String parentId,int type) {
			this.type = type;
			this.parentId = parentId;
 		}

		@Override
		public void doTask() throws JHException {
			try {
				if (type == 0) {
					partListDTO = HttpRequestUtil
							.getPartListDTO(parentId);
				} else {
					partListDTO = HttpRequestUtil
							.getPartListDTO(parentId, type);
				}
 				// A null answer and ContextDTO.UnInitiateException both post GET_DATA_ERROR_SECOND
 				// before throwing, so the refresh is still ended on the UI thread.
 				if (partListDTO == null) {
					mHandler.sendEmptyMessage(GET_DATA_ERROR_SECOND);
 					throw new JHException("get pageContent error");
				}
				mHandler.sendMessage(mHandler.obtainMessage(GET_LEVELTWO_OK,
						partListDTO));
			} catch (ContextDTO.UnInitiateException e) {
				mHandler.sendEmptyMessage(GET_DATA_ERROR_SECOND);
  				throw new JHException("get pageContent error");
			}
		}

	}

	/**
	 * Each page is a PullToRefreshView holding a GridView of up to counts_per_page columns, and
	 * the adapter listens for header refresh on every page it creates.
	 */
	private class MyViewPagerAdapter extends PagerAdapter implements PullToRefreshView.OnHeaderRefreshListener{

		/**
		 * Maps page position to its live view. getCurrentView returns null for a position that is
		 * not instantiated or has been destroyed.
		 */
		private HashMap<Integer, PullToRefreshView> map = new HashMap<Integer, PullToRefreshView>();
		private List<SideiItemDto> list;
		private Context ctxt = null;

		public MyViewPagerAdapter(Context ctxt, List<SideiItemDto> list) {
			this.ctxt = ctxt;
			this.list = list;
		}

 
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
 			// Only positions inside the current page count are unmapped, removed and pooled. The
 			// contains check keeps a view from entering the pool twice.
 			if (position < counts_pages){
				map.remove(position);
				((ViewPager) container).removeView((PullToRefreshView) object);
				if(!recyclePullToRefreshView.contains((PullToRefreshView)object)){
  					recyclePullToRefreshView.add((PullToRefreshView)object);
				}
 			}
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return counts_pages;
		}

		@Override
		public Object instantiateItem(View view, int position) {

			List<SideiItemDto> sublist = new ArrayList<SideiItemDto>();

			int startCount = position * counts_per_page;
			int endCount = startCount + counts_per_page;
			// For position 2 with 13 columns, start is 12 and end 18 is clipped to 13, so the last
			// page gets one cell.
			if (endCount > list.size()) {
				endCount = list.size();
			}
			for (int i = startCount; i < endCount; i++) {
				
				sublist.add(list.get(i));
			}
 
			PullToRefreshView mPullToRefreshView;
			// A pooled view is reused: its header refresh is ended and its existing grid adapter
			// gets the new sublist. Otherwise a new page is inflated and wired to onItemClick and
			// to this adapter's onHeaderRefresh, with load-more turned off.
			if(recyclePullToRefreshView.size()>0){
   				mPullToRefreshView = recyclePullToRefreshView.remove(0);
   				mPullToRefreshView.onHeaderRefreshComplete();
  				GridView mGridView = (GridView) mPullToRefreshView
  						.findViewById(R.id.gridView);
  				((MyGridViewAdapter)mGridView.getAdapter()).overloadedData(sublist);
		} else {
  				mPullToRefreshView = (PullToRefreshView) mInflater
  						.inflate(R.layout.viewpager_item, null);
  				GridView mGridView = (GridView) mPullToRefreshView
  						.findViewById(R.id.gridView);
  				mGridView.setAdapter(new MyGridViewAdapter(ctxt, sublist, dm));
  				mGridView.setOnItemClickListener(HomeActivityGrid.this);
  				mPullToRefreshView.setOnHeaderRefreshListener(this);
  				mPullToRefreshView.setNoAddMore(true);
 			}
 			// Recording the view here is what lets getCurrentView and AUTO_REFRESH_DATA find it.
 			map.put(position, mPullToRefreshView);
 			((ViewPager) view).addView(mPullToRefreshView);
			return mPullToRefreshView;

		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged drop and rebuild every page instead of
			// keeping the old ones.
			return POSITION_NONE;
		}

		public void notifyDataSetChanged(){
			super.notifyDataSetChanged();
 		}

		public PullToRefreshView getCurrentView(int position) {
			return map.get(position);
		}


		@Override
		public void onHeaderRefresh(PullToRefreshView view) {
			 
			// isRefreshing is set first so that auto refresh requests and page rebuilds wait.
			// Paging is disabled while the request runs and re-enabled by the result handlers.
			isRefreshing=true;
			if (NetworkUtils
					.isNetworkAvailable(HomeActivityGrid.this.getApplicationContext())) {
				setViewClickEnable(false);
				// Logged-in users first fetch their groups, and the callback then queues
				// GetLevelOneTask with account type 1 and those groups. Guests go straight to
				// account type 0 without groups.
				if (ILoginService.getIntance().isUserLogin()) {
					GetUserGroupDataTask task = new GetUserGroupDataTask();
					task.setCallback(new IGetUserGroupDataCallback() {

						@Override
						public void arrangeUserGroupData(
								List<ReturnAppGroupDTO> groupIds) {
							concurrenceExcutor.addTask(new GetLevelOneTask(1,
									groupIds));
						}
					});
					concurrenceExcutor.addTask(task);
				} else {
					concurrenceExcutor.addTask(new GetLevelOneTask(0, null));
				}

			} else {
				// Without a network the refresh ends at once; paging was never disabled, so
				// nothing else is reset.
				showToastString("当前网络连接不可用");
				isRefreshing = false; 
				((MyViewPagerAdapter) viewPager.getAdapter())
						.getCurrentView(viewPagerCurrentPage)
						.onHeaderRefreshComplete();
			}
		}
	}

	private void setViewClickEnable(boolean enable) {
		// Blocking page swipes during a fetch keeps viewPagerCurrentPage pointing at the page
		// whose header refresh the handlers end.
		viewPager.setIsCanScrollEnable(enable);

	}

	private void initHomeClick() {
  		MenuBinder.getInstance(this).setHandler(
 				new DefaultMenuClickHandler() {
					
					// showHome runs first for every item. Ids starting with "custom" open in
					// CustomHtmlUrlActivity, and "home" with moreentry "0" jumps to page 0 and
					// refreshes after 300 ms unless a refresh is running. Anything else goes to
					// the default handler. It always returns false.
					@Override
					public boolean click(Context ctxt, JHMenuItem menu) {
 						((NewsApplication) HomeActivityGrid.this.getApplication()).showHome();
						if (menu.getId().startsWith("custom")) {
  							gotoInnerWebview(menu, ctxt);
 						} else if (menu.getId().equals("home")
								&& menu.getMoreentry().equals("0")) {
 							if (!isRefreshing) {
 								viewPager.setCurrentItem(0);
 								mHandler.sendEmptyMessageDelayed(AUTO_REFRESH_DATA, 300);
							}
 						} else {
 							super.click(ctxt, menu);
 						}
						return false;
					}

					@Override
					public void gotoBrowers(JHMenuItem menu, Context ctxt) {
						// "trade" items open in the in-app web page only with a non-empty
						// relationId and are otherwise ignored; other items use the default
						// browser handling.
						if (menu.getId().startsWith("trade")) {
							String relationId = (String) menu
									.getCustomValues().get("relationId");
							if (relationId != null && relationId.length() > 0) {
 								gotoInnerWebview(menu, ctxt);
 							}
 						} else {
 							super.gotoBrowers(menu, ctxt);
 						}

					}

					// Copies the URL, relationId and name from the menu item into a CusTomTable
					// for CustomHtmlUrlActivity.
					private void gotoInnerWebview(JHMenuItem menu, Context ctxt) {
						CusTomTable cusTomTable = new CusTomTable();
						cusTomTable.setHrefUrl(menu.getURL());
						cusTomTable.setRelationId((String) menu
								.getCustomValues().get("relationId"));
						cusTomTable.setName(menu.getName());
						CustomHtmlUrlActivity.startHtmlActivity(ctxt,
								cusTomTable);
					}
				});

	}

	// 若是没领取的金币游戏，底部金币右上角显示红点
	private void notifyGoldStatus(HomeButtonView gold) {
		if (gold != null) {
			// The gold red point is shown exactly when the manager holds at least one unclaimed
			// earn.
			if (NewEarnGoldMethodMessageManager.getManager(this)
					.getNoUserEarns().size() > 0) {
				gold.setVisiblePoint(View.VISIBLE);
			} else {
				gold.setVisiblePoint(View.GONE);
			}

		}

	}

	// 大转盘
	private void notifyLottery() {
		// Only a non-null lottery answer turns the gold point on, on the UI thread; this callback
		// never hides it.
		GetADLotteryTask task = new GetADLotteryTask(HomeActivityGrid.this);
		task.setCallback(new IGetADLotteryCallback() {
			@Override
			public void notifyNewGameMessage(final GoldLotteryDTO data) {

				HomeActivityGrid.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (data != null && gold != null) {
							gold.setVisiblePoint(View.VISIBLE);
						}
					}
				});

			}
		});
		concurrenceExcutor.addTask(task);
	}

	// 请求插件查询是否有新游戏尚未领取
	private void queryNoPlayerGames() {
		NewEarnGoldMethodMessageManager manager = NewEarnGoldMethodMessageManager
				.getManager(this);
		// The result is stored in the manager first, because notifyGoldStatus reads the count back
		// from there.
		NewEarnGoldMethodMessageManager.GetNoUserEarnTask task = manager.new GetNoUserEarnTask(
				new NewEarnGoldMethodMessageManager.IGetNoUserEarnCallBack() {
					@Override
					public void doTaskWithData(List<String> data) {
						NewEarnGoldMethodMessageManager.getManager(
								HomeActivityGrid.this).setNoUserEarns(data);
						notifyGoldStatus(gold);
					}
				});
		// Whether the user is logged in is passed along with the task.
		manager.execGetNoUserEarnTask(
				ILoginService.getIntance().isUserLogin(), task);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.imgNewsGuide) {
			imgNewsGuide.setVisibility(View.GONE);
		}
	}

	private boolean isFirstEntryApp() {
		// Defaults to true, so entry counts as first until initDatas writes false.
		return sp.getBoolean("isFirstEntryApp", true);
	}
 
	public static final String RED_POINT_KEY = "redpointkey";
	/**
	 * The "what" codes for mHandler. Each branch of handleMessage matches one code, so the values
	 * must stay distinct.
	 */
	public static final int GET_LEVELONE_OK = 273;
	public static final int GET_LEVELTWO_OK = 546;
	public static final int INSERT_LEVELONE = 819;
	public static final int DISPLAY_DATA = 1092;
	public static final int GET_DATA_ERROR = 1365;
	public static final int GET_DATA_ERROR_SECOND = 1638;
	public static final int REFRESH_VP_UI = 1911;
	public static final int AUTO_REFRESH_DATA = 2184;

}
