/*
 * Shows a user's message list in a pull-to-refresh list, with a three-level category menu in a
 * left sliding drawer, and caches both in the local database. onCreate wires the views and first
 * fills the list from cached message rows. When online, it then queues one task that merges the
 * server menu tree into the messagemenu table and another that fetches page 1 of messages. Each
 * task's get() fills newsListArray and the database, and the matching update() moves those items
 * into totalListArray, the adapter's backing list. Two broadcasts reset or set the category filter
 * and reload, and the first successful fetch broadcasts how many messages arrived since the last
 * saved total.
 */
package com.dorsalia.content;

import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.task.AbTaskPool;
import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.ab.view.slidingmenu.SlidingMenu;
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
 * Relies on AbActivity for setAbContentView, getTitleBar, the progress dialog and the toast
 * helpers used throughout this screen.
 */
public class MessageList extends AbActivity {

	//下拉刷新的view
	private AbPullListView mAbPullListView = null;
	/**
	 * 1-based page number sent as PageIndex. Refresh resets it to 1, and load-more increments it
	 * before fetching, undoing the step only if the fetch throws out of InitMessageList.
	 */
	private int currentPage = 1;
	//任务队列
	private AbTaskPool mAbTaskQueue = null;

	/**
	 * Registered for "show_search_result_message" in onCreate and unregistered in onDestroy, so
	 * the registration has to stay in onCreate.
	 */
	private BroadcastReceiver mReceiver;
	/**
	 * Registered for "show_allmessage"; it clears all category filters and reloads page 1.
	 */
	private BroadcastReceiver mReceiver4;

	//http请求
	private AbHttpUtil mAbHttpUtil = null;	

	/**
	 * Same object as this, kept so inner classes and InitLocalSlideMenu can pass the activity as a
	 * Context.
	 */
	private Context mContext;
	/**
	 * Adapter bound to totalListArray; every change to that list must be followed by
	 * notifyDataSetChanged for the rows to update.
	 */
	private NewsListAdapter myListViewAdapter = null;

	//显示的数据
	private List<NewsItem> newsListArray = null;
	/**
	 * The one list the adapter shows. It is only cleared and refilled, never reassigned, because
	 * the adapter holds this instance. newsListArray is the staging list that each fetch fills and
	 * each update drains into this one.
	 */
	private List<NewsItem> totalListArray = null;


	private ImageView slideMenu = null;

	private ImageView detail_return;
	
	/**
	 * Public and also handed to MyApplication through setMenu, so other code reaches the same
	 * drawer.
	 */
	public SlidingMenu menu = null;

	/**
	 * Created in single-activity mode; only getView uses it to host another activity's window.
	 */
	private LocalActivityManager manager = null;

	/**
	 * Category filter taken from the "firsttype" extra of a category broadcast; empty means no
	 * filter. Of the three filters, only thirdType is sent to the server.
	 */
	private String firstType = "";
	private String secondType = "";
	/**
	 * Sent as ColumnId on every message request; empty for the unfiltered list.
	 */
	private String thirdType = "";


	/**
	 * Application object holding the user name, message count, main ViewPager and menu that this
	 * screen reads and writes.
	 */
	private MyApplication myGlobal;
	
	private TextView topbar_title = null;
	
	private ImageView searchBtn = null;
	
	/**
	 * PlatformId to Platform for this user's level-1 menu rows. It is rebuilt on every
	 * InitSlideMenu run and extended as rows are inserted, so a PlatformId repeated in one
	 * response is inserted only once.
	 */
	private Map<String,String> firstLevelMap = null;
	
	/**
	 * Same mapping for level-2 rows, used the same way by InitSlideMenu.
	 */
	private Map<String, String> secondLevelMap = null;
	
	/**
	 * Same mapping for level-3 rows, used the same way by InitSlideMenu.
	 */
	private Map<String, String> thirdLevelMap = null;
	
	/**
	 * Settings preferences; the "messagetotal" key stores the last Total the server reported.
	 */
	private  SharedPreferences sp;
	private  SharedPreferences.Editor editor;

	/**
	 * Set after the first successful message fetch, so the refresh_totalnum broadcast goes out
	 * only once per activity instance.
	 */
	private boolean hasInit = false;

	/**
	 * Opens an analytics session, paired with onEndSession in onStop.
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
	/**
	 * 方法: void <br>
	 * 描述: 打开界面操作.
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.messagelist);

		// The back arrow finishes the activity, the same as the hardware back key handled in
		// onKeyDown.
		detail_return = (ImageView)findViewById(R.id.detail_return);
		detail_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CloseActivity();
			}
		});

		
		
		/*** 侧滑菜单管理 **/
		menu = new SlidingMenu(this);
		// The menu slides in from the left. With the touch mode set to none it opens only through
		// the top-bar button, not by swiping.
		menu.setMode(SlidingMenu.LEFT);
		// 设置触摸屏幕的模式
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);

		// 设置滑动菜单视图的宽度
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		// 设置渐入渐出效果的值
		menu.setFadeDegree(0.35f);
		/**
		 * SLIDING_WINDOW will include the Title/ActionBar in the content
		 * view, while SLIDING_CONTENT does not.
		 */
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);

		//为侧滑菜单设置布局
		menu.setMenu(R.layout.newslist_sliding_menu);
		
		// Registers the drawer with the application object before the rest of setup.
		myGlobal = (MyApplication) this.getApplication();
		myGlobal.setMenu(menu);

		sp = getSharedPreferences("Setting", MODE_PRIVATE);
		editor = sp.edit();
		
		
		mContext = this;

		manager = new LocalActivityManager(this, true);

		myGlobal = (MyApplication)this.getApplication();
		
		topbar_title = (TextView)this.findViewById(R.id.topbar_title);
		slideMenu = (ImageView)this.findViewById(R.id.imageView1);
		
		
		mAbHttpUtil = AbHttpUtil.getInstance(this);		

		//初始化侧滑菜单点击事件
		slideMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//切换菜单
				if(menu.isMenuShowing()){
					menu.showContent();
				}else{
					// Rebuilds the menu adapter from the local database each time the drawer
					// opens, so rows inserted by InitSlideMenu, or hidden since the last opening,
					// are reflected.
					InitLocalSlideMenu();
					TextView slideTitle = (TextView)menu.findViewById(R.id.title);
					slideTitle.setText(getResources().getString(R.string.topbar_message));
					menu.showMenu();
				}
			}
		});
		
		searchBtn = (ImageView)this.findViewById(R.id.imageView3);
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//打开搜索界面
				Intent intent = new Intent();
				intent.setClass(MessageList.this, Search.class);
				// The extras tell Search which list the search belongs to: type "message" with
				// viewtype 1.
				intent.putExtra("type", "message");
				//界面类型 用来区分不同的搜索
				intent.putExtra("viewtype", 1);
				startActivityForResult(intent,0);
			}
		});

		//隐藏标题栏
		this.getTitleBar().setVisibility(View.GONE);


		mAbTaskQueue = AbTaskPool.getInstance();


		//获取ListView对象
		mAbPullListView = (AbPullListView)findViewById(R.id.mListView);

		// Both pull-down refresh and pull-up load-more are enabled; their callbacks are set by
		// setAbOnListViewListener below.
		mAbPullListView.setPullRefreshEnable(true);
		mAbPullListView.setPullLoadEnable(true);
		//使用自定义的Adapter
		totalListArray = new ArrayList<NewsItem>();

		myListViewAdapter = new NewsListAdapter(MessageList.this,totalListArray, R.layout.messagelist_item);
		mAbPullListView.setAdapter(myListViewAdapter);

		mAbPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			//第一个参数表示发生事件的AdaptView，第二个参数view表示AdaptView被点击的子项，该参数可以进一步修改图片等。参数position为项的位置，参数id是一个数据项在视图中的id
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//显示消息详情
				Intent intent = new Intent();
				
				// The click position is shifted by one before indexing totalListArray, so the row
				// at position 1 maps to element 0. Only the in-memory item is marked read here;
				// this class never changes the IsRead column for a click.
				totalListArray.get(position - 1).setRead(true);
				myListViewAdapter.notifyDataSetChanged();
				
				// Passing the NewsItem as an extra compiles only because NewsItem is Serializable
				// or Parcelable.
				intent.putExtra("detail", totalListArray.get(position -1));
				intent.setClass(MessageList.this, NewsDetail.class);
				startActivityForResult(intent, 0);
			}
		});


		//获取ListView的初始数据
		AbTaskItem item1 = new AbTaskItem();
		// Page-1 task. get() resets currentPage and fetches into newsListArray, and update()
		// replaces the whole visible list with the result. onCreate, pull-to-refresh and both
		// broadcasts run it.
		item1.listener = new AbTaskListener() {
			@Override
			public void update() {


				// Replaces rather than appends, so cached rows from LoadLocalMessageList or items
				// of an earlier filter disappear.
				totalListArray.clear();

				totalListArray.addAll(newsListArray);

				//移除上次的空数据提示
				LinearLayout news_cc = (LinearLayout)findViewById(R.id.news_cc);
				// Removes every child of news_cc after the first, which drops an empty-list view
				// added by an earlier run before the check below decides again.
				news_cc.removeViews(1, news_cc.getChildCount() - 1);
				mAbPullListView.setVisibility(View.VISIBLE);
				
				// With no messages the list is hidden and the noper layout is shown in its place.
				if(totalListArray.size()==0){
					
					LayoutInflater mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
					View noPer = mInflater.inflate(R.layout.noper,null);
					mAbPullListView.setVisibility(View.GONE);
					LinearLayout  lin = (LinearLayout)findViewById(R.id.news_cc);
					//设置显示布局大小和位置
					lin.addView(noPer, new ViewGroup.LayoutParams(layoutParamsFW));
				}
				
				myListViewAdapter.notifyDataSetChanged();

				// Emptying the staging list keeps a later load-more update from appending these
				// items a second time.
				newsListArray.clear();

				//停止加载
				mAbPullListView.stopRefresh();
				
				// Closes the dialog shown by onCreate or by a broadcast receiver.
				removeProgressDialog();
			}

			@Override
			public void get() {
				// Offline, only a toast is shown, and currentPage and newsListArray are left as
				// they were.
				if(Common.detect(MessageList.this)){
					currentPage = 1;
					InitMessageList();
				}else{
					showToastInThread("网络中断,请检查您的网络设置！");
				}
				
			}
		};


		//加载更多数据
		AbTaskItem item2 = new AbTaskItem();
		// Load-more task: get() fetches the next page into newsListArray, and update() appends it
		// to the visible list.
		item2.listener = new AbTaskListener() {

			@Override
			public void update() {
				// An empty or missing page ends paging, and currentPage stays at the page that
				// came back empty.
				if(newsListArray ==null ||newsListArray.size() <=0){
					//停止加载
					mAbPullListView.stopLoadMore(false);
				}else{
					totalListArray.addAll(newsListArray);
					myListViewAdapter.notifyDataSetChanged();
					newsListArray.clear();
					//开启下一页加载,这里使用mAbPullListView.stopLoadMore(false)就会无法继续加载
					mAbPullListView.stopLoadMore(true);
					mAbPullListView.requestLayout();
				}

			}

			@Override
			public void get() {
				try {
					// Incremented before the fetch so InitMessageList asks for the next page; for
					// example, after page 1 it sends PageIndex 2. InitMessageList catches
					// JSONException itself, so the rollback below runs only for other exceptions.
					currentPage ++;
					InitMessageList();
				} catch (Exception e) {
					//获取数据失败
					currentPage --;
					//显示获取错误信息
					showToastInThread(e.getMessage());
				}
			}
		};

		//同步侧滑菜单
		AbTaskItem item3 = new AbTaskItem();
		// Menu task: get() merges the server menu into the messagemenu table, then update()
		// rebuilds the drawer list from that table.
		item3.listener = new AbTaskListener() {

			@Override
			public void update() {
				
				InitLocalSlideMenu();
				
			}

			@Override
			public void get() {
				
					//同步初始化菜单
					InitSlideMenu();
			}
		};

		//下拉刷新数据
		mAbPullListView.setAbOnListViewListener(new AbOnListViewListener(){
			@Override
			public void onRefresh() {
				//下拉刷新
				
					if(Common.detect(MessageList.this)){
						// Reloads page 1. Offline, the refresh header is reset at once without a
						// request.
						mAbTaskQueue.execute(item1);
					}else{
						mAbPullListView.stopRefresh();
						showToast("网络中断,请检查您的网络设置！");
					}
					
					
				
			}

			@Override
			public void onLoadMore() {
				//加载更多消息
				if(Common.detect(MessageList.this)){
					mAbTaskQueue.execute(item2);
				}else{
					// Offline, stopLoadMore(true) resets the footer but keeps load-more enabled,
					// so the user can pull again later.
					mAbPullListView.stopLoadMore(true);
					showToast("网络中断,请检查您的网络设置！");
				}
				
			}
		});

		//接受广播用来显示全部消息
		mReceiver4 = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Clears the list and all three filters, so the task fetches the unfiltered page
				// 1.
				totalListArray.clear();
				myListViewAdapter.notifyDataSetChanged();
				topbar_title.setText("消息");
				firstType = "";
				secondType = "";
				thirdType = "";
				showProgressDialog();
				mAbTaskQueue.execute(item1);
			}
		};
		IntentFilter intentFilter4 = new IntentFilter("show_allmessage");  
		registerReceiver(mReceiver4, intentFilter4);

		//接受广播用来按类别刷新消息列表
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				showProgressDialog();
				totalListArray.clear();
				myListViewAdapter.notifyDataSetChanged();
				// The title comes from "selecttype", and the three type extras replace the
				// filters. getStringExtra yields null for any extra the sender left out.
				topbar_title.setText(intent.getStringExtra("selecttype"));
				firstType = intent.getStringExtra("firsttype"); 
				secondType = intent.getStringExtra("secondtype");
				thirdType = intent.getStringExtra("thirdtype");
				mAbTaskQueue.execute(item1);
			}
		};
		IntentFilter intentFilter = new IntentFilter("show_search_result_message");  
		// After registration, the rest of onCreate shows the cached list first and, only when
		// online, queues the menu task before the page-1 task.
		registerReceiver(mReceiver, intentFilter);

		//显示加载框
		showProgressDialog();


		//先本地加载一次
		LoadLocalMessageList();

		//同步初始化消息列表
		if(Common.detect(this)){
			//先更新菜单
			mAbTaskQueue.execute(item3);

			//开始获取数据
			mAbTaskQueue.execute(item1);
		}

	}

	
	/**
	 * Builds the drawer menu from this user's messagemenu rows as nested JSON in the same shape
	 * the server sends to InitSlideMenu. Level-1 objects carry PlatformId, Platform and an Item
	 * array, level-2 objects carry ItemId, Item and a Column array, and level-3 objects carry
	 * ColumnId and Column.
	 */
	private void InitLocalSlideMenu() {
		JSONArray jsonArray = new JSONArray();
		
		try {
			
			Cursor c = DatabaseHelper.getInstance(this).rawQuery("SELECT * FROM messagemenu where username = ?",new String[]{myGlobal.getUserName()});
			
			
			// Three passes over one cursor are needed because each parent must already be in
			// jsonArray before a child can attach, and the query sets no row order.
			c.moveToFirst();         
			while (c.isAfterLast() == false) {
				
				JSONArray itemArray = new JSONArray();	
				
				// Rows with HideMenu 1 are skipped at every level, and children of a skipped or
				// absent parent find no match and are dropped too.
				int Level = c.getInt(c.getColumnIndex("Level"));
				int HideMenu = c.getInt(c.getColumnIndex("HideMenu"));
				
				//一级类别
				if(Level==1 && HideMenu==0)
				{
					String PlatformId = c.getString(c.getColumnIndex("PlatformId"));
					String Platform = c.getString(c.getColumnIndex("Platform"));
					// The local _id is kept in each level-1 object because level-2 rows name their
					// parent by that _id in ParentId.
					int _id = c.getInt(c.getColumnIndex("_id"));
					c.getInt(c.getColumnIndex("ParentId"));						
					
						
					JSONObject itemObj = new JSONObject();
					
					itemObj.put("_id", _id);
					itemObj.put("PlatformId", PlatformId);
					itemObj.put("Platform", Platform);
					itemObj.put("Item", itemArray);

					jsonArray.put(jsonArray.length(), itemObj);					
				}
				c.moveToNext();
			}			
			
			c.moveToFirst();         
			while (c.isAfterLast() == false) {
								
				int Level = c.getInt(c.getColumnIndex("Level"));
				int HideMenu = c.getInt(c.getColumnIndex("HideMenu"));

				//二级类别
				if(Level==2 && HideMenu==0)
				{
					String PlatformId = c.getString(c.getColumnIndex("PlatformId"));
					String Platform = c.getString(c.getColumnIndex("Platform"));
					int _id = c.getInt(c.getColumnIndex("_id"));
					int ParentId = c.getInt(c.getColumnIndex("ParentId"));	
					
					// A level-2 row is attached under each level-1 object whose _id equals its
					// ParentId; for example, ParentId 4 goes into the Item array of the object
					// with _id 4.
					for(int i=0;i<jsonArray.length();i++)
					{
						if(ParentId==jsonArray.getJSONObject(i).getInt("_id"))
						{
							JSONArray itemArray = new JSONArray();
							JSONObject itemObj = new JSONObject();
							itemObj.put("_id", _id);
							itemObj.put("ItemId", PlatformId);
							itemObj.put("Item", Platform);
							itemObj.put("Column", itemArray);

							jsonArray.getJSONObject(i).getJSONArray("Item").put(itemObj);
						}			
					}
				}
				c.moveToNext();
			}			
			
			c.moveToFirst();         
			while (c.isAfterLast() == false) {
	 
				int Level = c.getInt(c.getColumnIndex("Level"));
				int HideMenu = c.getInt(c.getColumnIndex("HideMenu"));

				//三级类别
				if(Level==3 && HideMenu==0)
				{
					String PlatformId = c.getString(c.getColumnIndex("PlatformId"));
					String Platform = c.getString(c.getColumnIndex("Platform"));
					int ParentId = c.getInt(c.getColumnIndex("ParentId"));	

					// Level-3 rows are matched against the _id of every level-2 object under every
					// level-1 entry.
					for(int t=0;t<jsonArray.length();t++)
					{
						//获取二级
						for(int i=0;i<jsonArray.getJSONObject(t).getJSONArray("Item").length();i++)
						{	
							if(ParentId==jsonArray.getJSONObject(t).getJSONArray("Item").getJSONObject(i).getInt("_id"))
							{
								
								JSONObject itemObj = new JSONObject();
								itemObj.put("ColumnId", PlatformId);
								itemObj.put("Column", Platform);

								jsonArray.getJSONObject(t).getJSONArray("Item").getJSONObject(i).getJSONArray("Column").put(itemObj);
							}
						}
					}
				}
				c.moveToNext();
			}
			c.close();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		 
		// The adapter is set even after a JSONException, with whatever objects were built by then.
		ListView slideListView=(ListView)menu.findViewById(R.id.listView1);
		MessageSlideListAdapter myListViewAdapter = new MessageSlideListAdapter(mContext, jsonArray, R.layout.slidelist_item);
		 slideListView.setAdapter(myListViewAdapter);
		
	}

	/**
	 * Downloads the menu tree for this user and merges it into messagemenu. Existing rows, found
	 * by PlatformId, Level and UserName, only get PlatformId and Platform written, so their
	 * HideMenu and ParentId stay. New rows are inserted visible, with ParentId set to the local
	 * _id of the parent processed just before.
	 */
	private void InitSlideMenu(){

		AbRequestParams params = new AbRequestParams();
		params.put("UserName",myGlobal.getUserName());
		params.put("type","1");

		String urlString = this.getResources().getString(R.string.news_menu_url);
		// The reply is parsed only after the three level maps are loaded. Any exception, a parse
		// failure included, is printed and leaves earlier inserts and updates in place.
		String content = Common.GetHttpRequest(urlString, params.getParamString() );

		try {

			
			
			// Loads each level's PlatformId to Platform pairs once, so the membership tests below
			// need no query per item.
			Cursor firstLevel = DatabaseHelper.getInstance(this).rawQuery("SELECT * FROM messagemenu WHERE Username=? AND Level=1", new String[] {myGlobal.getUserName()});
			
			firstLevelMap = new HashMap<String, String>();
			
			firstLevel.moveToFirst();         
			while (firstLevel.isAfterLast() == false) {
					firstLevelMap.put(firstLevel.getString(firstLevel.getColumnIndex("PlatformId")), firstLevel.getString(firstLevel.getColumnIndex("Platform")));
				
				firstLevel.moveToNext();
			}
			firstLevel.close();
			
			Cursor secondLevel = DatabaseHelper.getInstance(this).rawQuery("SELECT * FROM messagemenu WHERE Username=? AND Level=2", new String[] {myGlobal.getUserName()});
			secondLevelMap = new HashMap<String, String>();
			secondLevel.moveToFirst();         
			while (secondLevel.isAfterLast() == false) {
					secondLevelMap.put(secondLevel.getString(secondLevel.getColumnIndex("PlatformId")), secondLevel.getString(secondLevel.getColumnIndex("Platform")));
				
				secondLevel.moveToNext();
			}
			
			secondLevel.close();
			
			Cursor thirdLevel = DatabaseHelper.getInstance(this).rawQuery("SELECT * FROM messagemenu WHERE Username=? AND Level=3", new String[] {myGlobal.getUserName()});
			thirdLevelMap = new HashMap<String, String>();
			thirdLevel.moveToFirst();         
			while (thirdLevel.isAfterLast() == false) {
					thirdLevelMap.put(thirdLevel.getString(thirdLevel.getColumnIndex("PlatformId")), thirdLevel.getString(thirdLevel.getColumnIndex("Platform")));
				
				thirdLevel.moveToNext();
			}
			
			thirdLevel.close();
			
			JSONArray jsonArray = new JSONArray(content);
			//一级、二级类别的本地行号(新插入或已存在)，作为下级类别的ParentId
			long firstLevelID = 0;
			long secondLevelID = 0;
			for (int t = 0; t < jsonArray.length(); t++) {
				
				//一级类别
				JSONObject firstObj = jsonArray.getJSONObject(t);
				
				ContentValues cv = new ContentValues();
				
				cv.put("PlatformId", firstObj.getString("PlatformId"));
				cv.put("Platform", firstObj.getString("Platform"));
				
				// The maps are keyed by PlatformId alone per level, so an id already seen anywhere
				// at that level counts as existing.
				if(firstLevelMap.containsKey(cv.get("PlatformId")))
				{
					Cursor row = DatabaseHelper.getInstance(this).rawQuery("SELECT _id FROM messagemenu WHERE PlatformId=? and Level=1 and UserName=?", new String[]{cv.get("PlatformId").toString(),myGlobal.getUserName()});
					// Falls back to 0 when no row matches, and any children inserted next then get
					// ParentId 0.
					firstLevelID = row.moveToFirst() ? row.getLong(0) : 0;
					row.close();
					//更新标签名
					if(firstLevelMap.get(cv.get("PlatformId"))!=cv.get("PlatformId"))
					{						
						DatabaseHelper.getInstance(this).Update("messagemenu", cv, "PlatformId=? and Level=1 and UserName=?", new String[]{cv.get("PlatformId").toString(),myGlobal.getUserName()});	
					}
				}else{
					
					cv.put("Level",1);
					cv.put("ParentId",0);
					cv.put("UserName",myGlobal.getUserName());
					cv.put("HideMenu", 0);
					firstLevelMap.put(cv.get("PlatformId").toString(), cv.get("Platform").toString());
					// The returned row id becomes the ParentId of new level-2 rows under this
					// entry.
					firstLevelID = DatabaseHelper.getInstance(this).insert("messagemenu", null, cv);
				}
				
				for (int i = 0; i < firstObj.getJSONArray("Item").length(); i++) {
					
					//二级类别
					JSONObject secondObj = firstObj.getJSONArray("Item").getJSONObject(i);
					
					ContentValues cv1 = new ContentValues();
					
					cv1.put("PlatformId", secondObj.getString("ItemId"));
					cv1.put("Platform", secondObj.getString("Item"));
								
					if(secondLevelMap.containsKey(cv1.get("PlatformId")))
					{					
						Cursor row = DatabaseHelper.getInstance(this).rawQuery("SELECT _id FROM messagemenu WHERE PlatformId=? and Level=2 and UserName=?", new String[]{cv1.get("PlatformId").toString(),myGlobal.getUserName()});
						secondLevelID = row.moveToFirst() ? row.getLong(0) : 0;
						row.close();
						//更新标签名
						if(secondLevelMap.get(cv1.get("PlatformId"))!=cv1.get("PlatformId"))
						{
							DatabaseHelper.getInstance(this).Update("messagemenu", cv1, "PlatformId=? and Level=2 and UserName=?", new String[]{cv1.get("PlatformId").toString(),myGlobal.getUserName()});	
						}
					}
					else{

						cv1.put("Level",2);
						cv1.put("ParentId",(int) firstLevelID);
						cv1.put("HideMenu",0);
						cv1.put("UserName",myGlobal.getUserName());
						secondLevelMap.put(cv1.get("PlatformId").toString(), cv1.get("Platform").toString());
						secondLevelID = DatabaseHelper.getInstance(this).insert("messagemenu", null, cv1);
					}

					for (int c = 0; c < secondObj.getJSONArray("Column").length(); c++) {
						
						//三级类别
						JSONObject thirdObj = secondObj.getJSONArray("Column").getJSONObject(c);
						
						ContentValues cv2 = new ContentValues();

						cv2.put("PlatformId", thirdObj.getString("ColumnId"));
						cv2.put("Platform", thirdObj.getString("Column"));

						// Level-3 rows have no children, so no row id is read back for them.
						if(thirdLevelMap.containsKey(cv2.get("PlatformId")))
						{					
							//更新标签名
							if(thirdLevelMap.get(cv2.get("PlatformId"))!=cv2.get("PlatformId"))
							{
								DatabaseHelper.getInstance(this).Update("messagemenu", cv2, "PlatformId=? and Level=3 and UserName=?", new String[]{cv2.get("PlatformId").toString(),myGlobal.getUserName()});	
							}
						}
						else{

							cv2.put("Level",3);
							cv2.put("ParentId",(int) secondLevelID);
							cv2.put("HideMenu",0);
							cv2.put("UserName",myGlobal.getUserName());
							thirdLevelMap.put(cv2.get("PlatformId").toString(), cv2.get("Platform").toString());
							DatabaseHelper.getInstance(this).insert("messagemenu", null, cv2);
						}
					}					
				}
			}

		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	/**
	 * Shows up to 20 cached messages of this user, pinned (Top) first and newest next, before any
	 * network call.
	 */
	private void LoadLocalMessageList()
	{
		newsListArray = new ArrayList<NewsItem>();

		Cursor c = DatabaseHelper.getInstance(this).rawQuery("SELECT * FROM message where username = ? order by Top desc,CreateTime desc limit 20",new String[]{myGlobal.getUserName()});
		if (c.moveToFirst())         
		{
			List<TagsItem> tagsList = new ArrayList<TagsItem>();
			while (c.isAfterLast() == false) {		
				String MessageId = c.getString(c.getColumnIndex("MessageId"));
				String Content = c.getString(c.getColumnIndex("Content"));
				String Introduction = c.getString(c.getColumnIndex("Introduction"));
				String CreateTime = c.getString(c.getColumnIndex("CreateTime"));
				// Cached rows store no title or image, so Introduction fills both the title and
				// introduction slots and the image is empty. All items share one empty tags list
				// and start unread.
				newsListArray.add(new NewsItem(MessageId, Introduction,
						Content, "",
						CreateTime, Introduction, tagsList, false));
				c.moveToNext();
			}		
		}
		c.close();

		// Clears even when the cache is empty, leaving the list blank until page 1 arrives.
		totalListArray.clear();

		if(newsListArray != null && newsListArray.size()>0)
		{
			totalListArray.addAll(newsListArray);

			myListViewAdapter.notifyDataSetChanged();

			newsListArray.clear();
		}

	}
	/**
	 * 方法: void <br>
	 * 描述: 获取消息列表.
	 */
	private void InitMessageList() {
		
		// Collects PlatformIds to send as Nodisplay: hidden level-3 rows first, then hidden
		// level-2 rows that no level-3 row names as its parent.
		String noDisplay="";
		Cursor c = DatabaseHelper.getInstance(this).rawQuery("SELECT PlatformId FROM messagemenu where HideMenu = ? AND Level=? AND username=? ",new String[]{"1","3",myGlobal.getUserName()});
		c.moveToFirst();         
		while (c.isAfterLast() == false) {
			noDisplay += c.getString(c.getColumnIndex("PlatformId"));
			noDisplay += ",";
			c.moveToNext();
		} 
		c.close();
		
		//查询隐藏第三层的二级栏目
		c = DatabaseHelper.getInstance(this).rawQuery("select PlatformId from messagemenu where _id not in (SELECT distinct parentid FROM messagemenu where level = 3 )  and HideMenu = ? AND Level=? AND username=? ",new String[]{"1","2",myGlobal.getUserName()});
		c.moveToFirst();         
		while (c.isAfterLast() == false) {
			noDisplay += c.getString(c.getColumnIndex("PlatformId"));
			noDisplay += ",";
			c.moveToNext();
		} 
		c.close();
		
		if(noDisplay.isEmpty() == false)
		{
			//去掉多余的","
			noDisplay = noDisplay.substring(0, noDisplay.length()-1);
		}

		AbRequestParams params = new AbRequestParams();
		params.put("PageIndex", ""+currentPage);
		// 20 per page, the same limit LoadLocalMessageList uses for the cache.
		params.put("PageNum", "20");
		params.put("ColumnId", thirdType);
		params.put("Nodisplay",noDisplay);

		
		String urlString = this.getResources().getString(R.string.message_list);
		// The MD5 of "UserName=" plus the encoded name goes into the query string next to the
		// encoded name itself.
		String strMD5 = Common.GetMD5Str("UserName=" + Uri.encode(myGlobal.getUserName()));
		urlString = urlString + "?MD5=" +strMD5 + "&UserName=" +Uri.encode(myGlobal.getUserName());		
		String content = Common.GetHttpPost(urlString, params.toString());
		try {
			//清空数据
			newsListArray = new ArrayList<NewsItem>();

			// A reply that is not a JSON object throws JSONException here and ends in the toast
			// below, with newsListArray left empty.
			JSONObject jsonObject = new JSONObject(content);

			// Total is stored on the application object on every successful parse.
			myGlobal.setMessageCount(jsonObject.getInt("Total"));
			
			//只有在主界面(MainActivity)的页面里才有主界面的ViewPager,其他时候显示空列表
			if(jsonObject.getInt("Total") == 0 && isChild())
			{			
				//在主线程切换页面
				final ViewPager mainViewPager = myGlobal.getMainViewPager();
				// Posted to the pager so the page change runs on the thread that owns the view. It
				// happens only when this activity is hosted as a child and the server reports no
				// messages; the main pager then moves to page index 2.
				mainViewPager.post(new Runnable() {
					@Override
					public void run() {
						mainViewPager.setCurrentItem(2);
					}
				});
			}
			
			// Only the first fetch broadcasts the difference from the saved total; for example,
			// saved 15 and Total 18 sends newtotal "3". With nothing saved yet the default 0 is
			// used, so the whole Total is sent.
			if(hasInit == false){
			
				Intent intent = new Intent("refresh_totalnum");
				
				intent.putExtra("type","message");
				
				intent.putExtra("newtotal", ""+(jsonObject.getInt("Total") - sp.getInt("messagetotal", 0)));

				mContext.getApplicationContext().sendBroadcast(intent);
				hasInit = true;
			}
			
			// Saved after the broadcast, so a later activity instance compares against this fetch.
			editor.putInt("messagetotal", jsonObject.getInt("Total"));
			editor.commit();

			JSONArray newsInfoList = jsonObject.getJSONArray("SMSInfo");

			if(newsInfoList.length()>0)
			{
			
			if(currentPage ==1 && firstType.isEmpty())
			{
				String s="delete from message where username='"+myGlobal.getUserName()+"'";
			}
			}
			
			for (int i = 0; i < newsInfoList.length(); i++) {
				// _type lists every category path of the message between '|' separators. For
				// example, first 1 with second 2 holding columns 3 and 4 gives "|1,2,3|1,2,4|",
				// and a first level with no second levels gives "|1|".
				String _type = "";

				// Only the first entry of ItemTypeList is read. An empty ItemTypeList throws
				// JSONException, which stops the rest of the page.
				String firstLevelID = newsInfoList.getJSONObject(i).getJSONArray("ItemTypeList").getJSONObject(0).getString("PlatformId");

				JSONArray secondLevel = newsInfoList.getJSONObject(i).getJSONArray("ItemTypeList").getJSONObject(0).getJSONArray("Item");
				if (secondLevel.length() == 0) {
					_type += "|";
					_type += firstLevelID;
				}

				for (int q = 0; q < secondLevel.length(); q++) {

					String secondLevelID = secondLevel.getJSONObject(q).getString("ItemId");
					JSONArray thirdLevel = newsInfoList.getJSONObject(i).getJSONArray("ItemTypeList").getJSONObject(0).getJSONArray("Item").getJSONObject(q).getJSONArray("Column");
					if (thirdLevel.length() == 0) {
						_type += "|";
						_type += firstLevelID + "," + secondLevelID;
					}

					for (int v = 0; v < thirdLevel.length(); v++) {

						String thirdLevelID = thirdLevel.getJSONObject(v).getString("ColumnId");

						_type += "|";
						_type += firstLevelID + "," + secondLevelID + "," + thirdLevelID;

					}
				}
				_type += "|";
				List<TagsItem> tagsList = new ArrayList<TagsItem>();

				ContentValues cv = new ContentValues();

				cv.put("MessageId", newsInfoList.getJSONObject(i).getString("MessageId"));
				cv.put("Introduction", newsInfoList.getJSONObject(i).getString("Introduction"));
				cv.put("Content", newsInfoList.getJSONObject(i).getString("Content"));
				cv.put("UserName",myGlobal.getUserName());
				cv.put("CreateTime", newsInfoList.getJSONObject(i).getString("UpLastTime"));
				cv.put("ItemType", _type);
				cv.put("LogTime", "");
				cv.put("Top",newsInfoList.getJSONObject(i).getInt("IsTop"));
				
				// A message already stored for this user is not inserted again, and its saved
				// IsRead flag decides hasRead; a new message is inserted and starts unread.
				Cursor myCur = DatabaseHelper.getInstance(this).rawQuery("select * from message WHERE MessageId=?  AND UserName=?", new String[] {newsInfoList.getJSONObject(
								i).getString("MessageId"),myGlobal.getUserName() });

				Boolean hasRead = false;
				if (myCur.moveToFirst()){
					
					if(myCur.getInt(myCur.getColumnIndex("IsRead"))==1)
					{
						hasRead = true;
					}
					
				}else{
					DatabaseHelper.getInstance(this).insert("message", null, cv);
				}

				// Items from the server carry Title, Image, IsTop and PlatformId, unlike the
				// cached items built in LoadLocalMessageList.
				newsListArray.add(new NewsItem(newsInfoList.getJSONObject(i)
						.getString("MessageId"), newsInfoList
						.getJSONObject(i).getString("Title"), newsInfoList
						.getJSONObject(i).getString("Content"), newsInfoList
						.getJSONObject(i).getString("Image"), newsInfoList
						.getJSONObject(i).getString("UpLastTime"), newsInfoList
						.getJSONObject(i).getString("Introduction"),
							1, hasRead, newsInfoList
								.getJSONObject(i).getInt("IsTop"), newsInfoList
						.getJSONObject(i).getString("PlatformId")));
				
				
				myCur.close();
			}
		} catch (JSONException e) {
			// 网络返回错误
			showToastInThread("网络发生故障，请再次刷新！");
			// Items parsed before the failure stay in newsListArray and are still shown by the
			// task's update().
			e.printStackTrace();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Starts or brings up the activity registered under id in manager and returns its window's
	 * decor view, for embedding in another layout.
	 */
	private View getView(String id, Intent intent) {
		return manager.startActivity(id, intent).getDecorView();
	}
	
	private void CloseActivity()
	{
		this.finish();
		
	}

	@Override
	protected void onDestroy() {
		// Both receivers registered in onCreate are unregistered before the activity is torn down.
		unregisterReceiver(mReceiver);
		unregisterReceiver(mReceiver4);
		super.onDestroy();
	}

	/**
	 * 返回键关闭界面

	* @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {   
		
		// Back finishes the activity and consumes the event; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			CloseActivity();
			return true;
		}   
		return super.onKeyDown(keyCode, event);
	}  
}
