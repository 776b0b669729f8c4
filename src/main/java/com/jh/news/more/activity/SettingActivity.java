/*
 * A "more" screen that shows the logged-in user's profile above a list of entries, each opening
 * another screen, a web page or a setting toggle. Entries that need a login send a logged-out user
 * to LoginActivity. On each resume two polling loops start on the main thread through mHandler.
 * One refreshes the profile fields. The other reads the stored owner type to decide whether the
 * manager entry is shown: directly for "Personal", or through a background HasFeatureNew request
 * for "Enterprise", whose reply comes back as an AUTHORITY message. onPause stops both loops, and
 * the theme listener set in onCreate is cleared in onDestroy.
 */
package com.jh.news.more.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.advertisement.activity.CustomHtmlUrlActivity;
import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.about.view.ShareToOthersView;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.image.ImageLoader;
import com.jh.common.interest.FavoriterSet;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.contact.util.NetUtils;
import com.jh.exception.JHException;
import com.jh.jhmarketcomponent.activity.JHMarketActivity;
import com.jh.net.JHHttpClient;
import com.jh.news.R;
import com.jh.news.com.activity.NewsBaseActivity;
import com.jh.news.com.utils.Common;
import com.jh.news.com.utils.NewsApplication;
import com.jh.news.more.db.NewsMessageDBHelper;
import com.jh.news.news.activity.MyCommentAndFavouriteActivity;
import com.jh.news.start.activity.IFaceTheme;
import com.jh.news.usercenter.model.ReturnUserDTO;
import com.jh.news.usercenter.model.User;
import com.jh.news.usercenter.model.UserSettingHelper;
import com.jh.paymentcomponentinterface.model.CusTomTable;
import com.jh.utils.WebSpUtil;
import com.jinher.gold.BaseWebContentActivity;
import com.jinher.gold.GoldMainActivity;

public class SettingActivity extends NewsBaseActivity implements OnClickListener, IFaceTheme {
	/**
	 * Message codes for mHandler; they only need to differ from each other.
	 */
	public static final int GET_OWNER_INFOS = 0x333;
	public static final int USERINFOS = 0x111;
	public static final int AUTHORITY = 0x222;
	private TextView userName;
	private TextView userSignature;
	private ImageView userHead;
	private ImageView userSex;

	private ReturnUserDTO returnUserDTO;
	private User user;
	private RelativeLayout myComment;
	/**
	 * Runs hasFeatureNew off the main thread; each "Enterprise" check in getOwnerInfos queues one
	 * task here.
	 */
	private ConcurrenceExcutor concurrenceExcutor = new ConcurrenceExcutor(1);
	private LinearLayout setting_manager_info;
	private static Boolean flag = false;
	private Handler checkFirstHandler;
	/**
	 * The logged-in user, set on each resume: the Personal check in getOwnerInfos compares subId
	 * against it, and HasFeatureNew is sent with it.
	 */
	private String userId = "-1";
	private ShareToOthersView sharetoOtherView;
	/**
	 * Created lazily inside hasFeatureNew from ContextDTO.getWebClient, then reused by later
	 * checks.
	 */
	private JHHttpClient client;
	/**
	 * Runs on the main thread. USERINFOS reschedules itself every 2000 ms until onPause removes
	 * it. GET_OWNER_INFOS is sent on each resume, and again by getOwnerInfos while no owner type
	 * is stored.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_OWNER_INFOS:
				getOwnerInfos();
				break;
			case AUTHORITY:
				// msg.obj is the raw response body, and parseBoolean is true only for "true" in
				// any case. For example, "True" shows the entry, while "false" or a JSON object
				// hides it.
				if (Boolean.parseBoolean((String) msg.obj)) {
					setting_manager_info.setVisibility(View.VISIBLE);
				} else {
					setting_manager_info.setVisibility(View.GONE);
				}
				break;
			case USERINFOS:
				setUserInfosData();
				mHandler.sendEmptyMessageDelayed(USERINFOS, 2000);
				break;
			}
		}
	};
	/**
	 * The "publishcontent" preferences file, read for the owner type (key "publishcontent") and
	 * the organisation id (key "ownerid").
	 */
	private SharedPreferences sp;
	private static final int TEXTSIZE = 16;
	private int selectColor = R.color.black_slight;
	/**
	 * Asks the server whether the current user has the PublishContent feature for the stored
	 * organisation and this app. It runs on the executor thread, so it does not touch views: a
	 * non-empty reply is posted as AUTHORITY and applied on the main thread. An empty reply leaves
	 * the entry's visibility unchanged.
	 */
	BaseTask hasFeatureNew = new BaseTask() {
		@Override
		public void doTask() throws JHException {
			try {
				String url = "";
				String orgId = sp.getString("ownerid", "");
				if (null == client) {
					client = ContextDTO.getWebClient();
				}
				url = AddressConfig.getInstance().getAddress("EBCAddress")
						+ "Jinher.AMP.EBC.BP.RoleFeatureBP.svc/HasFeatureNew";
				// The JSON is built by hand. For example, userId "42" and no stored ownerid give
				// {"UserId":"42","OrgId":"",...,"FeatureCode":"PublishContent"}.
				String request = "{" + "\"UserId\":" + "\"" + userId + "\""
						+ "," + "\"OrgId\":" + "\"" + orgId + "\"" + ","
						+ "\"AppId\":" + "\""
						+ AppSystem.getInstance().getAppId() + "\"" + ","
						+ "\"FeatureCode\":" + "\"" + "PublishContent" + "\""
						+ "}";
				String resultString = client.request(url, request);
				if (!TextUtils.isEmpty(resultString)) {
					Message message = mHandler.obtainMessage(AUTHORITY,
							resultString);
					mHandler.sendMessage(message);
				}
			} catch (Exception e) {
				// Any failure here, a network error included, is reported as a JHException with
				// this fixed message.
				throw new JHException("hasFeatureNew error");
			}

		}
	};

	/**
	 * Static entry point for opening this screen from another activity.
	 */
	public static void show(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, SettingActivity.class);
		activity.startActivity(intent);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting);
		initview();
		goldsystem();
		// Registers this screen for faceChange calls; onDestroy sets the listener back to null.
		NewsApplication.getInstance().setfaceTheme(this);
	}

	/**
	 * The night switch of the app settings: this screen shows again in the new theme.
	 */
	@Override
	public void faceChange(int theme) {
		recreate();
	}
	
	/**
	 * 跳转黄金系统
	 */
	private void goldsystem(){
		LinearLayout goldsystem=(LinearLayout) findViewById(R.id.goldsystem);
		goldsystem.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				GoldMainActivity.startGoldApp(SettingActivity.this);
			}
			
		});
	}

	private void initview() {
		// Must run first: it looks up setting_manager_info and opens sp, which the listener below
		// and getOwnerInfos both use.
		initUserInfos();
		initPersonalInformation();
		initMycollect();
		initMycomment();
		initFeedback();
		share();
		Button menu = (Button) findViewById(R.id.include_nav_button_return);
		menu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.createApp).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opens the page in an external browser through ACTION_VIEW, with a fixed
						// spread query appended to the CREATEAddress base.
						String urlLogin = AddressConfig.getInstance()
								.getAddress("CREATEAddress")
								+ "Phone/app-business.html?spreadFlag=1&spreadId=NWQ4YTQ4MzMtN2YyMS00NGI2LTljMjMtZjE5ZGY2ODgzY2I2";
						Intent intentUrl = new Intent(Intent.ACTION_VIEW,
								Uri.parse(urlLogin));
						startActivity(intentUrl);
					}
				});

		findViewById(R.id.favorite_set).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (ILoginService.getIntance().isUserLogin()) {
							show(FavoriterSet.class);
						} else {
							show(LoginActivity.class);
						}
					}
				});

		// 精品促销
		findViewById(R.id.adswall).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CusTomTable cus = new CusTomTable();
				// The URL is built at click time, so it reflects the login state at the moment of
				// the tap.
				cus.setHrefUrl(getAdsWallUrl());
				cus.setName("精品促销");
				CustomHtmlUrlActivity.startHtmlActivity(SettingActivity.this,
						cus);
			}
		});

		// 好运来
		findViewById(R.id.lotteryInfo).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (ILoginService.getIntance().isUserLogin()) {
							String currentUrl = AddressConfig.getInstance()
									.getAddress("GameAddress")
									+ "lottInfo/list";
							String name = "好运来";
							String code = "LotteryInfo";
							Intent intent = new Intent(SettingActivity.this,
									BaseWebContentActivity.class);
							currentUrl += "?appId="
									+ AppSystem.getInstance().getAppId();
							// code is fixed to "LotteryInfo", so this branch always runs. The
							// result looks like GameAddress +
							// "lottInfo/list?appId=A&sessionId=S&deviceId=D", and the "from" extra
							// is set to "fromLottery".
							if (code != null
									&& code.equalsIgnoreCase("LotteryInfo")) {
								currentUrl += "&sessionId="
										+ ContextDTO.getCurrentSessionId()
										+ "&deviceId="
										+ ((TelephonyManager) (SettingActivity.this
												.getSystemService(Context.TELEPHONY_SERVICE)))
												.getDeviceId();
								intent.putExtra("from", "fromLottery");
							}
							intent.putExtra("url", currentUrl);
							intent.putExtra("name", name);
							intent.putExtra("code", code);
							SettingActivity.this.startActivity(intent);
						} else {
							show(LoginActivity.class);
						}
					}

				});

		findViewById(R.id.search_rl).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				show(NewsSearchActivity.class);
			}
		});

		findViewById(R.id.jinhMarket_rl).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						JHMarketActivity.startJHMarket(SettingActivity.this);
					}
				});

		// messgae center
		TextView setting_message_center = (TextView) findViewById(R.id.setting_message_center);
		// Sets the initial badge state before any click.
		updateMessagebadge();
		setting_message_center.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Resets the stored unread count to 0 and redraws the badge; this entry opens no
				// screen.
				NewsMessageDBHelper.setUserPreferences(SettingActivity.this, 0);
				updateMessagebadge();
			}
		});

		findViewById(R.id.setting_common_about).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				});
		findViewById(R.id.btnGoAppSetting).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View view) {
						show(AppSettingActivity.class);
					}
				});
		findViewById(R.id.btnGoAppAbout).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View view) {
						show(AppAboutActivity.class);
					}
				});
		TextView textView = ((TextView) findViewById(R.id.include_nav_textview_title));
		textView.setText(R.string.more);
		TextView newsApply = (TextView) findViewById(R.id.setting_common_news_apply);
		newsApply.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		final View read = findViewById(R.id.setting_voice_auto);
		final ImageView iv = (ImageView) findViewById(R.id.iv_setting_voice_auto);
		// The view's selected state mirrors the stored auto-read setting, starting from what
		// UserSettingHelper holds.
		if (UserSettingHelper.isAutoSpeech(this)) {
			read.setSelected(true);
			iv.setImageResource(R.drawable.auto_read_on);
		} else {
			read.setSelected(false);
			iv.setImageResource(R.drawable.auto_read_off);
		}
		read.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flips the selected state, the icon and the stored setting together, so the next
				// click reads the right state from the view.
				if (read.isSelected()) {
					read.setSelected(false);
					iv.setImageResource(R.drawable.auto_read_off);
					UserSettingHelper.setAutoSpeech(SettingActivity.this, false);
				} else {
					read.setSelected(true);
					iv.setImageResource(R.drawable.auto_read_on);
					UserSettingHelper.setAutoSpeech(SettingActivity.this, true);
				}
			}
		});
		// The manager entry is visible only when getOwnerInfos or an AUTHORITY reply allows it.
		setting_manager_info.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ILoginService.getIntance().isUserLogin()) {
					CusTomTable cus = new CusTomTable();
					// Falls back to a fixed default id when no ownerid is stored.
					String ownerId = sp.getString("ownerid",
							"00000000-0000-0000-0000-000000000000");
					String paperId = AppSystem.getInstance().getAppId();
					String urlString = AddressConfig.getInstance().getAddress(
							"NewsAddress");
					String requestUrl = urlString + "MApp/FromApp?orgId="
							+ ownerId + "&paperId=" + paperId + "&userId="
							+ ContextDTO.getCurrentUserId() + "&sessionId="
							+ ContextDTO.getCurrentSessionId();
					cus.setHrefUrl(requestUrl);
					cus.setName("投稿");
					// Opened in UploadChromeClient, so the page can pick files to upload.
					UploadChromeClient.startHtmlActivity(SettingActivity.this,
							cus);
				} else {
					show(LoginActivity.class);
				}
			}
		});
		
		findViewById(R.id.btnOrderform).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (ILoginService.getIntance().isUserLogin()) {
							CusTomTable cus = new CusTomTable();
							// The order list is requested for the logged-in user's id.
							String orderUrl = AddressConfig.getInstance()
									.getAddress("OrderListAddress")
									+ "?user=" + ILoginService.getIntance().getLoginUserId();
							cus.setHrefUrl(orderUrl);
							cus.setName("我的订单");
							CustomHtmlUrlActivity.startHtmlActivity(
									SettingActivity.this, cus);
						} else {
							start_Activity(LoginActivity.class);
						}
					}
				});
	}
	
	/**
	 * Builds the goods wall URL from the Advertisement base. isAnnon is the negated login state,
	 * concatenated as text: a logged-out user gives "...&isAnnon=true&changeOrg=...".
	 */
	private String getAdsWallUrl() {
		String advertisementAddress = AddressConfig.getInstance().getAddress(
				"Advertisement");

		boolean isAnnon = !ILoginService.getIntance().isUserLogin();
		String userId = ILoginService.getIntance().getLoginUserId();
		String appId = AppSystem.getInstance().getAppId();
		String sessionId = ContextDTO.getCurrentSessionId();
		String url = advertisementAddress
				+ "GoodsWall/Index"
				+ "?userId="
				+ userId
				+ "&appId="
				+ appId
				+ "&sessionId="
				+ sessionId
				+ "&isAnnon="
				+ isAnnon
				+ "&changeOrg=00000000-0000-0000-0000-000000000000";
		return url;
	}

	private void initUserInfos() {
		userSignature = (TextView) findViewById(R.id.userSignature);
		userName = (TextView) findViewById(R.id.userName);
		userHead = (ImageView) findViewById(R.id.userHead);
		userSex = (ImageView) findViewById(R.id.userSex);
		setting_manager_info = (LinearLayout) findViewById(R.id.setting_manager_info);
		// Private preferences file shared with getOwnerInfos, hasFeatureNew and the manager
		// entry's listener.
		sp = getSharedPreferences("publishcontent",
				Context.MODE_PRIVATE);
	}

	/**
	 * Called every 2000 ms by the USERINFOS loop. When logged in but no cached user exists,
	 * returnUserDTO keeps its previous value, so the last profile stays on screen. onResume clears
	 * that value, so a profile from before a pause is not reused.
	 */
	private void setUserInfosData() {
		if (ILoginService.getIntance().isUserLogin()) {
			user = NewsApplication.getUser_2();
			if (null != user) {
				returnUserDTO = user.getReturnUserDTO();
			}
			if (null != returnUserDTO) {
				if (!TextUtils.isEmpty(returnUserDTO.getPersonalized())) {
					userSignature.setText(returnUserDTO.getPersonalized());
				} else {
					userSignature.setText("");
				}
				if (!TextUtils.isEmpty(returnUserDTO.getUserName())) {
					userName.setText(returnUserDTO.getUserName());
				} else {
					userName.setText("");
				}
				if (!TextUtils.isEmpty(returnUserDTO.getSex())) {
					userSex.setVisibility(View.VISIBLE);
					// getSex must be numeric for parseInt. "1" selects the female icon, and any
					// other number, such as "0" or "2", selects the male icon.
					int sex = Integer.parseInt(returnUserDTO.getSex());
					if (1 == sex) {
						userSex.setBackgroundResource(R.drawable.female);
					} else {
						userSex.setBackgroundResource(R.drawable.male);
					}
				}
				if (!TextUtils.isEmpty(returnUserDTO.getPhoto())) {
					// Loads the photo address into userHead and passes the default head drawable
					// along.
					ImageLoader.load(this, userHead, returnUserDTO.getPhoto(),
							R.drawable.userheaddefault, 100, 100);
				} else {
					userHead.setImageResource(R.drawable.userheaddefault);
				}
			}
		} else {
			// Logged-out state: empty signature, a fixed name text, the default head image and no
			// sex icon.
			userSignature.setText("");
			userName.setText("未登录");
			userHead.setImageResource(R.drawable.userheaddefault);
			userSex.setVisibility(View.GONE);
		}
	}

	private void initFeedback() {
	}

	private void initMycomment() {
		myComment = (RelativeLayout) findViewById(R.id.mycomment_rl);
		myComment.setOnClickListener(this);
	}

	private void initMycollect() {

	}

	private void initPersonalInformation() {

	}

	private void share() {
		// Sets the share view's title, text size and colour, then forwards clicks on the
		// surrounding layout to the view's own listener.
		sharetoOtherView = (ShareToOthersView) findViewById(R.id.common_about_sharetoOther_view);
		sharetoOtherView.setTitles(getString(R.string.share_to_friends));
		sharetoOtherView.setTextSize(TEXTSIZE);
		sharetoOtherView.setTextColor(selectColor);
		findViewById(R.id.ll_common_about_sharetoOther_view).setOnClickListener(
				sharetoOtherView.onClickListenerComeFromSetting);
	}

	private void updateMessagebadge() {
		TextView setting_message_center = (TextView) findViewById(R.id.setting_message_center);
		// A positive unread count selects a drawable looked up by name through
		// Common.getDrawableResId; zero or less restores frame_bottom.
		if (NewsMessageDBHelper.getUserPreferences(this) > 0) {
			int resource = Common.getDrawableResId(this,
					"selector_activity_about_havemsg");
			setting_message_center.setBackgroundResource(resource);
		} else {
			setting_message_center.setBackgroundResource(R.drawable.frame_bottom);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onClick(View view) {
		// Only the comment entry is routed here; the other entries have their own listeners.
		if (view == myComment) {
			if (ILoginService.getIntance().isUserLogin()) {
				start_Activity(MyCommentAndFavouriteActivity.class);
			} else {
				start_Activity(LoginActivity.class);
			}
		}
	}

	private void start_Activity(Class cls) {
		Intent intent = new Intent(this, cls);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the application's reference, so faceChange is not called on a destroyed screen.
		NewsApplication.getInstance().setfaceTheme(null);
		WebSpUtil.getInstance().clearOrderStatus();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears the cached profile before the first USERINFOS refresh of this resume.
		returnUserDTO = null;
		mHandler.sendEmptyMessage(USERINFOS);
		// Set before the messages run, so the Personal check and HasFeatureNew use the current
		// user. For example, user 42 becomes "42".
		userId = String.valueOf(ContextDTO.getCurrentUserId());
		mHandler.sendEmptyMessage(GET_OWNER_INFOS);
	}

	private void getOwnerInfos() {
		// Four cases. An empty value hides the entry and retries in 2000 ms. "Personal" shows the
		// entry only when userId equals the subId read from appId.xml in assets. "Enterprise"
		// queues hasFeatureNew when a network is connected. Any other value changes nothing. Only
		// the empty case reschedules, so the loop ends once a type is stored.
		String publishcontent = sp.getString("publishcontent", "");
		if (TextUtils.isEmpty(publishcontent)) {
			setting_manager_info.setVisibility(View.GONE);
			mHandler.sendEmptyMessageDelayed(GET_OWNER_INFOS, 2000);
		} else if ("Personal".equals(publishcontent)) {
			String subid = AppSystem.getInstance().readXMLFromAssets("appId.xml",
					"subId");
			if (userId.equals(subid)) {
				setting_manager_info.setVisibility(View.VISIBLE);
			} else {
				setting_manager_info.setVisibility(View.GONE);
			}
		} else if ("Enterprise".equals(publishcontent)) {
			// Without a network nothing is queued and there is no retry until the next resume; the
			// visibility stays as it was.
			if (NetUtils.isNetworkConnected(getApplicationContext())) {
				concurrenceExcutor.addTask(hasFeatureNew);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops both polling loops so they do not run while the screen is in the background.
		// onResume restarts both.
		mHandler.removeMessages(USERINFOS);
		mHandler.removeMessages(GET_OWNER_INFOS);
	}

}
