/*
 * Lists the hub's scenes from the local database with a dot on each unread one, reloading them on
 * every resume. On create it marks read the scene its intent names, then asks the server for
 * scenes only when every stored one is already read, adding those of a type not yet listed. A tap
 * opens a screen chosen by scene type: the system scene's chat, the ad scene's advertiser list, or
 * else the contact list.
 */
package com.jh.market.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.common.collect.BaseCollectActivity;
import com.jh.contact.ContactActivity;
import com.jh.contact.ContactDetailActivity;
import com.jh.contact.domain.SceneDTO;
import com.jh.contact.model.db.QueryCallBack;
import com.jh.contact.model.db.SceneDBHelper;
import com.jh.contact.task.ICallBack;
import com.jh.contact.util.Constants;
import com.jh.market.R;
import com.jh.market.task.GetSceneTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The scenes of the message hub, each with its unread mark, and those the server has that are not
 * stored yet, fetched when the hub opens with no scene marked unread (as on a first install); a
 * tap opens the scene's screen by its type, and a screen that returns with isread clears its
 * scene's mark.
 */
public class MarketMainActivity extends BaseCollectActivity implements AdapterView.OnItemClickListener {
	private final List<SceneDTO> scenes = new ArrayList<SceneDTO>();
	private View noData;
	/**
	 * Rows read straight from scenes, so every change to it must be followed by
	 * notifyDataSetChanged.
	 */
	private final BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return scenes.size();
		}

		@Override
		public Object getItem(int position) {
			return scenes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row when there is one.
			View row = convertView != null ? convertView : View.inflate(MarketMainActivity.this, R.layout.session_item_view, null);
			SceneDTO scene = scenes.get(position);
			((TextView) row.findViewById(R.id.tv_name)).setText(scene.getSceneName());
			row.findViewById(R.id.iv_message).setVisibility(scene.isRead() ? View.GONE : View.VISIBLE);
			return row;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);
		((TextView) findViewById(R.id.tv_title)).setText("消息");
		((TextView) findViewById(R.id.tv_hint)).setText(getString(R.string.str_contact_nodata));
		findViewById(R.id.loading_layout).setVisibility(View.GONE);
		noData = findViewById(R.id.rl_reload);
		findViewById(R.id.iv_retu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView list = (ListView) findViewById(R.id.lv_contacts);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		markRead(getIntent());
		// The query answers through finish, where getData holds the stored scenes.
		SceneDBHelper.getInstance(this).getAllScenes(new QueryCallBack<List<SceneDTO>>() {
			@Override
			public void finish(Object result) {
				// the fetched scenes are stored as read, so no scene's unread mark may be lost to it
				for (SceneDTO scene : getData()) {
					if (!scene.isRead()) {
						return;
					}
				}
				excuteTask(new GetSceneTask(new ICallBack<List<SceneDTO>>() {
					@Override
					public void success(List<SceneDTO> fetched) {
						show(fetched);
					}

					@Override
					public void fail(List<SceneDTO> fetched) {
					}
				}));
			}
		});
	}

	/**
	 * Adds the fetched scenes that are not shown yet.
	 */
	private void show(List<SceneDTO> fetched) {
		if (fetched == null) {
			// A null list changes nothing.
			return;
		}
		for (SceneDTO scene : fetched) {
			boolean shown = false;
			for (SceneDTO known : scenes) {
				// Scenes match by type alone; the loop keeps going after a match, and a known
				// scene needs a type here since equals is called on it.
				shown |= known.getSceneType().equals(scene.getSceneType());
			}
			if (!shown) {
				scenes.add(scene);
			}
		}
		noData.setVisibility(scenes.isEmpty() ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent, so getIntent returns it from here on.
		setIntent(intent);
		// onResume, which follows, reloads the list from the database.
		markRead(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SceneDBHelper.getInstance(this).getAllScenes(new QueryCallBack<List<SceneDTO>>() {
			@Override
			public void finish(Object result) {
				final List<SceneDTO> stored = getData();
				// The list and adapter are changed on the UI thread, whichever thread the query
				// answers on.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Replaces the whole list, so scenes fetched in onCreate stay only if the
						// database holds them.
						scenes.clear();
						scenes.addAll(stored);
						noData.setVisibility(scenes.isEmpty() ? View.VISIBLE : View.GONE);
						adapter.notifyDataSetChanged();
					}
				});
			}
		});
	}

	private void markRead(Intent intent) {
		String sceneType = intent.getStringExtra(Constants.SCENE_TYPE);
		// Needs both a true isread flag and a scene type; otherwise nothing changes.
		if (intent.getBooleanExtra(Constants.ISREAD, false) && sceneType != null) {
			SceneDBHelper.getInstance(this).updateRead(sceneType, true);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SceneDTO scene = scenes.get(position);
		Intent intent;
		if (Constants.SCENE_TYPE_SYS.equals(scene.getSceneType())) {
			// The system scene opens the chat directly and gets none of the scene extras.
			intent = ContactDetailActivity.getStartIntent(this);
		} else {
			intent = new Intent(this, Constants.SCENE_TYPE_AD.equals(scene.getSceneType())
					? AdvertisiterListActivity.class : ContactActivity.class);
			intent.putExtra(Constants.SCENE_TYPE, scene.getSceneType());
			intent.putExtra(Constants.SCENE_NAME, scene.getSceneName());
			intent.putExtra(Constants.SCENE_INDEX, -1);
			intent.putExtra(Constants.SCENE_HAS_GET_HEAD, scene.isHasGetUserHead());
		}
		startActivity(intent);
	}
}
