/*
 * A web page screen built on CustomHtmlUrlActivity that adds file upload. startHtmlActivity stores
 * the page address, name and relation id in WebSpUtil before starting the screen, and pageUrl
 * reads the address back. setUploadChromeClient enables JavaScript and installs a chrome client
 * whose chooser hooks keep the page's callback in mUploadMessage and open a system picker.
 * onActivityResult passes the picked Uri, or null, to that callback once and then clears it.
 */
package com.jh.news.more.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.jh.advertisement.activity.CustomHtmlUrlActivity;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.login.ILoginService;
import com.jh.paymentcomponentinterface.model.CusTomTable;
import com.jh.utils.UrlResolution;
import com.jh.utils.WebSpUtil;

import java.util.Iterator;
import java.util.Map;

public class UploadChromeClient extends CustomHtmlUrlActivity {

	public static void startHtmlActivity(Context context,CusTomTable cusTomTable){
		String url = cusTomTable.getHrefUrl();
		String appId = cusTomTable.getRelationId();
		// Only URLs under BTPAddress are changed. For each query key equal to "appId" in any case,
		// a logged-in user's id is appended. For example, "...?appId=a" becomes
		// "...?appId=a&userId=u".
		if(!TextUtils.isEmpty(url) && url.startsWith(AddressConfig.getInstance().getAddress("BTPAddress"))){
			Map<String, String> map = UrlResolution.URLRequest(url);
			if(map.keySet() != null){
				Iterator<String> iterator = map.keySet().iterator();
				while(iterator.hasNext()){
					String key = iterator.next();
					if(key.equalsIgnoreCase("appId")){
						if(ILoginService.getIntance().isUserLogin()){
							url = url + "&userId=" + ILoginService.getIntance().getLoginUserId();
						}
					}
				}
			}
			
		}
		// Clears the stored page fields before all four are set again for this page.
		WebSpUtil.getInstance().clearCustom();
		WebSpUtil.getInstance().setCustom_url(url);
		WebSpUtil.getInstance().setCustom_name(cusTomTable.getName());
		WebSpUtil.getInstance().setCustom_appId(appId);
		Intent intent = new Intent(context,UploadChromeClient.class);
		intent.putExtra("custom", cusTomTable);
		context.startActivity(intent);
	}

	/**
	 * The address that startHtmlActivity stored, with the user where it was added.
	 */
	@Override
	protected String pageUrl(CusTomTable page) {
		return WebSpUtil.getInstance().getCustom_url();
	}

	@Override
	protected void setUploadChromeClient() {
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebChromeClient(new MyWebChromeClient());
	}
	
	/**
	 * The page's pending upload callback: set by a chooser hook, and answered and cleared in
	 * onActivityResult.
	 */
	public ValueCallback mUploadMessage;
	public void setUploadMessage(ValueCallback t){
		mUploadMessage = t;
	}
	/**
	 * The three openFileChooser overloads cover the WebView signatures before Android 5, and
	 * onShowFileChooser the later one. Each keeps the callback and opens a picker for any file
	 * type with request code 11.
	 */
	private class MyWebChromeClient extends WebChromeClient {

		public void openFileChooser( ValueCallback uploadMsg, String acceptType,String capture){
			Intent i = new Intent( Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");
			UploadChromeClient.this.setUploadMessage(uploadMsg);
			// Request code 11 is the one onActivityResult matches.
			UploadChromeClient.this.startActivityForResult(
					Intent.createChooser(i, "文件上传"), 11);
		}

		public void openFileChooser(ValueCallback uploadMsg, String acceptType ) {
			Intent i = new Intent( Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");
			UploadChromeClient.this.setUploadMessage(uploadMsg);
			UploadChromeClient.this.startActivityForResult(
					Intent.createChooser(i, "文件上传"), 11);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			Intent i = new Intent( Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");
			UploadChromeClient.this.setUploadMessage(uploadMsg);
			UploadChromeClient.this.startActivityForResult(
					Intent.createChooser(i, "文件上传"), 11);
		}

		/**
		 * What the WebView calls since Android 5: the same chooser, whose pick reaches the page as
		 * the one-item array this callback takes (null on cancel).
		 */
		@Override
		public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback,
				FileChooserParams fileChooserParams) {
			openFileChooser(new ValueCallback<Uri>() {
				@Override
				public void onReceiveValue(Uri value) {
					filePathCallback.onReceiveValue(value == null ? null : new Uri[] { value });
				}
			});
			return true;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if(requestCode == 11){
			if(null == mUploadMessage)
                return;  
            // A cancelled pick or a missing intent gives null, so the page's request is still
            // answered.
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            mUploadMessage.onReceiveValue(result);
            // Cleared, so a later result cannot reach a callback that was already answered.
            mUploadMessage = null;
		}
	}
}
