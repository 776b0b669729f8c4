package com.jh.common.interest;

import android.app.Activity;

/**
 * The favourites screen, a plain screen here.
 */
public class FavoriterSet extends Activity {
}
