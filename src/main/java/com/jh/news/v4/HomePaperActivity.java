/*
 * Hosts the news home screen: a main area that shows one column fragment at a time, and a left
 * sliding drawer built from first-level columns. uiStyle, read from assets in initView, picks the
 * mode. "0" runs the full home page with the drawer cache, loading animation, bottom menu, lottery
 * and red points. Any other value locks the drawer and opens the column passed in the intent, if
 * any. Column data is fetched on a ConcurrenceExcutor by GetLevelOneTask and
 * baseTaskLevelTwoTypeOne, and the results come back as messages to handler, which saves them,
 * writes progress flags to the "startinitactivity" preferences and builds the SlideMenuFragment.
 * Column switches go through switchRightFragment, which keeps each column's current position in
 * PartsMap.
 */
package com.jh.news.v4;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.jh.advertisement.activity.CustomHtmlUrlActivity;
import com.jh.app.util.BaseTask;
import com.jh.app.util.BaseToastV;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AppSystem;
import com.jh.common.application.PublicApplication;
import com.jh.common.appmanager.AppManager;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.ILoginService;
import com.jh.contact.util.NetUtils;
import com.jh.exception.JHException;
import com.jh.market.activity.MarketMainActivity;
import com.jh.market.callback.ContactRemindHandler;
import com.jh.market.callback.IContactRemindCallback;
import com.jh.menu.DefaultMenuClickHandler;
import com.jh.menu.JHMenuItem;
import com.jh.menu.MenuBinder;
import com.jh.news.R;
import com.jh.news.com.utils.NewsApplication;
import com.jh.news.com.utils.Utils;
import com.jh.news.favor.controller.IAddResult;
import com.jh.news.imageandtest.activity.BaseFragment;
import com.jh.news.imageandtest.activity.SlideMenuFragment;
import com.jh.news.imageandtest.activity.SlidiTemType_AtlasFragment;
import com.jh.news.imageandtest.activity.SlidiTemType_CardFragment;
import com.jh.news.imageandtest.activity.SlidiTemType_ListFragment;
import com.jh.news.imageandtest.bean.PaperDto;
import com.jh.news.imageandtest.bean.PartCurrentIndexDto;
import com.jh.news.imageandtest.bean.SideiItemDto;
import com.jh.news.imageandtest.db.OneLevelColumnHelper;
import com.jh.news.limit.callback.IGetUserGroupDataCallback;
import com.jh.news.limit.dto.ReturnAppGroupDTO;
import com.jh.news.limit.task.GetUserGroupDataTask;
import com.jh.news.menu.NewsMainMenuView;
import com.jh.news.more.activity.SettingActivity;
import com.jh.news.news.model.INewsArriveForHomePaperActivityOnly;
import com.jh.news.news.view.HomeButtonView;
import com.jh.paymentcomponentinterface.model.CusTomTable;
import com.jinher.gold.GoldMainActivity;
import com.jinher.gold.controller.NewEarnGoldMethodMessageManager;
import com.jinher.gold.lottery.adlottery.GetADLotteryTask;
import com.jinher.gold.lottery.adlottery.GoldLotteryDTO;
import com.jinher.gold.lottery.adlottery.IGetADLotteryCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新闻首页
 */
public class HomePaperActivity extends SlidingFragmentActivity implements
        IAddResult, View.OnClickListener, INewsArriveForHomePaperActivityOnly {

    /**
     * Static, so the drawer of the most recently created instance is the one every method here
     * drives; assigned in onCreate before any other use.
     */
    private static SlidingMenu mSlidingMenu;

    // 退出应用
    public static final int EXITAPPLICATION = 1000;

    // 点击菜单栏按钮的事件标志
    private boolean isExit = false;

    /**
     * Handler what code that hides the menu bar, the no-data page and the load-fail page; sent 100
     * ms after a fragment switch or a successful first-level load so these pages do not cover the
     * new content.
     */
    private static final int VISIBLEKU = 886;

    private Animation loadAnimation;// 动画
    /**
     * Handler what code that stops the loading animation; loadFinish sends it only while
     * loadAnimation is non-null.
     */
    private int LOADDIALOGMAKE = 100;
    /**
     * Created on the thread that constructs the activity, so background tasks post their results
     * here and all view and preference changes run on that thread. Each what code is tested by its
     * own if, so the codes must stay distinct. Returning false passes the message on to the
     * Handler's own handleMessage, which is not overridden.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The 2000 ms delayed message from onKeyDown lands here and ends the double-back
            // window.
            if (msg.what == EXITAPPLICATION) {
                isExit = false;// 超过两秒没有再次点击退出，恢复退出按钮点击状态，以判定第一次点击为起始。
            }
            // 隐藏菜单栏、无数据页和加载失败页
            if (VISIBLEKU == msg.what) {
                if (netnotdate != null) {
                    if (menuView != null) {
                        menuView.setVisibility(View.GONE);
                    }
                    netnotdate.setVisibility(View.GONE);
                    loadFailLayout.setVisibility(View.GONE);
                }
            }


            // 关闭弹出框
            if (LOADDIALOGMAKE == msg.what) {
                // Guarded so that a late message, arriving after loading_finish already ran, does
                // nothing.
                if (loadAnimation != null) {
                    loading_finish(inLoading_ll);
                }
            }
            // 第一层栏目列表成功加载后，更新第二层栏目状态（缓存）
            if (msg.what == GET_LEVELONE_OK) {
                @SuppressWarnings("unchecked")
                List<SideiItemDto> firstPartList = (List<SideiItemDto>) msg.obj;
                // "finish_firstParts" is also written on the failure paths, so onCreate reads it
                // as "a first-level load has finished" rather than as success.
                editor.putBoolean("isFirstPartsSuccess", true);//保存第一次状态成功
                editor.putBoolean("finish_firstParts", true);
                editor.commit();

                // Only the first column's orderStatus picks the second-level request. Status 0 and
                // 1 both send type 0. Status 2 and 3 pass the status through as the type. Any
                // other status schedules no request, but the menu is still built.
                if (firstPartList != null && firstPartList.size() > 0) {
                    SideiItemDto sideiItemDto = firstPartList.get(0);
                    if (sideiItemDto.getOrderStatus() == 0
                            || sideiItemDto.getOrderStatus() == 1) {
                        concurrenceExcutor
                                .addTask(new baseTaskLevelTwoTypeOne(
                                        sideiItemDto.getPartId(), 0));
                    } else if (sideiItemDto.getOrderStatus() == 2
                            || sideiItemDto.getOrderStatus() == 3) {
                        concurrenceExcutor.addTask(new baseTaskLevelTwoTypeOne(
                                sideiItemDto.getPartId(), sideiItemDto
                                .getOrderStatus()));
                    }
                    // Saving and showing are posted as a separate INSERT_LEVELONE message, so the
                    // second-level request is queued before the first-level list is written to the
                    // database.
                    handler.sendMessage(handler.obtainMessage(
                            INSERT_LEVELONE, firstPartList));
                } else {
                    // An empty or null list ends loading with the no-data page. No INSERT_LEVELONE
                    // or DISPLAY_DATA is sent, so the drawer is not rebuilt.
                    loading_finish(inLoading_ll);
                    netnotdate.setVisibility(View.VISIBLE);
                }
            }


            // 第二层栏目加载成功
            if (msg.what == GET_LEVELTWO_OK) {
                PartListDTO partListDTO = (PartListDTO) msg.obj;
                // Set only when a non-null PartListDTO came back, because the task posts
                // GET_LEVELTWO_OK only in that case.
                editor.putBoolean("isSecondPartsSuccess", true);
                editor.putBoolean("finish_secondParts", true);
                editor.commit();

                PartListDBHelper.getInstance().insertPartList(partListDTO);
            }

            // 保存第一层栏目，并通知抽屉菜单加载结果
            if (msg.what == INSERT_LEVELONE) {
                OneLevelColumnHelper oneColumnHelper = OneLevelColumnHelper
                        .getInstance();
                List<SideiItemDto> firstPartList = (List<SideiItemDto>) msg.obj;
                // A null list is treated as a failure: the first-level listener, if one is
                // registered, gets fail, and the load-fail page is shown so that a tap can retry.
                if (firstPartList == null) {
                    editor.putBoolean("finish_firstParts", true);
                    editor.commit();

                    if (NewsApplication.getInstance()
                            .getFristPartNewsAddResult() != null) {
                        NewsApplication.getInstance()
                                .getFristPartNewsAddResult()
                                .fail(firstPartList);
                    }
                    loading_finish(inLoading_ll);
                    loadFailLayout.setVisibility(View.VISIBLE);

                } else {
                    // An empty list skips the database write and the success callback, but it
                    // still ends loading and posts DISPLAY_DATA.
                    if (firstPartList != null && !firstPartList.isEmpty()) {
                        oneColumnHelper.inserts(firstPartList);
                        if (NewsApplication.getInstance()
                                .getFristPartNewsAddResult() != null) {
                            NewsApplication.getInstance()
                                    .getFristPartNewsAddResult()
                                    .success(firstPartList);
                        }
                    }
                    loading_finish(inLoading_ll);
                    loadFailLayout.setVisibility(View.GONE);

                    // DISPLAY_DATA is again a separate message, so the drawer fragment is built
                    // after the columns are in the database.
                    handler.sendMessage(handler.obtainMessage(DISPLAY_DATA,
                            firstPartList));
                }
            }


            // 抽屉菜单请求成功，显示数据
            if (msg.what == DISPLAY_DATA) {
                // Swiping is enabled only now that a drawer exists, since onCreate starts with
                // TOUCHMODE_NONE. commitAllowingStateLoss lets the replace run even when the
                // message arrives after the activity has saved its state.
                mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
                menuFragment = new SlideMenuFragment();
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.menu_frame, menuFragment)
                        .commitAllowingStateLoss();
            }


            // Sent by GetLevelOneTask when the first-level request throws; obj is then the list as
            // it stood, normally null.
            if (msg.what == GET_DATA_ERROR) {
                @SuppressWarnings("unchecked")
                List<SideiItemDto> firstPartList = (List<SideiItemDto>) msg.obj;
                loadFailLayout.setVisibility(View.VISIBLE);
                loading_finish(inLoading_ll);
                // 以下标志本地是否存在缓存（数据库创建第一层和第二层栏目的标志）
                editor.putBoolean("finish_firstParts", true);
                editor.commit();

                if (NewsApplication.getInstance().getFristPartNewsAddResult() != null) {
                    NewsApplication.getInstance()
                            .getFristPartNewsAddResult().fail(firstPartList);
                }
            } else if (msg.what == GET_DATA_ERROR_SECOND) {
                // A second-level failure only sets the finish flag; "isSecondPartsSuccess" is left
                // as it was.
                editor.putBoolean("finish_secondParts", true);
                editor.commit();
                loading_finish(inLoading_ll);
                loadFailLayout.setVisibility(View.VISIBLE);
            }

            return false;
        }
    });

    /**
     * Container of the loading animation. Its visibility is also how onResume and the home menu
     * item tell that a load is running.
     */
    private LinearLayout inLoading_ll;

    /**
     * No-data page; tapping it asks the drawer fragment to reload.
     */
    private LinearLayout netnotdate;

    public static String notificationPartID;
    /**
     * Static so other classes can reach the visible column fragment and the drawer. baseFragment
     * is set by switchRightFragment, and menuFragment by the drawer-building paths; exit()
     * releases both and sets them to null.
     */
    public static BaseFragment baseFragment;
    public static SlideMenuFragment menuFragment;

    /**
     * Holds the "startinitactivity" preferences; sp and editor are assigned only in the "0" branch
     * of onCreate.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private ImageView slidmenubut;

    private NewsMainMenuView menuView;
    private HomeButtonView contact, gold;

    private LinearLayout loadFailLayout;// 首页抽屉动画加载失败页
    /**
     * "0" selects the full home page mode; read once in initView and checked throughout the class.
     */
    private String uiStyle;

    /**
     * Runs GetLevelOneTask, the second-level task, the lottery task and the user group task off
     * the UI thread.
     */
    private ConcurrenceExcutor concurrenceExcutor;

    private ImageView imgNewsGuide;


    private Activity activity;

    // 显示失败标题
    private TextView defaultpapertitle;
    /**
     * User id seen at the last resume; a different id later means a login or logout happened while
     * the screen was away.
     */
    private String curUserId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        PublicApplication application = (PublicApplication) getApplication();
        // The activity registers itself as root in both the application and AppManager. onDestroy
        // clears both, the application's while it is still this screen.
        application.setRootActivity(this);
        AppManager.setRootActivity(this);

        // 侧滑栏设置
        mSlidingMenu = getSlidingMenu();
        mSlidingMenu.setMode(SlidingMenu.LEFT);
        mSlidingMenu
                .setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        mSlidingMenu.setShadowDrawable(R.drawable.shadow);
        mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);

        Point point = getScreen();
        activity = this;
        // The drawer width is 70% of the screen width, truncated: a screen 1080 px wide gives 756
        // px. If the width reads as 0 or less, a fixed 260 px is used.
        if (point.x > 0) {
            mSlidingMenu.setBehindWidth((int) (point.x * 0.7f));
        } else {
            mSlidingMenu.setBehindWidth(260);
        }

        // Both layouts must be set before initView, which looks up views in them.
        setContentView(R.layout.content_frame);
        setBehindContentView(R.layout.menu_frame);
        // initView sets uiStyle, so the mode check below depends on it running first.
        initView();

        // Clears the earn entries before queryNoPlayerGames fills them again.
        NewEarnGoldMethodMessageManager.getManager(activity).clearEarns();
        if (!"0".equals(uiStyle)) {
            getDataFromLevelOne();
        } else {
            sp = getSharedPreferences("startinitactivity", Context.MODE_PRIVATE);
            editor = sp.edit();
            // "tag" stays true while this screen exists; onDestroy writes false.
            editor.putBoolean("tag", true);
            editor.commit();

            // Once any first-level load has finished, the drawer fragment is built at once from
            // the cache. Otherwise the loading animation runs and this activity registers as the
            // first-level listener, so it receives success or fail when the columns arrive.
            if (sp.getBoolean("finish_firstParts", false)) {
                menuFragment = new SlideMenuFragment();
                mSlidingMenu
                        .setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.menu_frame, menuFragment).commitAllowingStateLoss();
            } else {// 当没有一级栏目缓存，显示技能动画
                this.loading_ing(inLoading_ll);
                NewsApplication.getInstance().setFristPartNewsAddResult(this);
            }

            // These calls rely on concurrenceExcutor, gold and contact, which initView has already
            // set.
            notifyLottery();
            initHomeClick();
            queryNoPlayerGames();


            // The guide image appears only once, because the flag is cleared right after it is
            // shown.
            if (isFirstEntryApp()) {
                imgNewsGuide = (ImageView) findViewById(R.id.imgNewsGuide);
                imgNewsGuide.setOnClickListener(this);
                imgNewsGuide.setVisibility(View.VISIBLE);
                imgNewsGuide.setBackgroundResource(R.drawable.news_guide_img);

                editor.putBoolean("isFirstEntryApp", false);
                editor.commit();
            }

            // The view change is posted with runOnUiThread, so it runs on the UI thread whatever
            // thread calls hasNewMessage.
            ContactRemindHandler.getInstance().setCallback(new IContactRemindCallback() {
                @Override
                public void hasNewMessage(final int visible) {
                    HomePaperActivity.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (contact != null) {
                                if (visible == View.VISIBLE) {
                                    contact.setVisiblePoint(View.VISIBLE);
                                } else {
                                    contact.setVisiblePoint(View.GONE);
                                }
                            }
                        }
                    });

                }
            });


        }


    }

    /**
     * Used only outside mode "0". It registers for news-arrive notices (see
     * hasNewsForHomePaperActivityOnly), locks the drawer, hides the drawer button while keeping
     * its layout space, and creates PartsMap, which exists only in this mode. If the intent
     * carries a SideiItemDto under "fragment", that column opens at once.
     */
    private void getDataFromLevelOne() {
        // 用于监视第一层的变化 当第一层的内容同第二层有改变时
        NewsApplication newsApplication = (NewsApplication) getApplication();
        newsApplication.setmINewsArrive(this);
        mSlidingMenu.setSlidingEnabled(false);
        PartsMap = new HashMap<String, PartCurrentIndexDto>();
        slidmenubut.setVisibility(View.INVISIBLE);

        // 第一次进入本页面由栏目详情页进入,附带参数跳转至引荐页或包含图集的页面
        SideiItemDto mSideiItemDto = (SideiItemDto) getIntent()
                .getSerializableExtra("fragment");
        if (mSideiItemDto != null) {
            switchRightFragment(mSideiItemDto);
        }

    }


    /**
     * 查询打开即玩的数据源
     *
     */
    private void queryNoPlayerGames() {
        // Fetches the open-and-play list for the current login state. The callback stores the list
        // in the manager and refreshes the gold red point from it. GetNoUserEarnTask is an inner
        // class, so it is created through the manager instance.
        NewEarnGoldMethodMessageManager manager = NewEarnGoldMethodMessageManager
                .getManager(activity);
        NewEarnGoldMethodMessageManager.GetNoUserEarnTask task = manager.new GetNoUserEarnTask(
                new NewEarnGoldMethodMessageManager.IGetNoUserEarnCallBack() {

                    @Override
                    public void doTaskWithData(List<String> list) {
                        NewEarnGoldMethodMessageManager
                                .getManager(activity).setNoUserEarns(list);
                        notifyGoldStatus(gold);
                    }
                });
        manager.execGetNoUserEarnTask(
                ILoginService.getIntance().isUserLogin(), task);
    }

    /**
     * 报纸点击砸蛋功能更新；
     */
    private void notifyLottery() {
        // The callback only ever turns the gold red point on, and only for non-null data;
        // notifyGoldStatus is what can turn it off. The change is posted with runOnUiThread, as in
        // the contact callback.
        GetADLotteryTask task = new GetADLotteryTask(HomePaperActivity.this);
        task.setCallback(new IGetADLotteryCallback() {
            @Override
            public void notifyNewGameMessage(final GoldLotteryDTO data) {
                HomePaperActivity.this.runOnUiThread(new Runnable() {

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


    /**
     * @param inLoading_ll 加载动画显示
     */
    public void loading_ing(View inLoading_ll) {
        // 加载动画显示
        if (netnotdate != null) {
            // Any no-data page is hidden first so it does not show together with the animation.
            netnotdate.setVisibility(View.GONE);
        }
        // A new Animation is created on each call. loading_finish sets it to null, so a non-null
        // loadAnimation marks a load in progress.
        loadAnimation = AnimationUtils.loadAnimation(this, R.anim.loading_anim);
        View iv = inLoading_ll
                .findViewById(R.id.custom_content_loading_image);
        iv.startAnimation(loadAnimation);
        inLoading_ll.setVisibility(View.VISIBLE);
    }

    /**
     * @param inLoading_ll 加载动画消除
     */
    public void loading_finish(View inLoading_ll) {
        // 加载动画消除
        if (loadAnimation != null) {
            loadAnimation.cancel();
        }
        inLoading_ll.setVisibility(View.GONE);
        // Clearing the reference makes later loadFinish calls and LOADDIALOGMAKE messages do
        // nothing until loading_ing runs again.
        loadAnimation = null;
    }

    /**
     * 系统请求网络成功后，调用这个方法，将动画关闭。
     */
    public void loadFinish() {
        loadFinish(false);
    }

    /**
     * 系统请求网络成功后，调用这个方法，将动画关闭。
     */
    public void loadFinish(boolean showNoData) {
        // This does nothing unless a load animation is running. showNoData=true shows the menu bar
        // and the no-data page before the spinner is closed through the handler.
        if (loadAnimation != null) {
            if (showNoData) {
                if (netnotdate != null) {
                    menuView.setVisibility(View.VISIBLE);
                    netnotdate.setVisibility(View.VISIBLE);
                }
            }
            handler.sendEmptyMessage(LOADDIALOGMAKE);
        }
    }

    /**
     * 加载动画开始
     */
    public void Loading() {
        loading_ing(inLoading_ll);
    }

    /**
     * 自己页面初始化参数
     */
    private void initView() {
        // Layout type read from assets; "0" selects the full home page mode everywhere in this
        // class.
        uiStyle = AppSystem.getInstance().readXMLFromAssets("appId.xml",
                "layoutType");
        concurrenceExcutor = new ConcurrenceExcutor(1);

        loadFailLayout = (LinearLayout) findViewById(R.id.loadFailLayout);
        inLoading_ll = (LinearLayout) findViewById(R.id.InLoading_ll);

        netnotdate = (LinearLayout) findViewById(R.id.netnotdate);
        //标题
        defaultpapertitle = (TextView) findViewById(R.id.defaultpapertitle);

        menuView = (NewsMainMenuView) findViewById(R.id.home_show_menu_new);
        // gold and contact are the bottom menu buttons whose red points this class switches on and
        // off.
        gold = menuView.getGold();
        contact = menuView.getRevelations();

        slidmenubut = (ImageView) findViewById(R.id.slidmenubut);
        setTitle();
        // 在此处对左滑详情页点击事件进行设置。
        slidmenubut.setOnClickListener(this);
        loadFailLayout.setOnClickListener(this);
        netnotdate.setOnClickListener(this);
    }

    private void setTitle() {
        defaultpapertitle.setText(NewsApplication.getDefaultNewspaperName());
    }

    /**
     * 设置按钮点击 跳向系统设置页面
     */
    protected void startSetting() {
        Intent intent = new Intent(activity, SettingActivity.class);
        startActivity(intent);
    }

    /**
     * 自定义菜单跳转
     *
     * @param page
     */
    protected void startCustomUrl(CusTomTable page) {
        CustomHtmlUrlActivity.startHtmlActivity(activity, page);
    }

    /**
     * 金币页跳转
     */
    protected void startGold() {
        GoldMainActivity.startGoldApp(activity);
    }

    /**
     * 爆料跳转
     */
    protected void startRevelation() {
        Intent intent = new Intent(activity, MarketMainActivity.class);
        startActivity(intent);
    }

    /**
     * Closing is instant, with the animation off, while opening animates.
     */
    public void toggle() {
        if (mSlidingMenu.isMenuShowing()) {
            mSlidingMenu.showContent(false);
        } else {
            mSlidingMenu.showMenu(true);
        }
    }

    /**
     * 移除微点
     *
     * @param parentId
     * @param partId
     * @param isClear  是否清除全部
     */
    public void RemovehasNew(String parentId, String partId, boolean isClear) {
        // Forwards to the drawer; does nothing before the drawer fragment exists.
        if (menuFragment != null) {
            menuFragment.RemoveHews(parentId, partId, isClear);
        }
    }

    /**
     * 设置滑动模式
     *
     * @param fullscreen true为滑动模式，false为不能滑动
     */
    public void setTouchModeFullscreen(boolean fullscreen) {
        if (fullscreen) {
            mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        } else {
            mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        }
    }

    public void initTouchModeFullscreen() {
        mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
    }

    // 返回键的点击事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // keyFlag true means the key was consumed here, and super.onKeyDown is then skipped.
        boolean keyFlag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Outside mode "0", the first back press releases the fragments and finishes. keyFlag
            // stays false, so super.onKeyDown also runs.
            if (!"0".equals(uiStyle)) {
                finishActivity();
            } else {
                if (mSlidingMenu.isMenuShowing()) {
                    mSlidingMenu.showContent(false);
                    keyFlag = true;
                } else {
                    // Back must be pressed twice to exit. A press at 0 ms shows the toast and sets
                    // isExit, and EXITAPPLICATION clears it at 2000 ms. A second press at 1500 ms
                    // finds isExit true and calls exit(); a second press at 2500 ms counts as a
                    // new first press.
                    if (isExit == false) {
                        isExit = true;
                        Toast.makeText(this,
                                getString(R.string.press_again_shut_down),
                                Toast.LENGTH_SHORT).show();
                        handler.sendEmptyMessageDelayed(EXITAPPLICATION, 2000); // 如果在两秒钟内没有点击第二次就使点击第一次点击操作无效
                        keyFlag = true;
                    } else {
                        // exit() only releases the fragments; keyFlag stays false, so
                        // super.onKeyDown handles the back key itself.
                        exit();
                    }
                }
            }
        }
        if(!keyFlag){
            keyFlag = super.onKeyDown(keyCode, event);
        }
        return keyFlag;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The visible column fragment sees every key release before the activity does; its return
        // value is ignored.
        if (baseFragment != null) {
            baseFragment.onKeyUp(keyCode, event);
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Releases the drawer and column fragments held in the static fields and sets them to null; it
     * does not finish the activity. System.gc only asks the VM to collect.
     */
    private void exit() {
        if (menuFragment != null) {
            menuFragment.exit();
            menuFragment = null;
        }
        if (baseFragment != null) {
            baseFragment.fragmentExit();
            baseFragment = null;
        }
        System.gc();
    }

    /**
     * Fragment具体管理
     *
     * @param fragment
     */
    public void switchRightFragment(BaseFragment fragment) {
        try {
            // The drawer is closed without animation before the content changes.
            mSlidingMenu.showContent(false);
            if (baseFragment != null) {
                baseFragment.fragmentExit();
            }
            getSupportFragmentManager().beginTransaction().remove(baseFragment);
            // Each switch turns full-screen swiping over the content back on.
            initTouchModeFullscreen();// 当有新的fragment启动时，设置滑动模式
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, fragment).commit();
            // baseFragment is updated only after commit returns. An exception anywhere in the
            // block ends the switch without any message.
            baseFragment = fragment;
            // Hides the menu bar and the empty and failure pages 100 ms later, so they do not
            // cover the new column.
            handler.sendEmptyMessageDelayed(VISIBLEKU, 100);
        } catch (Exception e) {
            // 捕捉异常
        }

    }

    /**
     * True until the first onResume, which records the starting user id.
     */
    private boolean firstEntry = true;

    protected void onResume() {
        super.onResume();
        if (firstEntry) {
            firstEntry = false;
            curUserId = ContextDTO.getCurrentUserId();
        } else {
            // When the user has changed and the drawer exists, the drawer is reloaded from the
            // network, unless the loading animation is showing. curUserId is updated only when the
            // reload runs, so a skipped reload is tried again at the next resume.
            if (!ContextDTO.getCurrentUserId().equals(
                    curUserId)) {// 登录状态变换，更新抽屉数据
                if (menuFragment != null && inLoading_ll != null) {// 非技能动画状态更新抽屉数据
                    if (inLoading_ll.getVisibility() != View.VISIBLE) {
                        menuFragment.getDataCacheFromNet(false, true);
                        curUserId = ContextDTO.getCurrentUserId();
                    }
                }
            }
        }
        // In mode "0", the red points are refreshed on each resume: gold from the stored earn
        // list, and contact from the result of the remind callback's onResumeCallback.
        if ("0".equals(uiStyle)) {
            notifyGoldStatus(gold);
            IContactRemindCallback contactRemindCallback = ContactRemindHandler.getInstance().getCallback();
            if (contactRemindCallback != null) {
                int visible = contactRemindCallback.onResumeCallback();
                if (contact != null) {
                    if (visible == View.VISIBLE) {
                        contact.setVisiblePoint(View.VISIBLE);
                    } else {
                        contact.setVisiblePoint(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Width and height in pixels of the Display returned by Utils.getScreenWidthAndHeight;
     * onCreate uses only x.
     */
    public Point getScreen() {
        Display display = Utils.getScreenWidthAndHeight(this);
        return new Point(display.getWidth(), display.getHeight());
    }

    public BaseFragment getBaseFragment() {
        return baseFragment;
    }

    /**
     * 往左滑地书是否显示微点
     *
     * @param partid
     */
    public void hasNews(String partid) {
        if (baseFragment != null) {
            baseFragment.hasNews(partid);
        }
    }

    @Override
    protected void onDestroy() {
        // Written only in mode "0", where editor has been assigned.
        if ("0".equals(uiStyle)) {
            editor.putBoolean("tag", false);// 用于判断现在是否进入新闻主页，若进入则取消注册角标微点
            editor.commit();
        }

        // Clears the first-level listener, which may be this activity.
        NewsApplication.getInstance().setFristPartNewsAddResult(null);
        AppManager.setRootActivity(null);
        // The application's root is cleared only if it still points here, so a newer root set by
        // another screen is kept. The AppManager root is cleared in every case.
        if (((PublicApplication) getApplication()).getActivity() == this) {
            ((PublicApplication) getApplication()).setRootActivity(null);
        }
        getSupportFragmentManager().beginTransaction().remove(baseFragment);
        super.onDestroy();
        System.gc();

    }

    /**
     * On first-level success, the drawer becomes swipeable and gets a new SlideMenuFragment. The
     * drawer button becomes clickable again after fail or displayLoadFailLayout turned it off, the
     * overlays hide 100 ms later, and the listener is unregistered. A retry from the load-fail
     * page registers it again.
     */
    @Override
    public void success(Object object) {
        mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        menuFragment = new SlideMenuFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.menu_frame, menuFragment).commitAllowingStateLoss();
        slidmenubut.setClickable(true);
        handler.sendEmptyMessageDelayed(VISIBLEKU, 100);
        NewsApplication.getInstance().setFristPartNewsAddResult(null);
    }

    /**
     * On failure, the whole sliding menu and the drawer button are disabled, and the load-fail
     * page is left as the only way to retry.
     */
    @Override
    public void fail(Object object) {
        loading_finish(inLoading_ll);
        mSlidingMenu.setEnabled(false);
        slidmenubut.setClickable(false);
        loadFailLayout.setVisibility(View.VISIBLE);
        NewsApplication.getInstance().setFristPartNewsAddResult(null);
    }

    public void setHomePaperTitle(String title) {
        defaultpapertitle.setText(title);
    }

    public boolean getRedDot() {
        return menuFragment != null ? menuFragment.getRedDot() : false;
    }

    /**
     * 显示加载失败页
     */
    public void displayLoadFailLayout() {
        // Same as fail(), except that the first-level listener stays registered.
        loading_finish(inLoading_ll);
        loadFailLayout.setVisibility(View.VISIBLE);
        mSlidingMenu.setEnabled(false);
        slidmenubut.setClickable(false);
    }

    /**
     * 底部菜单点击处理
     */
    private void initHomeClick() {
        // Every bottom menu click first calls showHome on the application.
        MenuBinder.getInstance(this).setHandler(new DefaultMenuClickHandler() {
            @Override
            public boolean click(Context context, JHMenuItem item) {
                ((NewsApplication) HomePaperActivity.this.getApplication()).showHome();
                // Items whose ids start with "custom" open the item URL in the in-app web page.
                if (item.getId().startsWith("custom")) {
                    gotoInnerWebview(item, context);
                } else if (item.getId().equals("home") && item.getMoreentry().equals("0")) {
                    // The "home" item with moreentry "0" toggles the drawer and then retries the
                    // first-level load through the load-fail click path. While the loading
                    // animation is visible it returns true instead and starts no second request.
                    HomePaperActivity.this.toggle();
                    // 正在加载时不重新请求
                    if (inLoading_ll != null
                            && inLoading_ll.getVisibility() == View.VISIBLE) {
                        return true;
                    }
                    // performClick runs the same network check and task scheduling as a tap on the
                    // load-fail page.
                    loadFailLayout.performClick();
                } else {
                    super.click(context, item);
                }
                // Custom and home items end here with false; all other ids went to the default
                // handler above.
                return false;
            }

            @Override
            public void gotoBrowers(JHMenuItem item, Context context) {
                // Trade items open in the in-app web page only when relationId is non-empty;
                // otherwise nothing opens.
                if (item.getId().startsWith("trade")) {
                    String relationId = (String) item.getCustomValues().get("relationId");
                    if (relationId != null && relationId.length() > 0) {
                        gotoInnerWebview(item, context);
                    }
                } else {
                    super.gotoBrowers(item, context);
                }
            }

            // Builds a CusTomTable from the item's URL, its relationId custom value and its name,
            // the same type startCustomUrl passes on.
            private void gotoInnerWebview(JHMenuItem item, Context context) {
                CusTomTable cusTomTable = new CusTomTable();
                cusTomTable.setHrefUrl(item.getURL());
                cusTomTable.setRelationId((String) item.getCustomValues().get("relationId"));
                cusTomTable.setName(item.getName());
                CustomHtmlUrlActivity.startHtmlActivity(context, cusTomTable);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // 在此处对点击事件进行处理，监听
        if (v == slidmenubut) {
            toggle();
        } else if (v == loadFailLayout) {
            // A retry starts only when a connection exists; otherwise a short toast is shown and
            // the page stays as it is.
            if (NetUtils.isNetworkConnected(HomePaperActivity.this
                    .getApplicationContext())) {
                loadFailLayout.setVisibility(View.GONE);
                Loading();
                // Registers as the first-level listener so that success or fail is delivered for
                // this load.
                NewsApplication.getInstance().setFristPartNewsAddResult(this);
                // Logged-in users fetch their groups first, and the level-one request then goes
                // out with accountType 1 and those groups. Guests send accountType 0 with no
                // groups.
                if (ILoginService.getIntance().isUserLogin()) {
                    GetUserGroupDataTask task = new GetUserGroupDataTask();
                    task.setCallback(new IGetUserGroupDataCallback() {
                        @Override
                        public void arrangeUserGroupData(
                                List<ReturnAppGroupDTO> groupIds) {
                            concurrenceExcutor
                                    .addTaskFirst(new GetLevelOneTask(0x1, groupIds));
                        }
                    });
                    concurrenceExcutor.addTask(task);
                } else {
                    concurrenceExcutor.addTaskFirst(new GetLevelOneTask(0x0, null));
                }
            } else {
                BaseToastV.getInstance(HomePaperActivity.this
                        .getApplicationContext()).showToastShort("网络连接不可用");
            }
        } else if (v == netnotdate) {
            // Reloading from the no-data page works only once the drawer fragment exists.
            if (menuFragment != null) {
                menuFragment.loadData();
            }
        } else if (v == imgNewsGuide) {
            imgNewsGuide.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on the executor. It builds a PaperDto from the app id, the account type and the group
     * ids, asks HttpRequestUtil for the first-level columns, and posts the result to handler as
     * GET_LEVELONE_OK or GET_DATA_ERROR.
     */
    class GetLevelOneTask extends BaseTask {

        private int accountType; // 获取栏目接口中的请求类型。 0：未登录;1：登录

        private List<ReturnAppGroupDTO> groupIds; // 获取栏目接口中的分组ID集合。登录状态下为用户所属的分组。

        public GetLevelOneTask(int accountType, List<ReturnAppGroupDTO> groupIds) {
            this.accountType = accountType;
            this.groupIds = groupIds;
        }

        @Override
        public void doTask() throws JHException {
            PaperDto paperDto = new PaperDto();
            paperDto.setPaperId(AppSystem.getInstance().getAppId());
            paperDto.setAccountType(accountType);
            List<String> groupStringIds = new ArrayList<String>();
            // A null group list becomes an empty id list, never null.
            if (groupIds != null) {
                for (int i = 0; i < groupIds.size(); i++) {
                    groupStringIds.add(groupIds.get(i).getId());
                }
            }
            paperDto.setGroupIds(groupStringIds);

            List<SideiItemDto> firstPartList = null;
            try {
                firstPartList = HttpRequestUtil.GetOneLevelPartDto(paperDto);
                handler.sendMessage(handler.obtainMessage(GET_LEVELONE_OK,
                        firstPartList));
            } catch (Exception e) {
                // If the request threw, firstPartList is still null here, so GET_DATA_ERROR
                // carries null. The JHException then reports the failure to the task runner.
                handler.sendMessage(handler.obtainMessage(GET_DATA_ERROR,
                        firstPartList));
                throw new JHException("get firstPart error");
            }
        }
    }

    /**
     * Fetches the second-level column list under parentId. Type 0 uses the one-argument request;
     * any other type, which is 2 or 3 when queued from handler, is passed along.
     */
    private class baseTaskLevelTwoTypeOne extends BaseTask {


        private String parentId;
        private int type;
        /**
         * Kept on the task after doTask; handler receives the same object in GET_LEVELTWO_OK.
         */
        private PartListDTO partListDTO;

        public baseTaskLevelTwoTypeOne(String parentId, int type) {
            this.type = type;
            this.parentId = parentId;
        }

        @Override
        public void doTask() throws JHException {
            try {
                if (type == 0) {
                    partListDTO = HttpRequestUtil.getPartListDTO(parentId);
                } else {
                    partListDTO = HttpRequestUtil
                            .getPartListDTO(parentId, type);
                }

                // A null result counts as a failure. GET_DATA_ERROR_SECOND is posted before the
                // exception is thrown, so the UI learns of the failure whatever the runner does
                // with the throw.
                if (partListDTO == null) {
                    handler.sendEmptyMessage(GET_DATA_ERROR_SECOND);
                    throw new JHException("get pageContent error");
                }
                handler.sendMessage(handler.obtainMessage(GET_LEVELTWO_OK,
                        partListDTO));

            } catch (ContextDTO.UnInitiateException e) {
                // An uninitialised ContextDTO is handled the same way as a null result.
                handler.sendEmptyMessage(GET_DATA_ERROR_SECOND);
                throw new JHException("get pageContent error");
            }
        }
    }

    /**
     * The gold red point shows exactly when the manager's no-user-earn list is non-empty; a null
     * button is skipped.
     */
    private void notifyGoldStatus(HomeButtonView gold) {
        if (gold != null) {
            if (NewEarnGoldMethodMessageManager
                    .getManager(activity)
                    .getNoUserEarns().size() > 0) {
                gold.setVisiblePoint(View.VISIBLE);
            } else {
                gold.setVisiblePoint(View.GONE);
            }
        }
    }


    /**
     * Handler what codes shared with the column tasks. Each must differ from the others and from
     * EXITAPPLICATION, VISIBLEKU and LOADDIALOGMAKE, because handleMessage tests each code with
     * its own if.
     */
    public static final int INSERT_LEVELONE = 819; // 保存第一层栏目
    public static final int DISPLAY_DATA = 1092; // 显示数据
    public static final int GET_DATA_ERROR = 1365; // 网络错误
    public static final int GET_DATA_ERROR_SECOND = 1638; // 网络错误
    public static final int GET_LEVELONE_OK = 0x111; // 加载成功
    public static final int GET_LEVELTWO_OK = 0x222; // 第二页加载成功

    /**
     * The parent id is ignored; only the part id reaches the column fragment's hasNews.
     */
    @Override
    public void hasNewsForHomePaperActivityOnly(String parentid, String partId) {
        hasNews(partId);
    }

    /**
     * Releases the fragments through exit() before finishing.
     */
    public void finishActivity() {
        exit();
        finish();
    }


    /**
     * Saved position of each column, keyed by the fragment's parent id. It is created only in
     * getDataFromLevelOne, so it is null in mode "0".
     */
    private Map<String, PartCurrentIndexDto> PartsMap;

    /**
     * 处理滑动菜单栏目转换
     *
     * @param sideiItemDto
     */
    public void switchRightFragment(SideiItemDto sideiItemDto) {
        // The target's saved position is taken out of the map first, and then the current
        // fragment's position is stored. Example: with a map of {B: x}, switching to part B passes
        // x to the new fragment, removes B's entry, and stores the current fragment's
        // getCurrentPart() under its getParentId(). Without a current fragment or a map, nothing
        // is saved and partCurrentIndex stays null.
        BaseFragment mBaseFragment = getBaseFragment();
        PartCurrentIndexDto partCurrentIndex = null;
        if (mBaseFragment != null && PartsMap != null) {
            if (PartsMap.get(sideiItemDto.getPartId()) != null) {
                partCurrentIndex = PartsMap.remove(sideiItemDto.getPartId());
            }
            PartsMap.put(mBaseFragment.getParentId(),
                    mBaseFragment.getCurrentPart());
        }

        String titleMessage = sideiItemDto.getPartName();
        setHomePaperTitle(titleMessage);

        // orderStatus 2 opens the atlas fragment, 3 the card fragment, and any other value the
        // list fragment. The same 2 and 3 choose the second-level request type in handler.
        if (sideiItemDto.getOrderStatus() == 2) {
            switchRightFragment(new SlidiTemType_AtlasFragment(sideiItemDto
                    .getPartId(), partCurrentIndex, titleMessage));
        } else if (sideiItemDto.getOrderStatus() == 3) {
            switchRightFragment(new SlidiTemType_CardFragment(sideiItemDto
                    .getPartId(), partCurrentIndex, titleMessage));
        } else {
            switchRightFragment(new SlidiTemType_ListFragment(sideiItemDto
                    .getPartId(), partCurrentIndex, titleMessage));
        }
    }

    /**
     * Defaults to true, so the guide shows until onCreate writes false. It reads sp, which is
     * assigned only in mode "0".
     */
    private boolean isFirstEntryApp() {
        return sp.getBoolean("isFirstEntryApp", true);
    }
}
