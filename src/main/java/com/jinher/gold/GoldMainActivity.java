package com.jinher.gold;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * The gold screen, a plain screen here.
 */
public class GoldMainActivity extends Activity {
	public static void startGoldApp(Context context) {
		Intent intent = new Intent(context, GoldMainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
