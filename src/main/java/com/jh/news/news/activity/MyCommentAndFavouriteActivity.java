package com.jh.news.news.activity;

import android.app.Activity;

/**
 * The user's comments and favourites screen, a plain screen here.
 */
public class MyCommentAndFavouriteActivity extends Activity {
}
