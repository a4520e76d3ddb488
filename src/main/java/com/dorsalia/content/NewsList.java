/*
 * Shows a paged, pull-to-refresh list of news items for the section picked by the "type" intent
 * extra, with an optional three-level filter menu in a sliding drawer. onCreate builds three
 * AbTaskItem jobs: item1 reloads the first page, item2 appends the next page, and item3 syncs the
 * drawer menu from the server into the item_menu table. Each fetch runs InitNewsList, which fills
 * newsListArray and caches rows in the content table. The task's update() then moves newsListArray
 * into totalListArray, the list the adapter displays. The shared hasInit flag keeps a second fetch
 * from starting while one is running, and the broadcast receivers change the filter fields before
 * rerunning item1.
 */
package com.dorsalia.content;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.ab.activity.AbActivity;
import com.ab.http.AbRequestParams;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.task.AbTaskPool;
import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.ab.view.slidingmenu.SlidingMenu;
import com.ab.view.titlebar.AbTitleBar;
import com.dorsalia.model.NewsItem;
import com.dorsalia.model.TagsItem;
import com.dorsalia.newicis.Common;
import com.dorsalia.newicis.DatabaseHelper;
import com.dorsalia.newicis.R;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most of the state below is written by the task listeners and broadcast receivers set up in
 * onCreate and read by InitNewsList.
 */
public class NewsList extends AbActivity {
	/**
	 * Registered in onCreate for the show_search_result, refresh_news_slide,
	 * show_search_tag_result and show_all actions respectively, and all unregistered in onDestroy.
	 */
	private BroadcastReceiver mReceiver;
	private BroadcastReceiver mReceiver2;
	private BroadcastReceiver mReceiver3;
	private BroadcastReceiver mReceiver4;
	private TelephonyManager tm;

	private SharedPreferences sp;
	private SharedPreferences.Editor ed;
	private AbPullListView mAbPullListView = null;
	/**
	 * Page sent with the next request: item1 resets it to 0 for favourites (type 100) or 1
	 * otherwise, and item2 increments it before each load-more.
	 */
	private int currentPage = 1;
	private AbTaskPool mAbTaskQueue = null;
	// 本地活动的管理器
	private LocalActivityManager manager = null;
	private NewsListAdapter myListViewAdapter = null;
	/**
	 * Filled by InitNewsList or LoadLocalNewsList, copied into totalListArray by the task's
	 * update(), then cleared.
	 */
	private List<NewsItem> newsListArray = null; // 数据列表(新加载的页)
	/**
	 * Backing list of the adapter, so every change to it is followed by notifyDataSetChanged.
	 */
	private List<NewsItem> totalListArray = null; // 数据列表(总的)
	private ImageView slideMenu = null; // 滑动菜单按钮
	private TextView topbar_title = null;
	public SlidingMenu menu = null;
	private Context mContext;
	/**
	 * PlatformId-to-name maps for the three menu levels, rebuilt from item_menu in InitSlideMenu
	 * and used to tell existing rows from new ones.
	 */
	private Map<String, String> firstLevelMap = null;
	private Map<String, String> secondLevelMap = null;
	private Map<String, String> thirdLevelMap = null;
	/**
	 * Filter values sent by InitNewsList; only the show_search_result receiver sets the three
	 * types, and the other receivers reset them to empty strings.
	 */
	private String firstType = "";
	private String secondType = "";
	private String thirdType = "";
	private String searchTagID = "";

	/**
	 * Acts as an "idle" flag: a task's get() sets it false before fetching and its update() sets
	 * it true again, and onRefresh and onLoadMore only queue work while it is true.
	 */
	private Boolean hasInit = true;
	private ImageView detail_return;
	private MyApplication myGlobal;
	private ImageView search_btn;

	private String listUrl;
	private String jsonArrayName;
	private String titleName;
	/**
	 * Section code from the intent; it chooses the title, the server URL, whether the drawer is
	 * used and the ContentType rows cached in the database.
	 */
	private int viewType;

	/**
	 * Opens the Flurry analytics session that onStop closes, so a session spans the activity's
	 * visible lifetime.
	 */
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
		setAbContentView(R.layout.newslist);

		topbar_title = (TextView) findViewById(R.id.topbar_title);
		slideMenu = (ImageView) findViewById(R.id.imageView1);
		// Missing extra gives 0, which matches no title case, so the title stays null.
		viewType = getIntent().getIntExtra("type",0);

		search_btn = (ImageView) findViewById(R.id.search_btn);

		// 设置默认url jsonarray
		listUrl = "http://appinterface.example:8002/GetMessageList.ashx";
		// Default endpoint and JSON array key for news lists; only the favourites case (100) below
		// replaces both.
		jsonArrayName = "MessageInfo";

		// The same six types are skipped for the item3 menu sync near the end of onCreate, so the
		// two lists must be kept in step.
		if (viewType == 100 || viewType == 2 || viewType == 7 || viewType == 10 || viewType ==3 || viewType==13) {
			slideMenu.setVisibility(View.GONE);
		}
		findViewById(R.id.top_tag).setVisibility(View.GONE);

		switch (viewType) {
		case 2:
			titleName = "全球瞭望";
			break;
		case 3:
			titleName = "今日头条";
			break;
		case 4:
			titleName = "即时价格";
			break;
		case 5:
			titleName = "市场动态";
			break;
		case 6:
			titleName = "安迅思观点";
			break;
		case 8:
			titleName = "行情报道";
			break;
		case 9:
			titleName = "利润分析";
			break;
		case 11:
			titleName = "供需板块";
			break;
		case 12:
			titleName = "综合资讯";
			break;
		case 13:
			titleName = "安迅思指数";
			break;
		case 100:
			// Favourites use a resource URL, the "Info" array key and their own paging scheme in
			// InitNewsList.
			search_btn.setVisibility(View.INVISIBLE);
			listUrl = getResources().getString(R.string.fav_list);
			jsonArrayName = "Info";
			slideMenu.setVisibility(View.GONE);
			titleName = "收藏夹";
			break;
		default:
			break;
		}
		topbar_title.setText(titleName);

		detail_return = (ImageView) findViewById(R.id.detail_return);
		detail_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CloseActivity();
			}

		});
		tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		sp = this.getSharedPreferences("temp", MODE_PRIVATE);
		ed = sp.edit();
		mContext = this;
		mAbTaskQueue = AbTaskPool.getInstance();
		// 本地活的管理器
		manager = new LocalActivityManager(this, true);
		manager.dispatchCreate(savedInstanceState);

		myGlobal = ((MyApplication) getApplication());
		// Registers a push alias made of the device ID followed by the user name.
		JPushInterface.setAlias(this, tm.getDeviceId()
				+ myGlobal.getUserName(), null);
		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.35f);

		// The drawer layout is inflated into the menu here, and InitLocalSlideMenu later looks up
		// listView1 inside it.
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(R.layout.newslist_sliding_menu);
		myGlobal = ((MyApplication) getApplication());
		myGlobal.setMenu(menu);
		search_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View m) {
				Intent intent = new Intent();
				intent.setClass(NewsList.this, Search.class);
				intent.putExtra("type", "list");
				intent.putExtra("viewtype", viewType);
				startActivityForResult(intent, 0);
			}
		});

		// Opening the drawer rebuilds it from item_menu each time, so it shows whatever item3 last
		// stored there.
		slideMenu.setOnClickListener(new View.OnClickListener() {

			public void onClick(View m) {
				if (menu.isMenuShowing()) {
					menu.showContent();
				} else {
					InitLocalSlideMenu();
					TextView title = (TextView) menu.findViewById(R.id.title);
					title.setText(titleName);
					menu.showMenu();
				}
			}
		});

		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setVisibility(View.GONE);
		mAbPullListView = (AbPullListView) findViewById(R.id.mListView);

		// 打开或者关闭下拉刷新功能
		mAbPullListView.setPullRefreshEnable(true);
		mAbPullListView.setPullLoadEnable(true);

		totalListArray = new ArrayList<NewsItem>();

		// The pull list's positions run one ahead of totalListArray, so position 1 is element 0;
		// the code reads element position - 1.
		mAbPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// Marks the row read in memory only, so the adapter can redraw it; the read flag
				// stored in the content table is not changed here.
				totalListArray.get(position - 1).setRead(true);
				myListViewAdapter.notifyDataSetChanged();
				intent.putExtra("viewtype", viewType);

				// Content longer than 2000 characters is also stored under "content" in the "temp"
				// preferences before the item is passed in the intent extra.
				if (totalListArray.get(position - 1).getContent().length() > 2000) {
					ed.putString(
							"content",
							totalListArray.get(position - 1).getContent());
					ed.commit();
				} else {
					ed.commit();
				}

				intent.putExtra("detail", totalListArray.get(position - 1));
				intent.setClass(NewsList.this, NewsDetail.class);
				startActivityForResult(intent, 0);

			}
		});

		showProgressDialog();

		// Kept in a field, unlike item2 and item3, because onActivityResult queues it again after
		// the favourites change.
		item1 = new AbTaskItem();
		// First-page reload job: get() fetches page 0 or 1, and update() replaces the whole list
		// with the result.
		item1.listener = new AbTaskListener() {

			@Override
			public void update() {

				hasInit = true;

				// Replaces rather than appends, so a refresh or a filter change drops all earlier
				// pages.
				totalListArray.clear();
				totalListArray.addAll(newsListArray);

				// An empty first page hides the list and adds the "noper" layout to the news_c
				// container.
				if (newsListArray.size() == 0) {
					LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View view1 = mInflater
							.inflate(R.layout.noper, null);
					mAbPullListView.setVisibility(View.GONE);
					LinearLayout lin = (LinearLayout) findViewById(R.id.news_c);
					lin.addView(view1, new ViewGroup.LayoutParams(
							layoutParamsFW));
				} else {
					mAbPullListView.setVisibility(View.VISIBLE);

					mAbPullListView.setPullLoadEnable(true);
					myListViewAdapter.notifyDataSetChanged();
					// Clearing after the copy leaves newsListArray empty for the next fetch;
					// totalListArray already holds its own references.
					newsListArray.clear();
					mAbPullListView.stopRefresh();
				}

				removeProgressDialog();
			}

			@Override
			public void get() {

				// A network check fails here without resetting hasInit, so update() running
				// afterwards is what sets the flag true again.
				if (Common.detect(NewsList.this)) {
					Log.d("NEWSLIST", "" + String.valueOf(hasInit));

					// Skipped when another fetch is still running, in which case update() redraws
					// from whatever newsListArray holds.
					if (hasInit) {
						hasInit = false;

						// 第一页
						if (viewType == 100)
							currentPage = 0;
						else
							currentPage = 1;

						InitNewsList();
					}
				} else {
					showToastInThread("网络中断,请检查您的网络设置！");
				}
			}
		};

		// Load-more job: appends the next page, and an empty page marks the end of the list.
		AbTaskItem item2 = new AbTaskItem();
		item2.listener = new AbTaskListener() {

			@Override
			public void update() {
				hasInit = true;
				// Items are appended after the ones already shown, so page n+1 follows page n on
				// screen.
				if (newsListArray != null && newsListArray.size() > 0) {
					totalListArray.addAll(newsListArray);
					myListViewAdapter.notifyDataSetChanged();
					newsListArray.clear();
					mAbPullListView.requestLayout();
				} else {
					// No new rows means the end of the list, so pull-to-load is turned off until a
					// refresh turns it back on.
					mAbPullListView.stopLoadMore(false);
					mAbPullListView.setPullLoadEnable(false);
				}
				removeProgressDialog();
			}

			@Override
			public void get() {
				try {
					if (Common.detect(NewsList.this)) {
						if (hasInit) {
							hasInit = false;
							// The page is advanced before the fetch so InitNewsList sends the next
							// page number.
							currentPage++;
							InitNewsList();
						}
					} else {
						showToastInThread("网络中断,请检查您的网络设置！");
					}
				} catch (Exception error) {
					// Rolls the page back so the next load-more asks for the same page again; JSON
					// errors are caught inside InitNewsList and do not reach this handler.
					currentPage--;
					showToastInThread(error.getMessage());
				}
			}

		};

		// Menu sync job: get() merges the server's menu into item_menu, and update() rebuilds the
		// drawer list from that table.
		AbTaskItem item3 = new AbTaskItem();
		item3.listener = new AbTaskListener() {

			@Override
			public void update() {
				InitLocalSlideMenu();
			}

			@Override
			public void get() {
				InitSlideMenu();
			}
		};

		mAbPullListView.setAbOnListViewListener(new AbOnListViewListener() {

			@Override
			public void onRefresh() {
				// A pull-to-refresh drops any tag filter but keeps the menu type filters.
				searchTagID = "";
				if (Common.detect(NewsList.this)) {
					// While a fetch is in progress the pull is ignored, and item1's update() later
					// stops the refresh indicator.
					if (hasInit) {
						mAbTaskQueue.execute(item1);
					}
				} else {
					mAbPullListView.stopRefresh();
					showToast("网络中断,请检查您的网络设置！");
				}

			}

			@Override
			public void onLoadMore() {
				// Offline, the load-more indicator is stopped here because no task will run to
				// stop it.
				if (Common.detect(NewsList.this)) {
					if (hasInit) {
						mAbTaskQueue.execute(item2);
					}
				} else {
					mAbPullListView.stopLoadMore(true);
					showToast("网络中断,请检查您的网络设置！");
				}

			}
		});

		// 定义广播
		mReceiver4 = new BroadcastReceiver() {

			// "show_all" clears every filter and list, restores the section title and reloads page
			// one.
			@Override
			public void onReceive(Context context, Intent intent) {
				totalListArray.clear();
				myListViewAdapter.notifyDataSetChanged();
				topbar_title.setText(titleName);

				firstType = "";
				secondType = "";
				thirdType = "";
				searchTagID = "";

				showProgressDialog();

				mAbTaskQueue.execute(item1);
			}

		};
		IntentFilter intentFilter4 = new IntentFilter("show_all");
		registerReceiver(mReceiver4, intentFilter4);

		// "show_search_result" applies the three menu levels sent in the broadcast and shows the
		// selected name in the title bar.
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {

				totalListArray.clear();
				myListViewAdapter.notifyDataSetChanged();
				topbar_title.setText(intent.getStringExtra("selecttype"));

				// Extras that are missing come back null and are then concatenated into the
				// request URL as-is.
				firstType = intent.getStringExtra("firsttype");
				secondType = intent.getStringExtra("secondtype");
				thirdType = intent.getStringExtra("thirdtype");
				searchTagID = "";
				showProgressDialog();
				mAbTaskQueue.execute(item1);
			}
		};
		IntentFilter intentFilter = new IntentFilter("show_search_result");
		registerReceiver(mReceiver, intentFilter);

		mReceiver2 = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
			}
		};
		IntentFilter intentFilter2 = new IntentFilter("refresh_news_slide");
		registerReceiver(mReceiver2, intentFilter2);

		// "show_search_tag_result" switches to a tag filter and clears the menu type filters
		// before reloading.
		mReceiver3 = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				// 恢复原来的列表
				totalListArray.clear();
				totalListArray.addAll(newsListArray);
				myListViewAdapter.notifyDataSetChanged();

				// The tag ID is sent as TagId in the POST body by InitNewsList.
				searchTagID = intent.getStringExtra("tagid");
				firstType = "";
				secondType = "";
				thirdType = "";

				mAbTaskQueue.execute(item1);
			}
		};
		IntentFilter intentFilter3 = new IntentFilter("show_search_tag_result");
		registerReceiver(mReceiver3, intentFilter3);

		// 使用ListView的Adapter
		myListViewAdapter = new NewsListAdapter(this, totalListArray,
				R.layout.newslist_item);
		// The adapter has to exist before LoadLocalNewsList runs, because that method calls
		// notifyDataSetChanged on it.
		mAbPullListView.setAdapter(myListViewAdapter);

		if (viewType != 100) {
			try {
				// Shows up to 20 cached rows at once; errors are ignored so the network load below
				// still runs.
				LoadLocalNewsList();
			} catch (Exception error) {

			}
		}

		// Offline, only the cached rows stay on screen and the progress dialog is removed.
		if (Common.detect(NewsList.this)) {
			// Types with a drawer sync the menu first; both jobs go to the same pool.
			if ((viewType != 100 && viewType != 2 && viewType != 7 && viewType != 10 && viewType != 13 &&viewType !=3)) {
				mAbTaskQueue.execute(item3);

			} else if (currentPage == 1 || currentPage == 0) {
				showProgressDialog();

			}

			// Every type, favourites included, loads page one when the network check passes.
			mAbTaskQueue.execute(item1);

		} else {
			removeProgressDialog();
		}

	}

	/**
	 * 初始滑动菜单
	 */
	private void InitSlideMenu() {

		// Downloads the menu tree for this user and section and merges it into item_menu: the
		// platforms, their Item entries and each item's Column entries become rows with Level 1, 2
		// and 3. A new child row's ParentId is the local _id of its parent row, so new rows are
		// linked to the parent just inserted or looked up.
		AbRequestParams params = new AbRequestParams();
		params.put("UserName", myGlobal.getUserName());
		params.put("type", String.valueOf(viewType));
		String urlString = getResources().getString(R.string.news_menu_url);

		String content = Common.GetHttpRequest(urlString,
				params.getParamString());

		Log.d("NEWSLIST:品目列表", content);
		try {
			// Loads the stored rows of each level into a map so each server entry can be classed
			// as existing or new.
			Cursor c;
			c = DatabaseHelper.getInstance(this).rawQuery(
					"SELECT * FROM item_menu WHERE viewType=" + viewType+ " and " + "Username=? AND Level=1",
					new String[] { myGlobal.getUserName() });

			firstLevelMap = new HashMap<String, String>();
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
				firstLevelMap.put(
						c.getString(c.getColumnIndex("PlatformId")),
						c.getString(c.getColumnIndex("Platform")));
			}
			c.close();

			c = DatabaseHelper.getInstance(this).rawQuery(
					"SELECT * FROM item_menu WHERE viewType=" + viewType+ " and " + "Username=? AND Level=2",
					new String[] { myGlobal.getUserName() });

			secondLevelMap = new HashMap<String, String>();
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
				secondLevelMap.put(
						c.getString(c.getColumnIndex("PlatformId")),
						c.getString(c.getColumnIndex("Platform")));
			}
			c.close();

			c = DatabaseHelper.getInstance(this).rawQuery(
					"SELECT * FROM item_menu WHERE  viewType=" + viewType+ " and " + "Username=? AND Level=3",
					new String[] { myGlobal.getUserName() });

			thirdLevelMap = new HashMap<String, String>();
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
				thirdLevelMap.put(
						c.getString(c.getColumnIndex("PlatformId")),
						c.getString(c.getColumnIndex("Platform")));
			}
			c.close();

			// A non-array response throws JSONException into the catch below, which leaves the
			// table unchanged from that point on.
			JSONArray jsonArray = new JSONArray(content);

			// Local row IDs of the platform and item being processed, carried down to become the
			// ParentId of newly inserted children.
			long first_level_id = 0, second_level_id = 0;

			for (int i = 0; i < jsonArray.length(); i++) {

				JSONObject cur = jsonArray.getJSONObject(i);
				ContentValues cv = new ContentValues();
				cv.put("PlatformId", cur.getString("PlatformId"));
				cv.put("Platform", cur.getString("Platform"));

				// The map lookup uses the PlatformId value taken back out of the ContentValues,
				// which holds the String put in just above.
				if (firstLevelMap.containsKey(cv.get("PlatformId"))) {
					// 已存在的一级栏目,其本地行号作为新二级栏目的ParentId
					Cursor row = DatabaseHelper.getInstance(this).rawQuery("SELECT _id FROM item_menu WHERE viewType=" + viewType + " and PlatformId=? and Level=1 and UserName=?", new String[] { cv.get("PlatformId").toString(), myGlobal.getUserName() });
					// An existing platform's _id is read back so that new items under it get the
					// correct ParentId; 0 is used when no row matches.
					first_level_id = row.moveToFirst() ? row.getLong(0) : 0;
					row.close();
					if (firstLevelMap.get(cv.get("PlatformId")) != cv
							.get("PlatformId")) {
						// Writes only PlatformId and Platform, so the stored Level, ParentId and
						// HideMenu values, including a hidden state, are kept.
						DatabaseHelper.getInstance(this).Update(
								"item_menu",
								cv,
								"viewType=" + viewType + " and PlatformId=? and Level=1 and UserName=?",
								new String[] {
										cv.get("PlatformId").toString(),
										myGlobal.getUserName() });
					}

				} else {

					// New platforms are top-level rows: ParentId 0 and visible (HideMenu 0).
					cv.put("Level", 1);
					cv.put("ParentId", 0);
					cv.put("UserName", myGlobal.getUserName());
					cv.put("HideMenu", 0);
					cv.put("viewType", viewType);
					// Adding the new ID to the map makes a repeated PlatformId later in the same
					// response take the update path instead of inserting again.
					firstLevelMap.put(cv.get("PlatformId").toString(), cv.get(
							"Platform").toString());

					// insert returns the new row's ID, which becomes the ParentId for this
					// platform's new items. For example, if the platform gets _id 5, its new items
					// are stored with ParentId 5.
					first_level_id = DatabaseHelper.getInstance(this).insert(
							"item_menu", null, cv);
				}

				for (int t = 0; t < cur.getJSONArray("Item").length(); t++) {
					JSONObject curItem = cur.getJSONArray("Item")
							.getJSONObject(t);
					cv = new ContentValues();
					cv.put("PlatformId", curItem.getString("ItemId"));
					cv.put("Platform", curItem.getString("Item"));

					if (secondLevelMap.containsKey(cv.get("PlatformId"))) {
						// Same lookup as for platforms: an existing item's _id becomes the parent
						// of new columns under it.
						Cursor row = DatabaseHelper.getInstance(this).rawQuery("SELECT _id FROM item_menu WHERE viewType=" + viewType + " and PlatformId=? and Level=2 and UserName=?", new String[] { cv.get("PlatformId").toString(), myGlobal.getUserName() });
						second_level_id = row.moveToFirst() ? row.getLong(0) : 0;
						row.close();
						if (secondLevelMap.get(cv.get("PlatformId")) != cv
								.get("PlatformId")) {
							DatabaseHelper
									.getInstance(this)
									.Update("item_menu",
											cv,
											"viewType=" + viewType + " and PlatformId=? and Level=2 and UserName=?",
											new String[] {
													cv.get("PlatformId")
															.toString(),
													myGlobal.getUserName() });
						}

					} else {
						cv.put("Level", 2);
						// Links the new item to its platform's local row; a row ID is narrowed to
						// int here.
						cv.put("ParentId", (int) first_level_id);
						cv.put("HideMenu", 0);
						cv.put("UserName", myGlobal.getUserName());
						cv.put("viewType", viewType);

						secondLevelMap.put(cv.get("PlatformId").toString(), cv
								.get("Platform").toString());

						second_level_id = DatabaseHelper
								.getInstance(this)
								.insert("item_menu", null, cv);
					}

					for (int k = 0; k < curItem.getJSONArray("Column").length(); k++) {
						JSONObject curColumn = curItem.getJSONArray("Column")
								.getJSONObject(k);
						cv = new ContentValues();
						cv.put("PlatformId", curColumn.getString("ColumnId"));
						cv.put("Platform", curColumn.getString("Column"));

						// Columns are the last level, so an existing column needs no _id lookup;
						// nothing is stored beneath it.
						if (thirdLevelMap.containsKey(cv.get("PlatformId"))) {
							if (thirdLevelMap.get(cv.get("PlatformId")) != cv
									.get("PlatformId")) {
								DatabaseHelper
										.getInstance(this)
										.Update("item_menu",
												cv,
												"viewType=" + viewType + " and PlatformId=? and Level=3 and UserName=?",
												new String[] {
														cv.get("PlatformId")
																.toString(),
														myGlobal.getUserName() });

							}

						} else {

							cv.put("Level", 3);
							// Links the column to the item processed just before it in this loop.
							cv.put("ParentId", (int) second_level_id);
							cv.put("HideMenu", 0);
							cv.put("UserName", myGlobal.getUserName());
							cv.put("viewType", viewType);

							thirdLevelMap.put(cv.get("PlatformId").toString(),
									cv.get("Platform").toString());

							DatabaseHelper.getInstance(this).insert(
									"item_menu", null, cv);
						}
					}
				}

			}

		} catch (Exception e) {
			// Any failure, including a network or JSON error, is only logged; rows already written
			// stay in place.
			e.printStackTrace();
		}

	}

	/**
	 * Builds the drawer's JSON tree from item_menu for this type and user, in the same shape the
	 * server uses (PlatformId/Platform/Item, then ItemId/Item/Column, then ColumnId/Column), with
	 * _id added for linking. It makes three passes over one cursor, one per level, so a child row
	 * is attached even when it comes before its parent in the cursor. Rows with HideMenu not 0 are
	 * skipped, and children of a skipped parent find no parent and are dropped.
	 */
	private void InitLocalSlideMenu() {

		JSONArray jsonArray = new JSONArray();

		try {

			Cursor c;
			c = DatabaseHelper
					.getInstance(this)
					.rawQuery(
							"SELECT * FROM item_menu where viewType=" + viewType + " and "
									+ " username = ?",
							new String[] { myGlobal.getUserName() });

			// 第一层
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
				// Each visible platform starts with an empty Item array that the second pass
				// fills.
				JSONArray item = new JSONArray();

				int Level = c.getInt(c.getColumnIndex("Level"));
				int HideMenu = c.getInt(c.getColumnIndex("HideMenu"));

				// Only visible top-level rows become roots.
				if (Level == 1 && HideMenu == 0) {
					String PlatformId = c.getString(c
							.getColumnIndex("PlatformId"));
					String Platform = c.getString(c.getColumnIndex("Platform"));

					int _id = c.getInt(c.getColumnIndex("_id"));
					int ParentId = c.getInt(c.getColumnIndex("ParentId"));

					JSONObject obj = new JSONObject();
					obj.put("_id", _id);
					obj.put("PlatformId", PlatformId);
					obj.put("Platform", Platform);
					obj.put("Item", item);

					// Appends at the current length, which is the same as put(obj).
					jsonArray.put(jsonArray.length(), obj);
				}

			}

			// 第二层
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {

				int Level = c.getInt(c.getColumnIndex("Level"));
				int HideMenu = c.getInt(c.getColumnIndex("HideMenu"));

				if (Level == 2 && HideMenu == 0) {
					String PlatformId = c.getString(c
							.getColumnIndex("PlatformId"));
					String Platform = c.getString(c.getColumnIndex("Platform"));

					int _id = c.getInt(c.getColumnIndex("_id"));
					int ParentId = c.getInt(c.getColumnIndex("ParentId"));

					// Matches the item's ParentId against each platform's _id; an item whose
					// ParentId matches no visible platform is not added.
					for (int t = 0; t < jsonArray.length(); t++) {
						if (ParentId == jsonArray.getJSONObject(t)
								.getInt("_id")) {

							// Each item gets an empty Column array for the third pass to fill.
							JSONArray column = new JSONArray();
							JSONObject obj = new JSONObject();
							obj.put("_id", _id);
							obj.put("ItemId", PlatformId);
							obj.put("Item", Platform);
							obj.put("Column", column);

							jsonArray.getJSONObject(t).getJSONArray("Item")
									.put(obj);

						}
					}
				}

			}

			// 第三层
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {

				int Level = c.getInt(c.getColumnIndex("Level"));
				int HideMenu = c.getInt(c.getColumnIndex("HideMenu"));

				if (Level == 3 && HideMenu == 0) {
					String PlatformId = c.getString(c
							.getColumnIndex("PlatformId"));
					String Platform = c.getString(c.getColumnIndex("Platform"));

					int ParentId = c.getInt(c.getColumnIndex("ParentId"));

					// Searches every platform's items for the one whose _id equals this column's
					// ParentId.
					for (int i = 0; i < jsonArray.length(); i++) {
						for (int t = 0; t < jsonArray.getJSONObject(i)
								.getJSONArray("Item").length(); t++) {

							if (ParentId == jsonArray.getJSONObject(i)
									.getJSONArray("Item").getJSONObject(t)
									.getInt("_id")) {

								JSONObject obj = new JSONObject();

								obj.put("ColumnId", PlatformId);
								obj.put("Column", Platform);

								jsonArray.getJSONObject(i).getJSONArray("Item")
										.getJSONObject(t).getJSONArray("Column")
										.put(obj);
							}

						}

					}

				}

			}

			// Closed only on success; a JSONException leaves the cursor open and shows the partial
			// tree.
			c.close();

		} catch (JSONException e) {
			e.printStackTrace();
		}

		ListView slideListView = (ListView) menu
				.findViewById(R.id.listView1);

		// The adapter gets the tree built above, or an empty array when item_menu has no visible
		// rows.
		NewsSlideListAdapter myListViewAdapter = new NewsSlideListAdapter(
				mContext, jsonArray, R.layout.slidelist_item);
		slideListView.setAdapter(myListViewAdapter);

	}

	private AbTaskItem item1;

	/**
	 * 本地新闻列表
	 */
	private void LoadLocalNewsList() {
		// Reads up to 20 cached rows for this section and user, pinned rows first (Top desc), then
		// the newest, and shows them in place of the current list.
		newsListArray = new ArrayList<NewsItem>();
		Cursor c = DatabaseHelper
				.getInstance(this)
				.rawQuery(
						"SELECT * FROM content where ContentType=" + viewType + " and "
								+ "username = ? order by Top desc,CreateTime desc limit 20",
						new String[] { myGlobal.getUserName() });

		if (c.moveToFirst()) {

			while (!c.isAfterLast()) {

				String MessageId = c.getString(c.getColumnIndex("MessageId"));
				String Title = c.getString(c.getColumnIndex("Title"));
				String Content = c.getString(c.getColumnIndex("Content"));
				String Introduction = c
						.getString(c.getColumnIndex("Introduction"));

				String Image = c.getString(c.getColumnIndex("Image"));
				int _IsRead = c.getInt(c.getColumnIndex("IsRead"));
				Boolean IsRead = false;
				if (_IsRead != 0)
					IsRead = true;
				// ItemType is stored as text and parsed here, so a non-numeric value throws out of
				// the method; onCreate catches that.
				int _itemType = Integer.parseInt(c.getString(c
						.getColumnIndex("ItemType")));

				String CreateTime = c.getString(c
						.getColumnIndex("CreateTime"));

				// Tags are stored as "|id,name|id,name|". Splitting "|7,Oil|9,Gas|" on "|" gives
				// "", "7,Oil" and "9,Gas"; the leading empty piece is skipped by the two-part
				// check below, leaving two tags.
				String[] Tag = c.getString(c.getColumnIndex("Tag")).split(
						"\\|");

				List<TagsItem> tagsList = new ArrayList<TagsItem>();

				for (int t = 0; t < Tag.length; t++) {
					String[] oneTag = Tag[t].split(",");
					// Only pieces of exactly two comma-separated parts become tags, so a name that
					// itself has a comma yields more parts and is skipped.
					if (oneTag.length == 2) {
						tagsList.add(new TagsItem(oneTag[0], oneTag[1]));
					}
				}
				newsListArray.add(new NewsItem(MessageId, Title, Content,
						Image, CreateTime, Introduction, tagsList, _itemType,
						IsRead));
				c.moveToNext();
			}
		}
		c.close();

		// The list is cleared even when the cache is empty, so an empty cache shows an empty list.
		totalListArray.clear();

		if (newsListArray != null && newsListArray.size() > 0) {
			totalListArray.addAll(newsListArray);
			myListViewAdapter.notifyDataSetChanged();
			newsListArray.clear();
		}
	}

	/**
	 * 初始化新闻列表
	 */
	private void InitNewsList() {

		// Fetches one page for the current section and filters and stores the parsed items in
		// newsListArray for the calling task's update() to show. It builds a comma-separated list
		// of hidden menu IDs, sends the signed request, then parses the JSON array named by
		// jsonArrayName. For ordinary sections each item is also cached in the content table, and
		// an item already in the cache takes its read flag from the stored row.
		String noDisplay = "";
		// Hidden columns (level 3, HideMenu 1) are always added to the list of IDs the server
		// should leave out.
		Cursor c = DatabaseHelper
				.getInstance(this)
				.rawQuery(
						"SELECT PlatformId FROM item_menu where viewType=" + viewType + " and HideMenu = ? AND Level=? AND username=? ",
						new String[] { "1", "3", myGlobal.getUserName() });

		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			noDisplay += c.getString(c.getColumnIndex("PlatformId"));
			noDisplay += ",";
		}
		c.close();

		// Hidden items (level 2) are added only when they have no level-3 children, so an item
		// with columns is filtered through its columns instead.
		c = DatabaseHelper
				.getInstance(this)
				.rawQuery(
						"select PlatformId from item_menu where viewType=" + viewType + " and _id not in (SELECT distinct parentid FROM item_menu where viewType=" + viewType + " and  level = 3 ) "
								+ " and HideMenu = ? AND Level=? AND username=? ",
						new String[] { "1", "2", myGlobal.getUserName() });
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			noDisplay += c.getString(c.getColumnIndex("PlatformId"));
			noDisplay += ",";
		}
		c.close();

		if (!noDisplay.isEmpty()) {
			// Drops the trailing comma, for example "12,15," becomes "12,15".
			noDisplay = noDisplay.substring(0, noDisplay.length() - 1);
		}

		Log.i("noDisplay", noDisplay);

		// These filters go in the POST body, while the paging and type values go in the signed
		// query string.
		AbRequestParams params = new AbRequestParams();

		params.put("PlatformId", firstType);
		Log.i("thirdType", thirdType);
		params.put("TagId", searchTagID);
		params.put("Nodisplay", noDisplay);

		String urlString = "";

		String content = "", MD5 = "";
		if (viewType == 100) {
			// The MD5 is taken over the exact query string appended after it, in the same order;
			// changing one without the other breaks the signature.
			MD5 = Common.GetMD5Str("Operation=get" + "&PageCount=20&pageno="
					+ currentPage + "&UserName=" + myGlobal.getUserName());

			urlString = listUrl + "?MD5=" + MD5 + "&Operation=get"
					+ "&PageCount=20&pageno=" + currentPage + "&UserName="
					+ myGlobal.getUserName();
		} else {
			// Ordinary sections sign user, column, item, page index, page size 20 and type; the
			// URL below repeats those pairs in the same order.
			MD5 = Common.GetMD5Str("UserName=" + myGlobal.getUserName()
					+ "&ColumnId=" + thirdType
					+ "&ItemsId=" + secondType + "&PageIndex=" + currentPage
					+ "&PageNum=20" + "&type=" + viewType);

			urlString = listUrl + "?MD5="
					+ MD5
					+ "&UserName="
					+ myGlobal.getUserName()
					+ "&ColumnId=" + thirdType
					+ "&ItemsId=" + secondType + "&PageIndex=" + currentPage
					+ "&PageNum=20&type=" + viewType;

		}

		// Any network exception here is not caught in this method and goes to the calling task's
		// get().
		content = Common.GetHttpPost(urlString, params.toString());

		Log.i("content", content);
		try {
			// A new list is made before parsing, so a JSON error part-way leaves the items parsed
			// so far for update() to show.
			newsListArray = new ArrayList<NewsItem>();

			JSONObject jsonObject = new JSONObject(content);
			JSONArray newsInfoList = jsonObject.getJSONArray(jsonArrayName);

			// An empty page deletes this user's cached rows for the section; the user name is
			// quoted with single quotes doubled.
			if (newsInfoList.length() == 0) {
				// 用户名中的单引号需转义
				String sql = "delete from content WHERE ContentType="
						+ viewType + " AND UserName='"
						+ String.valueOf(myGlobal.getUserName()).replace("'", "''") + "'";
				DatabaseHelper.getInstance(this).execSQL(sql);
			}

			for (int i = 0; i < newsInfoList.length(); i++) {
				String _tag = "";

				// Builds the tag list and the "|id,name|...|" string in the format
				// LoadLocalNewsList parses back. For example, tags 7/Oil and 9/Gas give
				// "|7,Oil|9,Gas|".
				List<TagsItem> tagsList = new ArrayList<TagsItem>();
				Log.d("NEWSLIST", newsInfoList.getJSONObject(i).optString("Tag"));
				// An empty Tag value leaves both the list and the string empty.
				if (newsInfoList.getJSONObject(i).has("Tag")
						&& !newsInfoList.getJSONObject(i).get("Tag").toString()
								.isEmpty()) {
					for (int t = 0; t < newsInfoList.getJSONObject(i)
							.getJSONArray("Tag").length(); t++) {

						String tagID = newsInfoList.getJSONObject(i)
								.getJSONArray("Tag").getJSONObject(t)
								.getString("TagId");
						String tagName = newsInfoList.getJSONObject(i)
								.getJSONArray("Tag").getJSONObject(t)
								.getString("Tag");
						tagsList.add(new TagsItem(tagID, tagName));
						_tag += "|";
						_tag += tagID + "," + tagName;
					}
					_tag += "|";
				}

				Boolean IsRead = false;

				// Favourites are never cached, and their items always start unread.
				if (viewType != 100) {

					ContentValues cv = new ContentValues();
					cv.put("MessageId", newsInfoList.getJSONObject(i)
							.getString("MessageId"));
					cv.put("Title", newsInfoList.getJSONObject(i).getString(
							"Title"));
					cv.put("Introduction", newsInfoList.getJSONObject(i)
							.getString("Introduction"));
					cv.put("Content", newsInfoList.getJSONObject(i).getString(
							"Content"));
					cv.put("Image", newsInfoList.getJSONObject(i).getString(
							"Image"));
					cv.put("Tag", _tag);
					cv.put("UserName", myGlobal.getUserName());
					cv.put("CreateTime", newsInfoList.getJSONObject(i)
							.getString("UpLastTime"));
					cv.put("ItemType", newsInfoList.getJSONObject(i).getInt(
							"type"));
					cv.put("LogTime", "");

					// IsTop and IsRed default to 0 when absent or empty; otherwise they must parse
					// as integers.
					if (newsInfoList.getJSONObject(i).has("IsTop")) {
						if (!newsInfoList.getJSONObject(i).getString("IsTop")
								.isEmpty())
							cv.put("Top", newsInfoList.getJSONObject(i).getInt(
									"IsTop"));
						else
							cv.put("Top", 0);
					} else
						cv.put("Top", 0);

					if (newsInfoList.getJSONObject(i).has("IsRed")) {
						if (!newsInfoList.getJSONObject(i).getString("IsRed")
								.isEmpty())
							cv.put("Red", newsInfoList.getJSONObject(i).getInt(
									"IsRed"));
						else
							cv.put("Red", 0);
					} else
						cv.put("Red", 0);

					cv.put("ContentType", viewType);

					Cursor myCur = DatabaseHelper
							.getInstance(this)
							.rawQuery(
									"select * from content WHERE ContentType="+viewType+" and MessageId=?  AND UserName=?",
									new String[] {
											newsInfoList.getJSONObject(i)
													.getString("MessageId"),
											myGlobal.getUserName() });

					// New messages are inserted; for a message already cached the stored row is
					// not updated, and only its IsRead value is taken.
					if (!myCur.moveToFirst()) {

						DatabaseHelper.getInstance(this).insert("content",
								null, cv);
					} else {
						int _isRead = myCur
								.getInt(myCur.getColumnIndex("IsRead"));

						if (_isRead == 1) {
							IsRead = true;
						}
					}

					myCur.close();

				}

				 String _itemID = "";
				 String _columnID = "";

				// The type ID comes from the first element of ItemTypeList, so an item without
				// that array throws and stops parsing at that point.
				newsListArray.add(new NewsItem(newsInfoList.getJSONObject(i)
						.getString("MessageId"), newsInfoList.getJSONObject(i)
						.getString("Title"), newsInfoList.getJSONObject(i)
						.getString("Content"), newsInfoList.getJSONObject(i)
						.getString("Image"), newsInfoList.getJSONObject(i)
						.getString("UpLastTime"), newsInfoList.getJSONObject(i)
						.getString("Introduction"), tagsList, newsInfoList
						.getJSONObject(i).getInt("type"), IsRead,
						// 获取类型ID
						newsInfoList.getJSONObject(i).getJSONArray("ItemTypeList")
								.getJSONObject(0).getString("PlatformId"),
						_itemID, _columnID
						));
			}

		} catch (JSONException e) {
			// The user is told to refresh; newsListArray keeps whatever was parsed before the
			// error.
			showToastInThread("网络发生故障，请再次刷新！");
			e.printStackTrace();
		}

	}

	/**
	 * 设置顶部标签按钮
	 */
	private void addTopTag(int type) {

		switch (type) {
		case 1:

			TextView tx = (TextView) findViewById(R.id.top_tag_1);
			tx.setText("国际交易报道");
			tx.setBackgroundResource(R.drawable.top_tag2);
			tx.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					clickTopTag("2");

				}
			});

			TextView tx1 = (TextView) findViewById(R.id.top_tag_2);
			tx1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					clickTopTag("4");

				}
			});
			tx1.setText("国内交易报道");
			tx1.setBackgroundResource(R.drawable.top_tag4);

			TextView tx2 = (TextView) findViewById(R.id.top_tag_3);
			tx2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					clickTopTag("6");

				}
			});

			tx2.setText("价格预警");
			tx2.setBackgroundResource(R.drawable.top_tag6);

			TextView tx3 = (TextView) findViewById(R.id.top_tag_4);
			tx3.setVisibility(View.GONE);

			break;

		case 2:// "市场动态"

			TextView tx0 = (TextView) findViewById(R.id.top_tag_1);
			tx0.setText("国际市场动态");
			tx0.setBackgroundResource(R.drawable.top_tag3);
			tx0.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					clickTopTag("3");

				}
			});

			TextView tx4 = (TextView) findViewById(R.id.top_tag_2);
			tx4.setText("国内市场动态");
			tx4.setBackgroundResource(R.drawable.top_tag5);
			tx4.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					clickTopTag("5");

				}
			});

			TextView tx5 = (TextView) findViewById(R.id.top_tag_3);
			tx5.setText("月度供需动态");
			tx5.setBackgroundResource(R.drawable.top_tag8);
			tx5.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					clickTopTag("8");

				}
			});

			TextView tx6 = (TextView) findViewById(R.id.top_tag_4);
			tx6.setText("早午评");
			tx6.setBackgroundResource(R.drawable.top_tag0);
			tx6.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					clickTopTag("10");

				}
			});

			break;
		case 3:

			TextView tx7 = (TextView) findViewById(R.id.top_tag_1);
			tx7.setText("安迅思评论");
			tx7.setBackgroundResource(R.drawable.top_tag1);
			tx7.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					clickTopTag("1");

				}
			});

			TextView tx8 = (TextView) findViewById(R.id.top_tag_2);
			tx8.setText("日度评述");
			tx8.setBackgroundResource(R.drawable.top_tag7);
			tx8.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					clickTopTag("7");

				}
			});

			TextView tx9 = (TextView) findViewById(R.id.top_tag_3);
			tx9.setText("月度评述");
			tx9.setBackgroundResource(R.drawable.top_tag9);
			tx9.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					clickTopTag("9");
				}
			});

			TextView tx10 = (TextView) findViewById(R.id.top_tag_4);
			tx10.setText("周度评述");
			tx10.setBackgroundResource(R.drawable.top_tag1);
			tx10.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					clickTopTag("11");
				}
			});

			break;
		default:
			break;
		}
	}

	/**
	 * 根据标签的类型进行查询
	 */
	private void clickTopTag(String tagid) {

		Intent intent = new Intent();
		intent.setClass(mContext, Search.class);
		intent.putExtra("type", "tag");
		intent.putExtra("viewtype", viewType);
		intent.putExtra("tagid", tagid);
		((Activity) mContext).startActivityForResult(intent, 0);
	}

	/**
	 * No work is done on resume or pause; refreshes come from pulls, broadcasts and activity
	 * results.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void CloseActivity() {
		finish();
	}

	/**
	 * Unregisters the four receivers registered in onCreate before the activity is torn down.
	 */
	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		unregisterReceiver(mReceiver2);
		unregisterReceiver(mReceiver3);
		unregisterReceiver(mReceiver4);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Result code 100 from a child activity reloads page one, for example after the favourites
		// change.
		if (100 == resultCode) {
			Log.d("NEWSLIST", "正在更新收藏夹列表！");
			showProgressDialog();
			mAbTaskQueue.execute(item1);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes this activity directly and consumes the key, so the default back handling
		// does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CloseActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
