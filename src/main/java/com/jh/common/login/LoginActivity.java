package com.jh.common.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.exception.JHException;
import com.jh.news.R;
import com.jh.news.com.activity.NewsBaseActivity;

/**
 * The login screen: an account and its password, logged in through the sign-in service in the
 * background; a login that goes through closes the screen, a refused one is told.
 */
public class LoginActivity extends NewsBaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitledContent(R.layout.login, "登录");
		final TextView account = (TextView) findViewById(R.id.login_account);
		final TextView password = (TextView) findViewById(R.id.login_password);
		findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The account is trimmed while the password is taken as typed, so spaces in it
				// count.
				final String name = account.getText().toString().trim();
				final String secret = password.getText().toString();
				if (TextUtils.isEmpty(name) || TextUtils.isEmpty(secret)) {
					showToast("请输入账号和密码");
					return;
				}
				// success closes the screen; fail keeps it open and shows the error message.
				ConcurrenceExcutor.getInstance().appendTask(new BaseTask() {
					@Override
					public void doTask() throws JHException {
						ILoginService.getIntance().login(getApplicationContext(), name, secret);
					}

					@Override
					public void success() {
						finish();
					}

					@Override
					public void fail(String errorMessage) {
						showToast("登录失败：" + errorMessage);
					}
				});
			}
		});
	}
}
