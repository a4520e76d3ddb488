/*
 * Lists the current user's saved news items and opens one in NewsDetail when tapped. LoadFavlist
 * fetches one page of up to 20 items with a signed GET, parses them into NewsItem objects and
 * replaces the contents shown through NewsListAdapter. A queued task item runs the load again with
 * a progress dialog and appends any items still left in newsListArray; the same task is run again
 * when NewsDetail returns result code 200. Flurry sessions are opened in onStart and closed in
 * onStop.
 */
package com.dorsalia.content;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.task.AbTaskQueue;
import com.ab.view.slidingmenu.SlidingMenu;
import com.dorsalia.model.NewsItem;
import com.dorsalia.model.TagsItem;
import com.dorsalia.newicis.Common;
import com.dorsalia.newicis.R;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteList extends AbActivity {
	private MyApplication myGlobal;
	// listview对象
	private ListView mAbPullListView = null;
	private AbTaskQueue mAbTaskQueue = null;
	private AbTaskItem item1;
	private NewsListAdapter myListViewAdapter = null;
	/**
	 * newsListArray holds items parsed from the latest reply until they are moved into
	 * totalListArray, the list the adapter shows; because the adapter keeps that reference,
	 * totalListArray is cleared and refilled in place, never replaced.
	 */
	private List<NewsItem> newsListArray = null, totalListArray = null;
	public SlidingMenu menu = null;
	/**
	 * Page number sent with each request; nothing in this class changes it, so every request asks
	 * for page 0.
	 */
	private int pageNum = 0;
	private AbHttpUtil mAbHttpUtil = null;
	private ImageView searchBtn, fav_return;

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.favoritelist);
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		myGlobal = ((MyApplication) getApplication());
		newsListArray = new ArrayList<NewsItem>();
		fav_return = (ImageView) findViewById(R.id.fav_return);
		fav_return.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				FavoriteList.this.finish();
			}
		});
		// 设置标题
		getTitleBar().setVisibility(View.GONE);
		mAbTaskQueue = AbTaskQueue.getInstance();
		// 初始化listview
		mAbPullListView = (ListView) findViewById(R.id.favListView);
		totalListArray = new ArrayList<NewsItem>();
		myListViewAdapter = new NewsListAdapter(this, totalListArray,R.layout.newslist_item);
		mAbPullListView.setAdapter(myListViewAdapter);
		mAbPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> listView, View view,
					int position, long id) {
				Intent intent = new Intent();
				// The tapped NewsItem travels as the detail extra, which requires it to be
				// Serializable or Parcelable; request code 0 routes the closing result to
				// onActivityResult.
				intent.putExtra("detail", totalListArray.get(position));
				intent.setClass(FavoriteList.this, NewsDetail.class);
				startActivityForResult(intent, 0);
			}
		});
		// This first load runs at once; the task executed below calls LoadFavlist again with the
		// progress dialog shown.
		LoadFavlist();
		item1 = new AbTaskItem();
		item1.listener = new AbTaskListener() {
			@Override
			public void update() {
				// Appends only items still held in newsListArray when update runs, since
				// LoadFavlist's success handler moves and clears that list itself; the progress
				// dialog is removed either way.
				if (newsListArray != null && newsListArray.size() > 0) {
					totalListArray.addAll(newsListArray);
					myListViewAdapter.notifyDataSetChanged();
					newsListArray.clear();
				}
				removeProgressDialog();
			}

			@Override
			public void get() {
				try {
					showProgressDialog();
					LoadFavlist();
				} catch (Exception e) {
				}
			}
		};
		mAbTaskQueue.execute(item1);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on resultCode rather than requestCode: only 200 coming back from the detail
		// screen reloads the list.
		switch (resultCode) {
		case 200:
			Log.i("ssssssssssssssssssss", "" + resultCode);
			mAbTaskQueue.execute(item1);
			break;
		}
	}

	private void LoadFavlist() {
		String urlString = getResources().getString(R.string.fav_list);
		// Page size is fixed at 20, and the MD5 is computed over this exact parameter string.
		String Param = "Operation=get&PageCount=20&pageno=" + pageNum
				+ "&UserName=" + myGlobal.getUserName();
		urlString += "?MD5=" + Common.GetMD5Str(Param) + "&"
				+ Param.toString();
		Log.i("tag", urlString);
		mAbHttpUtil.get(urlString, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				Log.d("devlog", content);
				try {
					newsListArray = new ArrayList<NewsItem>();
					JSONObject obj_total = new JSONObject(content);
					JSONArray arr = obj_total.getJSONArray("Info");
					for (int i = 0; i < arr.length(); i++) {
						JSONObject obj = arr.getJSONObject(i);
						String MessageId = obj.getString("MessageId");
						String Title = obj.getString("Title");
						String Image = obj.getString("Image");
						String Content = obj.getString("Content");
						String Introduction = obj.getString("Introduction");
						String CreateTime = obj.getString("CreateTime");
						// Tag holds |-separated entries of two comma-separated parts, e.g.
						// "1,Sports|2,Tech" yields two TagsItem objects, while an entry like "x"
						// or "a,b,c" is skipped.
						String[] Tag = obj.getString("Tag").split("\\|");
						List<TagsItem> tagsList = new ArrayList<TagsItem>();
						for (int t = 0; t < Tag.length; t++) {
							String[] oneTag = Tag[t].split(",");
							if (oneTag.length == 2) {
								tagsList.add(new TagsItem(oneTag[0], oneTag[1]));
							}
						}
						newsListArray.add(new NewsItem(MessageId, Title,
								Content, Image, CreateTime, Introduction,
								tagsList, false, 0));
					}
					// Clearing before refilling makes a successful reply replace what is shown; if
					// parsing throws partway through the loop, execution skips this, and the old
					// items stay.
					totalListArray.clear();
					myListViewAdapter.notifyDataSetChanged();
					if (newsListArray != null && newsListArray.size() > 0) {
						totalListArray.addAll(newsListArray);
						myListViewAdapter.notifyDataSetChanged();
						newsListArray.clear();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				// Failures only show a toast, and onFinish does nothing, so a dialog opened by the
				// task's get is removed in update.
				showToast(error.getMessage());
			}

			@Override
			public void onFinish() {
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
