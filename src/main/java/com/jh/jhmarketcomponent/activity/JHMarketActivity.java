/*
 * Shows a web storefront whose address is read from the app's assets, with a loading view while it
 * loads and a tappable failure view that retries. Non-APK links are handed to other apps, and APK
 * downloads go to a notifying download service. The page talks back through the "backAndroid"
 * JavaScript bridge. Calling backDealed sets loadFinish, which makes the back key call the page's
 * backPage() instead of using WebView history. It also stops onPageFinished from showing the
 * failure view. Calling clickOnAndroid closes the activity.
 */
package com.jh.jhmarketcomponent.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jh.common.app.application.AppSystem;
import com.jh.common.app.util.Md5Util;
import com.jh.common.cache.FileCache;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.common.download.NotifyDownLoadService;
import com.jh.jhmarketcomponent.R;

@SuppressLint("JavascriptInterface")
public class JHMarketActivity extends BaseCollectActivity {
	
	private WebView mWebView;
	/**
	 * Read once per process from the "JHMarketAddress" entry of ipfile.xml; used both for the
	 * first load and for every retry.
	 */
	private static String url = AppSystem.getInstance().readXMLFromAssets("ipfile.xml", "JHMarketAddress");
	/**
	 * Set only by the page through backDealed; until then each finished page shows the failure
	 * view and back uses WebView history.
	 */
	private boolean loadFinish = false;
	private static String title;
	private LinearLayout loadingLL;
	private LinearLayout loadFail;
	private Animation loadAnimation;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_content_jh);
		loadingLL = (LinearLayout) findViewById(R.id.custom_content_loading);
		loadFail = (LinearLayout) findViewById(R.id.custom_content_loading_faild);
		loadAnimation = AnimationUtils.loadAnimation(this, R.anim.loading_anim);
		ImageView loadImageView = (ImageView) findViewById(R.id.custom_content_loading_image);
		loadImageView.startAnimation(loadAnimation);
		mWebView = (WebView) findViewById(R.id.custom_webview);
		mWebView.setBackgroundColor(0); //设置背景为透明
		// Retry: a tap shows the spinner again and reloads the same address; onPageFinished or
		// onReceivedError then hides the spinner.
		loadFail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadingLL.setVisibility(View.VISIBLE);
				// the page was hidden when its load failed
				mWebView.setVisibility(View.VISIBLE);
				mWebView.loadUrl(url);
			}
		});

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setSupportZoom(true); // 设置可以支持缩放
		webSettings.setBuiltInZoomControls(true); // 设置出现缩放工具
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAllowFileAccess(false);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setJavaScriptEnabled(true); // 支持js
		// 支持通过JS打开新窗口
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.setWebChromeClient(new WebChromeClient() {
			// JavaScript alerts become a native dialog that cannot be cancelled or dismissed by
			// keys, so only its button closes it.
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				try{
					AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
					builder.setTitle("提示：").setMessage(message)
							.setPositiveButton("确定", null);
					builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(
								DialogInterface dialog,
								int keyCode,
								KeyEvent event) {
							return true;
						}
					});
					builder.setCancelable(false);
					AlertDialog dialog = builder.create();
					dialog.show();
					// Confirmed right after show(), so the script continues without waiting for
					// the user to press the button.
					result.confirm();
				} catch(Exception e) {
					e.printStackTrace();
				}
				// Returning true tells WebView the alert was handled, even when building the
				// dialog threw.
				return true;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
		});
		mWebView.loadUrl(url);
		// Page scripts reach the IBackPage methods as window.backAndroid.clickOnAndroid() and
		// backAndroid.backDealed().
		mWebView.addJavascriptInterface(new IBackPage(), "backAndroid");
		mWebView.setWebViewClient(new WebViewClient() {


			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean result = true;
				// APK links fall through to the default, which lets WebView load them so the
				// download listener receives the file.
				if (url.endsWith(".apk")) {
					result = super.shouldOverrideUrlLoading(view, url);
				}else{
					view.getSettings().setJavaScriptEnabled(true);

					// Every other link, for example an https page, is opened with ACTION_VIEW in
					// another app and the result stays true, so WebView does not navigate itself.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

					// 启动; a link that no app opens is left alone
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}

				}

				return result;

			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				loadingLL.setVisibility(View.GONE);
				System.out.println("--**//++");
				// With loadFinish still false the failure view is shown on top even after a
				// successful load.
				if(!loadFinish) {
					System.out.println("**//++--");
					loadFail.setVisibility(View.VISIBLE);
				} else {
					System.out.println("//++--**");
					loadFail.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// The page is hidden on error; the retry click makes it visible again.
				mWebView.setVisibility(View.GONE);
				loadingLL.setVisibility(View.GONE);
				System.out.println("++--**//");
				loadFail.setVisibility(View.VISIBLE);
			}
			
		});
		
		mWebView.setDownloadListener(new DownloadListener() {
			
			@Override
			public void onDownloadStart(final String url, String userAgent,
					String contentDisposition, final String mimetype,
					long contentLength) {
					// Downloads without a MIME type, and any type other than the APK type, are
					// ignored.
					if (TextUtils.isEmpty(mimetype)) {
						return;
					}

					if (mimetype
							.equalsIgnoreCase("application/vnd.android.package-archive")) {
						FileCache fcache = FileCache.getInstance(getApplicationContext());
						// The file name is the MD5 of the URL plus ".apk", so the same URL always
						// maps to the same cache file.
						String saveString = fcache.createOtherFile(Md5Util.getMD5Str(url)+".apk");
						NotifyDownLoadService downLoadService = new NotifyDownLoadService();
						downLoadService.downNotifyTask(getApplicationContext(), url, saveString, new com.jh.common.download.DownloadListener() {
							
							@Override
							public void success(String srcUrl, String saveLocation) {
								
							}
							
							@Override
							public void setDownloadedSize(float downloadedSize) {
								
							}
							
							@Override
							public void setDownAllSize(float downLoadAllSize) {
								
							}
							
							@Override
							public void failed(String srcUrl, Exception e) {
								
							}
						}, getString(R.string.download_app));
					}
			}
		});
		
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			// Once the page has called backDealed, back is delegated to its backPage() script;
			// otherwise history is popped, or the activity closes when there is none.
			if(loadFinish) {
				mWebView.loadUrl("javascript:backPage()");
			} else {
				boolean result = mWebView.canGoBack();
				if (result) {
					mWebView.goBack();
				} else {
					finish();
				}
			}
		}
		// Every key release is reported as consumed, not only back.
		return true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	public static void startJHMarket(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, JHMarketActivity.class);
		context.startActivity(intent);
	}
	
	public class IBackPage {
		
		@JavascriptInterface
		public void clickOnAndroid() {
			finish();
		}
		
		@JavascriptInterface
		public void backDealed() {
			loadFinish = true;
		}
	}
	
}
