/*
 * Shows a list of apps fetched by id. Ids come from saved state or the launching intent, and the
 * app manager loads their details through AppListLoadCallback. setupAdapter binds the resulting
 * appInfos to the RecyclerView. The activity is also an app-state listener: each change is posted
 * to AppListHandler so that refreshItem redraws a visible row on the handler's thread. The
 * listener is removed in onDestroy.
 */
package com.drararia.push.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.drararia.push.R;
import com.drararia.push.adapter.AppListAdapter;
import com.drararia.push.app.AppInfoManager;
import com.drararia.push.bean.AppInfo;
import com.drararia.push.download.AppStateListener;

import java.util.List;

public class AppListActivity extends BaseActivity implements AppStateListener{
	static final int MESSAGE_APP_INFO = 8;
	private String[] appIds;
	private RecyclerView recyclerView;
	private LinearLayoutManager layoutManager;
	
	AppInfoManager appManager;
	List<AppInfo> appInfos;
	AppListAdapter adapter;
	
	int position;
	private Handler handler;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// restore data
		loadArguments(savedInstanceState);
		addLayout(R.layout.activity_applist);
		appManager = AppInfoManager.getInstance(this);
		handler = new AppListHandler(this);
		// Registered before any data exists; AppListHandler drops updates until the adapter is
		// set.
		appManager.addListener(this);
		initViews();
		
		loadData();
	}
	
	private void loadArguments(Bundle savedInstanceState) {
		// Intent values are read after saved state. A non-empty intent id array replaces the saved
		// one, and the intent's position (default 0) always overwrites the saved position.
		if (savedInstanceState != null) {
			String[] ids = savedInstanceState.getStringArray(KEY_APP_IDS);
			position = savedInstanceState.getInt(KEY_POSITION);
			if (ids != null && ids.length > 0) {
				appIds = ids;
			}
		}
		Intent intent = getIntent();
		if (intent != null) {
			String[] ids = intent.getStringArrayExtra(KEY_APP_IDS);
			if (ids != null && ids.length > 0) {
				appIds = ids;
			}
			position = intent.getIntExtra(KEY_POSITION, 0);
		}
		// With no ids from either source, the non-retryable "no data" page shows and loadData
		// skips the request.
		if (appIds == null) {
			showError(R.drawable.empt, "没有数据", false);
		}
	}

	private void initViews() {
		recyclerView = (RecyclerView)findViewById(R.id.recyclerview);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);
		findViewById(R.id.bt_back).setOnClickListener(new BackClickListener(this));
	}

	private void loadData() {
		// load
		if (appIds != null) {
			showLoading(true);
			appManager.requestAppDetails(appIds, new AppListLoadCallback(this));			
		}
	}

	final void setupAdapter() {
		adapter = new AppListAdapter(appInfos, this, displayOptions);
		recyclerView.setAdapter(adapter);
	}
	
	@Override
	protected void onRetry() {
		// 重试
		loadData();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (appIds != null) {
			outState.putStringArray(KEY_SAVED_IDS, appIds);
		}
		outState.putInt(KEY_POSITION, position);
	}

	@Override
	public void onStateChanged(AppInfo info) {
		// Posting through the handler moves the row refresh onto the handler's thread instead of
		// touching views from the caller's thread.
		handler.sendMessage(handler.obtainMessage(MESSAGE_APP_INFO, info));
	}
	
	void refreshItem(AppInfo info) {
		int index = appInfos.indexOf(info);
		// 刷新当前可见区域
		try {
			if (index>=layoutManager.findFirstVisibleItemPosition()
					&& index<=layoutManager.findLastVisibleItemPosition()) {
				// Adapter positions map to on-screen children by their offset from the first
				// visible row: with rows 5 to 9 showing, item 7 is child 2.
				int childIndex = index-layoutManager.findFirstVisibleItemPosition();
				View fatherView = recyclerView.getChildAt(childIndex);
				// A fresh holder wraps the existing row view, so updateState redraws only that row
				// without notifying the adapter.
				AppListAdapter.MyViewHolder holder = new AppListAdapter.MyViewHolder(fatherView);
				adapter.updateState(info, holder);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (appManager != null) {
			appManager.removeListener(this);
		}
	};
}
