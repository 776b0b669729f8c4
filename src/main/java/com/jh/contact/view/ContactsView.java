/*
 * Shows the contacts of one scene in a pull-to-refresh list and keeps them in step with a local
 * database cache and with server fetches. It runs in one of two modes. In the contact scene,
 * database pages and online-user pushes fill the list, and a synthetic square entry is placed on
 * top. In every other scene, rows come from the cache by scene type or from the server by type or
 * index. Database callbacks and tasks on the shared ConcurrenceExcutor do the slow work, then post
 * their UI changes through mHandler. They share the contacts list, pageIndex, userIds and
 * sceneType.
 */
package com.jh.contact.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.app.util.BaseTask;
import com.jh.app.util.BaseToastV;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.about.view.PullToRefreshView;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.bean.OnLineDTO;
import com.jh.common.bean.OnLineUserDTO;
import com.jh.common.messagecenter.protocal.SocketApi;
import com.jh.contact.ContactActivity;
import com.jh.contact.ContactDetailActivity;
import com.jh.contact.R;
import com.jh.contact.adapter.ContactAdapter;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.GetUserInfosReq;
import com.jh.contact.messageHandler.InitHandlerInstance;
import com.jh.contact.messageHandler.messagecallback.IOnLineCallback;
import com.jh.contact.model.db.ContactDBHelper;
import com.jh.contact.model.db.QueryCallBack;
import com.jh.contact.model.db.SceneDBHelper;
import com.jh.contact.service.ContactComponentService;
import com.jh.contact.task.GetSceneUserByIndexTask;
import com.jh.contact.task.GetSceneUserTask;
import com.jh.contact.task.GetUserLocationTask;
import com.jh.contact.task.ICallBack;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.contact.util.Constants;
import com.jh.contact.util.ContactComparator;
import com.jh.contact.util.NetUtils;
import com.jh.exception.JHException;
import com.jh.net.NetStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Serves as its own header and footer refresh listener, as the touch listener for adapter items
 * and as the click listener for the reload prompt.
 */
@SuppressLint("HandlerLeak")
public class ContactsView extends LinearLayout implements
        PullToRefreshView.OnHeaderRefreshListener, View.OnTouchListener,
        View.OnClickListener, PullToRefreshView.OnFooterRefreshListener {
    /**
     * Used twice: as the row count of each database page query and as the width of each slice of
     * userIds in loadContacts4Page.
     */
    public static final int PAGE_SIZE = 200;
    private ListView mLvContacts;
    /**
     * initView casts the constructor context to ContactActivity, so building this view with any
     * other Context throws a ClassCastException.
     */
    private ContactActivity mContext;
    private ContactAdapter contactAdapter;
    private PullToRefreshView refreshView;
    private View loadingView;
    private View reloadView;
    /**
     * While this is true, the ListView's touch listener consumes every event, so the list can't be
     * scrolled or clicked during a contact-scene header refresh; refreshContactUI clears it.
     */
    private boolean headerIsRefreshing = false;
    /**
     * Zero-based page that the no-argument getMoreData reads next; it advances after each
     * non-empty page and is set to 1 after a successful online load.
     */
    private int pageIndex;
    private ContactDBHelper contactDao;
    private ConcurrenceExcutor excutor;// 异步线程管理器
    /**
     * onTouch returns this for adapter items, so touches on them are consumed while it is true.
     */
    private boolean isLoading;
    /**
     * Set by a contact-scene header refresh so that refreshContactUI also ends the header
     * animation.
     */
    private boolean isRefresh;
    private ContactComponentService service;
    /**
     * Stays null until getOnlineUserNum fills it, and it is passed to GetUserLocationTask as it
     * stands.
     */
    private String appId;
    private String userid;
    /**
     * Ids of the users to show. It starts from the launching intent's "userIds" extra and is
     * replaced by a new list on each online push.
     */
    private List<String> userIds = null;
    /**
     * Each ContactsView keeps its own scene type and name; an indexed fetch learns the type.
     */
    private String sceneType = "";
    private String sceneName = "";
    /**
     * Synthetic first row added after each online load; its scene type "squareid" makes a click
     * open the detail screen instead of a session.
     */
    private ContactDTO onlineSquare;
    /**
     * Taken from the adapter; this view edits it and then calls notifyDataSetChanged, and the
     * UI-side edits are posted through mHandler.
     */
    private List<ContactDTO> contacts;
    private View contactsView;
    /**
     * Created with the view, so its runnables run on the thread that built the view, which is
     * where the list and views are touched.
     */
    private Handler mHandler = new Handler();
    /**
     * -1 means the scene is addressed by type alone; 0 or more means by index, whose type may
     * already be cached in AdvertiseSetting.
     */
    private int sceneIndex = -1;
    /**
     * When false, rows read from the cache by type also trigger a head URL fetch.
     */
    private boolean hasGetHead;
    /**
     * Layout-inflation constructor: a type-addressed scene with no index, whose heads count as
     * already fetched.
     */
    public ContactsView(Context context, AttributeSet attrs, String sceneType) {
        super(context, attrs);
        initView(context, sceneType, -1, null, true);
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    /**
     * Constructor for code-built scenes that may be addressed by index and may still need head
     * URLs.
     */
    public ContactsView(Context context, String sceneType, int sceneIndex,
            String sceneName, boolean hasGetHead) {
        super(context);
        initView(context, sceneType, sceneIndex, sceneName, hasGetHead);
    }

    /**
     * The fields are set before any loading starts, and the views are found and wired before the
     * first query, because the callbacks touch both.
     */
    private void initView(Context context, String sceneType, int sceneIndex,
            String sceneName, boolean hasGetHead) {
        userid = ContextDTO.getCurrentUserId();
        onlineSquare = new ContactDTO();
        onlineSquare.setName("在线群聊广场");
        onlineSquare.setSceneType("squareid");
        this.sceneType = sceneType;
        this.sceneName = sceneName;
        this.sceneIndex = sceneIndex;
        this.hasGetHead = hasGetHead;
        excutor = ConcurrenceExcutor.getInstance();// 异步线程管理器
        mContext = (ContactActivity) context;
        // Unchecked cast of the intent extra; a missing extra gives null, which the branch below
        // handles.
        userIds = (List<String>) mContext.getIntent().getSerializableExtra(
                "userIds");

        contactsView = View.inflate(mContext, R.layout.contacts_listview, null);
        addView(contactsView);
        refreshView = (PullToRefreshView) contactsView
                .findViewById(R.id.refresh_view);
        loadingView = contactsView.findViewById(R.id.loading_layout);
        reloadView = contactsView.findViewById(R.id.rl_reload);
        reloadView.setOnClickListener(this);
        TextView tvHint = (TextView) contactsView.findViewById(R.id.tv_hint);
        tvHint.setText(mContext.getString(R.string.str_contact_nodata_reload));

        refreshView.setNoAddMore(true);
        // A fixed, non-empty user list turns pull-down off and sets no header listener; otherwise
        // an empty list is created and later filled by online pushes.
        if (userIds != null && userIds.size() != 0) {
            refreshView.setNoRefresh(true);
            
        } else {
            userIds = new ArrayList<String>();
            refreshView.setOnHeaderRefreshListener(this);
        }
        refreshView.setOnFooterRefreshListener(this);
        contactDao = ContactDBHelper.getInstance(mContext);
        contactAdapter = new ContactAdapter(mContext,sceneType);
        service = ContactComponentService.getInstance();
        contactAdapter.setOnTochClickListener(this);
        contacts = contactAdapter.getContacts();
        mLvContacts = (ListView) contactsView.findViewById(R.id.lv_contacts);
        mLvContacts.setAdapter(contactAdapter);
        // Consumes every touch on the list while a header refresh is in progress.
        mLvContacts.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return headerIsRefreshing;
            }
        });
        mLvContacts.setOnItemClickListener(new NewOnItemClickListener());
        // The contact scene registers for online pushes and reads the first cached page. Other
        // scenes turn pull-down on and load by type or index.
        if (Constants.SCENE_TYPE_CONTACT.equals(sceneType)) {// 在线广场判断
            initSocketInfos();
            getMoreData();// 默认先从数据库中加载一部分数据
        } else {
            refreshView.setNoAddMore(true);
            refreshView.setNoRefresh(false);
            getMoreData(sceneType, sceneIndex);
        }
    }

    /**
     * Fetches a scene's members from the server: by index when sceneIndex is 0 or more, otherwise
     * with an appId and sceneType request. On success it clears that scene's cache, fetches head
     * URLs and saves every returned row. Only the rows other than the current user are shown. For
     * example, if the server returns [A, me, B], the database gets all three, the list shows [A,
     * B], and my name is stored under my id and sceneType.
     */
    private void getSceneUserInfos(final String sceneType, final int sceneIndex) {
        ICallBack<List<ContactDTO>> callBack = new ICallBack<List<ContactDTO>>() {

            @Override
            public void success(List<ContactDTO> t) {
                // An empty type, as with an index scene not yet typed, skips this cleanup; the
                // branch below clears the cache once the type is known.
                if (!TextUtils.isEmpty(sceneType)) {
                    ContactDBHelper.getInstance(mContext).cleardb(
                            ContextDTO.getCurrentUserId(), sceneType);
                }
                // An indexed fetch learns the real scene type from the first row, stores it under
                // the index and clears that scene's cache before saving. This sets this view's
                // sceneType.
                if (t.size() > 0 && sceneIndex >= 0) {
                    ContactsView.this.sceneType = t.get(0).getSceneType();
                    AdvertiseSetting.getInstance(mContext).setSceneType(
                            ContactsView.this.sceneType, sceneIndex);
                    ContactDBHelper.getInstance(mContext).cleardb(
                            ContextDTO.getCurrentUserId(), ContactsView.this.sceneType);
                    getHeadUrl(ContactsView.this.sceneType, t);
                }else{
                	getHeadUrl(sceneType,t);
                }
                // Queued after the head URL task, so both run on the executor in queue order.
                excutor.appendTask(new SaveContactData(mContext, t));
                // A copy, so that removing the current user leaves t, which the queued save still
                // holds, unchanged. Breaking right after the remove ends the loop before the
                // iterator is used again.
                List<ContactDTO> temps = new ArrayList<ContactDTO>(t);
                for (ContactDTO c : temps) {
                    if (c.getUserid().equals(userid)) {
                        String name = c.getName();
                        AdvertiseSetting.getInstance(mContext)
                                .setUserName2(userid, sceneType, name);
                        temps.remove(c);
                        break;
                    }
                }
                contacts.clear();
                contacts.addAll(temps);
                contactAdapter.notifyDataSetChanged();
                refreshView.onHeaderRefreshComplete();
                // Shows the list when any rows remain and the reload prompt otherwise; the loading
                // view is hidden either way.
                if (contacts.size() > 0) {
                    reloadView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.GONE);
                    refreshView.setVisibility(View.VISIBLE);
                } else {
                    reloadView.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                    refreshView.setVisibility(View.GONE);
                }
            }

            @Override
            public void fail(List<ContactDTO> t) {
                refreshView.onHeaderRefreshComplete();
                if (contacts.size() > 0) {
                    reloadView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.GONE);
                    refreshView.setVisibility(View.VISIBLE);
                } else {
                    reloadView.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                    refreshView.setVisibility(View.GONE);
                }
            }
        };
        if (sceneIndex >= 0) {
            excutor.appendTask(new GetSceneUserByIndexTask(sceneIndex,
                    sceneName, callBack));
        } else {
            GetUserInfosReq getInfosReq = new GetUserInfosReq();
            getInfosReq.setAppId(AppSystem.getInstance().getAppId());
            getInfosReq.setSceneType(sceneType);
            excutor.appendTask(new GetSceneUserTask(getInfosReq, sceneName,
                    callBack));
        }

    }

    /**
     * Asks the server for the app user info of every given id in a background task. Each returned
     * URL that isn't empty is copied into the matching list entry, the updated entries are saved,
     * and the adapter is refreshed. The scene's head flag records the outcome. An empty input list
     * marks the flag true at once.
     */
    private void getHeadUrl(final String sceneType, List<ContactDTO> t) {
        if (t.size() > 0) {
            final List<String> ids = new ArrayList<String>();
            for (ContactDTO dto : t) {
                ids.add(dto.getUserid());
            }
            excutor.appendTask(new BaseTask() {

                @Override
                public void doTask() throws JHException {
                    try {
                        List<ContactDTO> appUserInfos = ContactComponentService
                                .getInstance().getAppUserInfos(ids);
                        if (appUserInfos != null) {
                            List<ContactDTO> hasHeadUrls = new ArrayList<ContactDTO>();
                            for (ContactDTO dto : appUserInfos) {
                                // The current user's head URL is also stored on its own, keyed by
                                // user and scene type.
                                if (dto.getUserid().equals(userid)) {
                                    String headUrl = dto.getUrl();
                                    AdvertiseSetting.getInstance(mContext)
                                            .setUserHead2(userid, sceneType,
                                                    headUrl);
                                }
                                // The match uses ContactDTO.equals, and entries that aren't in the
                                // list, such as the current user, are skipped. This loop runs on
                                // an executor thread.
                                int index = contacts.indexOf(dto);
                                if (index > -1
                                        && !TextUtils.isEmpty(dto.getUrl())) {
                                    ContactDTO c = contacts.get(index);
                                    c.setUrl(dto.getUrl());
                                    c.setSceneType(sceneType);
                                    hasHeadUrls.add(c);
                                }
                            }
                            if (hasHeadUrls.size() > 0) {
                                excutor.appendTask(new SaveContactData(mContext,
                                        hasHeadUrls));
                                mHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        contactAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                            // Set to true once the server answers, even when no URL was found;
                            // only an exception sets it to false.
                            updateSceneHeadFlag(sceneType, true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        updateSceneHeadFlag(sceneType, false);
                    }
                }
            });
        } else {
            updateSceneHeadFlag(sceneType, true);
        }
    }

    /**
     * Queues the write of the scene's head URL flag, so it happens after tasks already in the
     * queue.
     */
    private void updateSceneHeadFlag(final String sceneType, final boolean hasGetHeadUrl) {
        excutor.appendTask(new BaseTask() {

            @Override
            public void doTask() throws JHException {
                SceneDBHelper.getInstance(mContext).updateHeadUrlFlag(
                        sceneType, hasGetHeadUrl);
            }
        });
    }

    /**
     * Picks what to load. With index 2 and a cached type "x", the cached rows of "x" are read.
     * With index 2 and no cached type, the server is asked by index. With index -1 and an empty
     * type, nothing is loaded.
     */
    private void getMoreData(final String sceneType, int sceneIndex) {
        if (sceneIndex >= 0) {
            String tempSceneType = AdvertiseSetting.getInstance(mContext)
                    .getSceneTypeByIndex(sceneIndex);
            if (!TextUtils.isEmpty(tempSceneType)) {
                getMoreData(tempSceneType);
            } else {
                getSceneUserInfos(sceneType, sceneIndex);
            }
        } else {
            if (!TextUtils.isEmpty(sceneType)) {
                getMoreData(sceneType);
            }
        }
    }

    /**
     * Reads the first PAGE_SIZE cached rows of the given type. They are shown only if there are
     * some and the connection isn't Wi-Fi; otherwise the server is asked. With 5 cached rows on
     * mobile data the 5 are shown, and on Wi-Fi getSceneUserInfos runs.
     */
    private void getMoreData(final String sceneType) {
        contactDao.getListInfo(userid, sceneType, 0, PAGE_SIZE,
                new QueryCallBack<List<ContactDTO>>() {
                    List<ContactDTO> cons = null;

                    @Override
                    public void finish(Object result) {
                        cons = getData();
                        if (cons != null
                                && cons.size() > 0
                                && NetStatus.getAPNType(mContext) != ConnectivityManager.TYPE_WIFI) {
                            for (Iterator<ContactDTO> iterator = cons
                                    .iterator(); iterator.hasNext();) {
                                ContactDTO contact = iterator.next();
                                // Each row is tagged with the type it was loaded under, which for
                                // an index scene can differ from this view's sceneType field.
                                contact.setSceneType(sceneType);
                            }
                            if(!hasGetHead){
                            	getHeadUrl(sceneType, cons);
                            }
                            // A copy with the current user taken out; breaking right after the
                            // remove ends the loop before the iterator is used again.
                            final List<ContactDTO> temps = new ArrayList<ContactDTO>(
                                    cons);
                            for (Iterator<ContactDTO> iterator = temps
                                    .iterator(); iterator.hasNext();) {
                                ContactDTO c = iterator.next();
                                if (c.getUserid().equals(userid)) {
                                    temps.remove(c);
                                    break;
                                }
                            }
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    // removeAll then addAll replaces any entries equal to the
                                    // fresh rows instead of adding duplicates, and the fresh rows
                                    // go to the end.
                                    contacts.removeAll(temps);
                                    contacts.addAll(temps);
                                    loadingView.setVisibility(View.GONE);
                                    contactAdapter.notifyDataSetChanged();
                                }
                            });
                        } else {
                            // The server fetch uses this view's sceneIndex field, not the index
                            // given to the caller.
                            getSceneUserInfos(sceneType, sceneIndex);
                        }
                        // The footer refresh ends whichever branch ran.
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                refreshView.onFooterRefreshComplete();
                            }
                        });
                    }
                });
    }

    /**
     * Contact-scene paging: reads page pageIndex of PAGE_SIZE cached rows. If any row has neither
     * name nor account, cons becomes the server's answer for those ids alone, and that answer is
     * saved and located. A non-empty result advances pageIndex and is merged, sorted and shown
     * with the square on top.
     */
    private void getMoreData() {
        contactDao.getListInfo(userid, sceneType, pageIndex, PAGE_SIZE,
                new QueryCallBack<List<ContactDTO>>() {
                    List<ContactDTO> cons = null;

                    @Override
                    public void finish(Object result) {
                        final List<String> userids = new ArrayList<String>();
                        cons = getData();
                        if (cons != null && cons.size() > 0) {
                            for (ContactDTO con : cons) {
                                if (TextUtils.isEmpty(con.getName())
                                        && TextUtils
                                                .isEmpty(con.getUserAccount())) {
                                    userids.add(con.getUserid());
                                }
                            }
                            if (userids.size() > 0) {
                                try {
                                    // Index -1 with an id list fetches exactly those ids and skips
                                    // paging.
                                    cons = loadContacts4Page(-1, userids);
                                    if (cons != null) {
                                        // The save is queued after a one-second delay on the
                                        // handler.
                                        mHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                excutor.appendTask(new SaveContactData(
                                                        mContext,
                                                        new ArrayList<ContactDTO>(
                                                                cons)));
                                            }
                                        }, 1000);
                                        // The location request uses the userIds field, not the ids
                                        // of the rows just fetched.
                                        getUsersLocation();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // After a failed fetch nothing from this page is shown, and
                                    // pageIndex stays where it was.
                                    cons = null;
                                }
                            }
                            if (cons != null && cons.size() > 0) {
                                // Advanced in the query callback, before the posted UI update
                                // runs.
                                pageIndex++;
                                mHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        // The count label is built before the square is added, so
                                        // 12 contacts give a count of 12. The square is inserted
                                        // after sorting so it stays at position 0.
                                        contacts.removeAll(cons);
                                        contacts.addAll(cons);
                                        Collections.sort(contacts,
                                                new ContactComparator());// 对联系人进行排序
                                        mContext.setTabText("全部("
                                                + contacts.size() + ")");
                                        contacts.add(0, onlineSquare);
                                        loadingView.setVisibility(View.GONE);
                                        contactAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        } else {
                            // An empty first page asks the server for the online count; the push
                            // that follows fills the list.
                            if (pageIndex == 0) {
                                getOnlineUserNum();// 没有数据进行重新装载
                            }
                        }
                        // Pull-up and pull-down are turned back on after every page read, whatever
                        // the result.
                        refreshView.setNoAddMore(false);
                        refreshView.setNoRefresh(false);
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                refreshView.onFooterRefreshComplete();
                            }
                        });
                    }
                });
    }

    /**
     * 获取联系人位置信息
     */
    public void getUsersLocation() {
        excutor.appendTask(new GetUserLocationTask(appId, userIds,
                new ICallBack<List<GetUserLocationTask.Location>>() {

                    @Override
                    public void success(List<GetUserLocationTask.Location> t) {
                        List<ContactDTO> temps = new ArrayList<ContactDTO>();
                        for (GetUserLocationTask.Location location : t) {
                            String useridL = location.getUserid();
                            for (ContactDTO c : contacts) {
                                if (useridL.equals(c.getUserid())) {
                                    c.setLocation(location.getLocation());
                                    temps.add(c);
                                    break;
                                }
                            }
                        }
                        if (temps.size() > 0) {
                            excutor.appendTask(new SaveContactData(mContext,
                                    temps));
                        }
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                contactAdapter.notifyDataSetChanged();
                            }
                        });
                    }

                    @Override
                    public void fail(List<GetUserLocationTask.Location> t) {
                    }
                }));
    }

    /**
     * 初始化服务
     */
    private void initSocketInfos() {
        InitHandlerInstance.getInstance().setIOnLineCallbackAndTimeOutCallBack(
                new IOnLineCallback() {

                    @Override
                    public void hasAdvertisement(Context context,
                            OnLineDTO lineDTO) {
                        // Rebuilds userIds from each online push, dropping duplicates and the
                        // current user, before loading their details. A new list is built, so a
                        // load still reading the last one is not changed under it.
                        List<String> ids = new ArrayList<String>();
                        List<OnLineUserDTO> users = lineDTO.getUserids();
                        for (OnLineUserDTO userDTO : users) {
                            String fromid = userDTO.getUserid();
                            // For example, a push with ids [a, me, a, b] gives userIds [a, b].
                            if (!ids.contains(fromid)
                                    && !fromid.equals(userid)) {
                                ids.add(fromid);
                            }
                        }
                        userIds = ids;
                        LoadUserInfosTask loadUserInfosTask = new LoadUserInfosTask();
                        excutor.appendTask(loadUserInfosTask);
                    }
                }, null);
    }

    /**
     * Must run on the UI thread. It clears the header-refresh touch block, turns both pull
     * directions back on and shows the list or the reload prompt depending on whether any rows
     * exist.
     */
    private void refreshContactUI() {
        headerIsRefreshing = false;
        refreshView.setNoAddMore(false);
        refreshView.setNoRefresh(false);
        if (contacts.size() > 0) {
            reloadView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            refreshView.setVisibility(View.VISIBLE);
        } else {
            reloadView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            refreshView.setVisibility(View.GONE);
        }
        if (isRefresh) {
            refreshView.onHeaderRefreshComplete();
        }
    }

    /**
     * Without a network it restores the UI and shows a toast. Otherwise a background task reloads
     * userid and appId and asks the socket API for the online count, whose answer arrives through
     * the callback set in initSocketInfos. Whatever happens, the header refresh is ended 15
     * seconds later.
     */
    public void getOnlineUserNum() {
        if (NetUtils.isNetworkConnected(getContext())) {
            excutor.appendTask(new BaseTask() {

                @Override
                public void doTask() throws JHException {
                    try {
                        // userid is overwritten here from ContextDTO.getUserId(), and every later
                        // comparison uses that value.
                        userid = ContextDTO.getUserId();
                        appId = AppSystem.getInstance().getAppId();
                        if (TextUtils.isEmpty(userid)
                                || TextUtils.isEmpty(appId)) {
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    refreshView.onHeaderRefreshComplete();
                                    refreshContactUI();
                                }
                            });
                        } else {
                            final SocketApi socketApi = SocketApi
                                    .getInstance(mContext);
                            // The socket API's get time is set to 150 for this request and put
                            // back to 3000 by the runnable posted 150 ms later.
                            socketApi.setGetTime(150);
                            socketApi.GetOnLineNumberOfPeople(userid, appId);
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    socketApi.setGetTime(3000);
                                }
                            }, 150);
                            mHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    refreshView.onHeaderRefreshComplete();
                                    refreshContactUI();
                                }
                            }, 15000);
                        }
                    } catch (Exception e) {
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                refreshContactUI();
                                refreshView.onHeaderRefreshComplete();
                            }
                        });
                    }
                }
            });
        } else {
            refreshContactUI();
            BaseToastV.getInstance(getContext()).showToastShort(
                    "当前网络不可用");
        }

    }

    /**
     * In the contact scene pull-up is blocked, list touches are held off and the online count is
     * requested. Other scenes refetch from the server when a network is up, or end the refresh at
     * once with a toast.
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        if (Constants.SCENE_TYPE_CONTACT.equals(sceneType)) {// 在线广场判断
            refreshView.setNoAddMore(true);
            headerIsRefreshing = true;
            isRefresh = true;
            isLoading = false;
            getOnlineUserNum();
        } else {
            if (NetUtils.isNetworkConnected(getContext())) {
                getSceneUserInfos(sceneType, sceneIndex);
            } else {
                refreshView.onHeaderRefreshComplete();
                BaseToastV.getInstance(getContext()).showToastShort(
                        "当前网络不可用");
            }
        }
    }

    /**
     * Always runs the contact-scene paging read, and pull-down stays off until that read turns it
     * back on.
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        refreshView.setNoRefresh(true);
        getMoreData();
    }

    /**
     * Touch listener set on adapter items; returning true consumes the event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return isLoading;
    }

    /**
     * Click on the reload prompt: with a network it shows loading and fetches again for the
     * current mode, and otherwise it only shows a toast.
     */
    @Override
    public void onClick(View v) {
        if (NetUtils.isNetworkConnected(getContext())) {
            reloadView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            refreshView.setVisibility(View.VISIBLE);
            if (Constants.SCENE_TYPE_CONTACT.equals(sceneType)) {
                getOnlineUserNum();
            } else {
                getSceneUserInfos(sceneType, sceneIndex);
            }
        } else {
            BaseToastV.getInstance(getContext()).showToastShort(
                    "当前网络不可用");
        }
    }

    /**
     * 按页加载在线用户信息；ids不为空时直接加载指定用户的信息
     * 
     * @param index
     *            加载的分页信息
     * @param ids
     *            指定的用户id列表
     * @return 用户信息列表，分页超出范围时返回null
     */
    private List<ContactDTO> loadContacts4Page(int index, List<String> ids)
            throws Exception {
        List<ContactDTO> list = null;
        if (ids == null) {
            int size = userIds.size();
            int start = index * PAGE_SIZE;
            if (start > size - 1) {// 说明已经加载完成
                return null;
            }
            int end = start + PAGE_SIZE;
            List<String> params = userIds.subList(start, end > size ? size : end);
            list = service.getAppUserInfos(params);
        } else {
            list = service.getAppUserInfos(ids);
        }
        return list;
    }

    /**
     * Static, so it holds only the context and rows it is given. It writes them under the current
     * user id when the executor runs it.
     */
    public static class SaveContactData extends BaseTask {
        private Context context;
        private List<ContactDTO> contactDTOs;

        public SaveContactData(Context context, List<ContactDTO> contactDTOs) {
            this.context = context;
            this.contactDTOs = contactDTOs;
        }

        @Override
        public void doTask() throws JHException {
            ContactDBHelper.getInstance(context).insertAll(
                    ContextDTO.getCurrentUserId(), contactDTOs);
        }
    }

    /**
     * Uses the click position as an index into contacts; the square row opens the app's detail
     * screen, and every other row starts a session with that contact.
     */
    class NewOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            ContactDTO contactDTO = contacts.get(position);
            if ("squareid".equals(contactDTO.getSceneType())) {
                ContactDetailActivity.startActivity(mContext, AppSystem
                        .getInstance().getAppId(), contactDTO.getName(), true);
            } else {
                mContext.startSessionView(contactDTO);
            }
        }
    }

    /**
     * Queued on each online push. It builds a placeholder row (id and contact scene type) for each
     * id in userIds and loads the details of page 0. If any come back, it clears the cached
     * contact rows, saves the placeholders, requests locations and saves the details one second
     * later. If none come back, it only clears the cache. success() then replaces the list on the
     * UI thread.
     */
    class LoadUserInfosTask extends BaseTask {

        private List<ContactDTO> loadContacts;
        List<ContactDTO> placeholders = new ArrayList<ContactDTO>();

        @Override
        public void doTask() throws JHException {
            try {
                for (String fromid : userIds) {
                    ContactDTO contactDTO = new ContactDTO();
                    contactDTO.setUserid(fromid);
                    contactDTO.setSceneType(Constants.SCENE_TYPE_CONTACT);
                    placeholders.add(contactDTO);
                }
                loadContacts = loadContacts4Page(0, null);
                if (loadContacts != null && loadContacts.size() > 0) {
                    // Only moved from 0 to 1 here; success sets it to 1 in any case.
                    if (pageIndex == 0) {
                        pageIndex++;
                    }
                    ContactDBHelper.getInstance(mContext).cleardb(
                            ContextDTO.getCurrentUserId(), Constants.SCENE_TYPE_CONTACT);
                    excutor.appendTask(new SaveContactData(mContext,
                            placeholders));
                    getUsersLocation();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            excutor.appendTask(new SaveContactData(mContext,
                                    loadContacts));
                        }
                    }, 1000);
                } else {
                    // With no online users, the square's cache is cleared through this view's
                    // sceneType.
                    excutor.appendTask(new BaseTask() {

                        @Override
                        public void doTask() throws JHException {
                            ContactDBHelper.getInstance(mContext).cleardb(
                                    ContextDTO.getCurrentUserId(), sceneType);
                        }
                    });
                }
            } catch (Exception e) {
                // Wrapping the exception as a JHException is what makes the task's failure path
                // run.
                throw new JHException(e);
            }
        }

        @Override
        public void fail(String errorMessage) {
            // On failure the list is left as it was and only the refresh state and visibility are
            // restored.
            refreshContactUI();
        }

        @Override
        public void success() {
            // Only page 0 of userIds was loaded, so the next footer read asks the database for
            // page 1.
            pageIndex = 1;
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    // The list is cleared even when no details were loaded; then only the square
                    // remains and the count label shows 0.
                    contacts.clear();
                    if (loadContacts != null) {
                        contacts.addAll(loadContacts);
                        Collections.sort(contacts, new ContactComparator());// 对联系人进行排序
                    }
                    mContext.setTabText("全部(" + contacts.size() + ")");
                    contacts.add(0, onlineSquare);
                    refreshContactUI();
                    refreshView.onHeaderRefreshComplete();
                    contactAdapter.notifyDataSetChanged();
                }
            });
        }
    }
}
