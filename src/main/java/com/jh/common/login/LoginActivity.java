package com.jh.common.login;

import android.app.Activity;

/**
 * The login screen, a plain screen here.
 */
public class LoginActivity extends Activity {
}
