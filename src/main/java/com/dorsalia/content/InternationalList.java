/*
 * Shows a pull-to-refresh list of international news for the logged-in user, first filled from the
 * local "international" table and then replaced by a page from the server. Refresh and load-more
 * run as task-pool items: each get() fetches a page through InitNewsList, and each update()
 * applies the result. InitNewsList fills newsListArray, which update() copies into totalListArray
 * and then clears. newsListArray is therefore a hand-off buffer, while totalListArray is the list
 * the adapter shows. Every fetched item is upserted into the local table, and the first successful
 * parse broadcasts how many items are new since the last saved total.
 */
package com.dorsalia.content;

import android.app.LocalActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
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

import com.ab.activity.AbActivity;
import com.ab.bitmap.AbImageDownloader;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.task.AbTaskPool;
import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.ab.view.sliding.AbSlidingPlayView;
import com.ab.view.slidingmenu.SlidingMenu;
import com.dorsalia.model.NewsItem;
import com.dorsalia.model.TagsItem;
import com.dorsalia.newicis.Common;
import com.dorsalia.newicis.DatabaseHelper;
import com.dorsalia.newicis.R;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InternationalList extends AbActivity {
	
	/**列表*/
	private AbPullListView mAbPullListView = null;
	/**页数*/
	private int currentPage = 1;
	/**任务池*/
	private AbTaskPool mAbTaskQueue = null;
	private LocalActivityManager manager = null;
	/** ListView中的图片文字适配器 **/
	private NewsListAdapter myListViewAdapter = null;
	/** 新闻列表 **/
	private List<NewsItem> newsListArray = null;
	/** 新闻列表 **/
	private List<NewsItem> totalListArray = null;
	/** Image滑动 **/
	private AbSlidingPlayView mSlidingPlayView = null;
	/** 异步图片下载实例 **/
	private AbImageDownloader mAbImageDownloader = null;
	/** 左上角Menu切换按钮 **/
	private ImageView slideMenu = null;
	public SlidingMenu menu = null;
	/** 记录左侧菜单栏目第一层数据 **/
	private Map<String ,String> firstLevelMap = null;
	/** 记录左侧菜单栏目第二层数据 **/
	private Map<String ,String> secondLevelMap = null;
	/** 记录左侧菜单栏目第三层数据 **/
	private Map<String ,String> thirdLevelMap = null;
	/** Web请求相关 **/
	private AbHttpUtil mAbHttpUtil = null;
	/**
	 * Sent as PlatformId; together with secondType (ItemsId) and thirdType (ColumnId), these start
	 * empty and are not changed anywhere in this class.
	 */
	private String firstType = "";
	private String secondType = "";
	private String thirdType = "";
	/**
	 * Sent as TagId and reset on every pull-to-refresh, so a refresh always drops any tag filter.
	 */
	private String searchTagID = "";
	private boolean hasLocalRecord = false;
	/**
	 * Guards the new-item broadcast so it is sent at most once per activity instance, on the first
	 * page parsed far enough to read Total.
	 */
	private boolean hasInit = false;
	
	/**
	 * Broadcast intent reused for the new-item count; its extras are filled just before the single
	 * send in InitNewsList.
	 */
	private Intent intent;
	private Context mContext;
	private TelephonyManager tm;
	private MyApplication myGlobal;
	/**
	 * The "Setting" preferences keep "intertotal", the last server Total, which is the baseline
	 * for the new-item count.
	 */
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	/**控制**/
	private ImageView search_btn;
	private ImageView detail_return;
	/**
	 * 界面的跟踪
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
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.internationallist);
		intent = new Intent("refresh_totalnum");
		tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		sp = getSharedPreferences("Setting", MODE_PRIVATE);
		editor = sp.edit();
		mContext = this;
		mAbTaskQueue = AbTaskPool.getInstance();
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		manager = new LocalActivityManager(this, true);
		manager.dispatchCreate(savedInstanceState);
		mAbImageDownloader = new AbImageDownloader(this);
		myGlobal = (MyApplication) getApplication();
		search_btn = (ImageView) findViewById(R.id.search_btn);
		search_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(InternationalList.this, Search.class);
				intent.putExtra("type", "list");
				intent.putExtra("viewtype", 2);
				InternationalList.this.startActivityForResult(intent, 0);
			}
		});
		detail_return = (ImageView) findViewById(R.id.detail_return);
		detail_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getTitleBar().setVisibility(View.GONE);
		
		mAbPullListView = (AbPullListView)findViewById(R.id.mListView);
		mAbPullListView.setPullRefreshEnable(true);
		mAbPullListView.setPullLoadEnable(true);
		totalListArray = new ArrayList<NewsItem>();
		/** 列表点击：标记已读并打开详情（position含下拉头部，需减1） **/
		mAbPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				Intent intent = new Intent();
				// Only the in-memory item is marked read here; the table's IsRead column is not
				// written by this handler.
				totalListArray.get(position - 1).setRead(true);
				myListViewAdapter.notifyDataSetChanged();
				intent.putExtra("type", "international");
				// Passing the NewsItem itself as an extra requires it to be Serializable or
				// Parcelable.
				intent.putExtra("detail", totalListArray.get(position - 1));
				intent.putExtra("viewtype", 2);
				intent.setClass(InternationalList.this, NewsDetail.class);
				InternationalList.this.startActivityForResult(intent, 0);
			}
		});
		
		// Refresh task: get() fetches page 1, and update() replaces the whole displayed list with
		// it.
		AbTaskItem item1 = new AbTaskItem();
		item1.listener = new AbTaskListener() {
			@Override
			public void update() {
				totalListArray.clear();
				totalListArray.addAll(newsListArray);
				// An empty result hides the list and inflates the empty-state layout into news_c
				// in its place.
				if(totalListArray.size() == 0)
				{
					LayoutInflater inflatnoper = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
					View layout = inflatnoper.inflate(R.layout.noper,null);  
					mAbPullListView.setVisibility(View.GONE);
					LinearLayout lin = (LinearLayout)findViewById(R.id.news_c);
					lin.addView(layout, new ViewGroup.LayoutParams(layoutParamsFW));
				}
				myListViewAdapter.notifyDataSetChanged();
				// Clearing the buffer keeps a later load-more update from appending these items a
				// second time.
				newsListArray.clear();
				mAbPullListView.stopRefresh();
				// Also removes the dialog LoadLocalNewsList shows when the table has no rows for
				// this user.
				removeProgressDialog();
			}
			@Override
			public void get() {
				if(Common.detect(InternationalList.this)){
					currentPage = 1;
					InitNewsList();	
				}else{
					showToastInThread("网络中断,请检查您的网络设置！");
				}
			}
		};
		
		// Load-more task: get() fetches the next page, and update() appends it to what is already
		// shown.
		AbTaskItem item2 = new AbTaskItem();
		item2.listener = new AbTaskListener() 
		{
			@Override
			public void update() 
			{
				if(newsListArray != null && newsListArray.size() > 0){
					totalListArray.addAll(newsListArray);
					myListViewAdapter.notifyDataSetChanged();
					newsListArray.clear();
					//开启下一页加载
					mAbPullListView.stopLoadMore(true);
					mAbPullListView.requestLayout();
				}else{
					// An empty or missing page passes false, the opposite of the enable-next-page
					// call above.
					mAbPullListView.stopLoadMore(false);
				}
			}
			@Override
			public void get() 
			{
				try {
					if(Common.detect(InternationalList.this))
					{
						currentPage++;
						InitNewsList();
					}else{
						showToastInThread("网络中断,请检查您的网络设置！");
					}
				} catch (Exception e) 
				{
					// InitNewsList handles JSONException itself, so only other exceptions reach
					// this rollback, which lets the same page be requested again next time.
					currentPage--;
					showToastInThread(e.getMessage());
				}
			}	
		};
		
		AbTaskItem item3 = new AbTaskItem();
		item3.listener = new AbTaskListener() 
		{
			@Override
			public void update() 
			{

			}
			@Override
			public void get() 
			{

			}	
		};
		
		mAbPullListView.setAbOnListViewListener(new AbOnListViewListener() 
		{
			@Override
			public void onRefresh() 
			{
				searchTagID = "";
				if(Common.detect(InternationalList.this)){
					mAbTaskQueue.execute(item1);
				}else{
					// Offline, no task runs to stop the refresh indicator, so it is stopped here.
					mAbPullListView.stopRefresh();
					showToast("网络中断,请检查您的网络设置！");
				}
				
			}
			@Override
			public void onLoadMore() {
				if(Common.detect(InternationalList.this)){
					mAbTaskQueue.execute(item2);
				}else{
					mAbPullListView.stopLoadMore(true);
					showToast("网络中断,请检查您的网络设置！");
				}
			}
		});
		
		// The adapter must exist before LoadLocalNewsList calls notifyDataSetChanged on it, so
		// this order is required.
		InitImagePlayView(this);
		LoadLocalNewsList();
		if(Common.detect(this)){
			mAbTaskQueue.execute(item1);
			mAbTaskQueue.execute(item3);
		}else{
			// With no network no refresh task runs, so this is what removes the dialog
			// LoadLocalNewsList may have opened.
			removeProgressDialog();
		}
	}
	/** 初始化控件 **/
	private void InitImagePlayView(Context context) 
	{	 
		// The adapter wraps totalListArray itself, so changing that list and then calling
		// notifyDataSetChanged is how the view is updated.
		myListViewAdapter = new NewsListAdapter(this, totalListArray,R.layout.newslist_item);
		mAbPullListView.setAdapter(myListViewAdapter);
	}
	/** 获取本地数据 **/
	private void LoadLocalNewsList() 
	{
		newsListArray = new ArrayList<NewsItem>();
		// Reads up to 20 rows for the current user, top-flagged items first and then newest
		// CreateTime first, matching the server's page size of 20.
		Cursor c = DatabaseHelper.getInstance(this).rawQuery("SELECT * FROM international where username = ? order by Top desc,CreateTime desc limit 20", new String[]{myGlobal.getUserName()});
	     if( c.moveToFirst())
	     {
	    	 while(!c.isAfterLast())
	    	 {
		    	 String MessageId = c.getString(c.getColumnIndex("MessageId"));
		    	 String Title = c.getString(c.getColumnIndex("Title"));
		    	 String Content = c.getString(c.getColumnIndex("Content"));
		    	 String Introduction = c.getString(c.getColumnIndex("Introduction"));
		    	 String Image = c.getString(c.getColumnIndex("Image"));
		    	 int Red = c.getInt(c.getColumnIndex("Red"));
		    	 String CreateTime = c.getString(c.getColumnIndex("CreateTime"));
		    	 // Tag is stored as "|id,name|id,name|". For example, "|7,Trade|" splits into ""
		    	 // and "7,Trade"; the empty piece has no comma and is dropped by the length check.
		    	 String[] Tag = c.getString(c.getColumnIndex("Tag")).split("\\|");
		    	 List<TagsItem> tagsList = new ArrayList<TagsItem>();
		    	 for(int t = 0;t<Tag.length;t++)
		    	 {
		    		 String[] oneTag = Tag[t].split(",");
		    		 if(oneTag.length == 2)
		    		 {
		    			 tagsList.add(new TagsItem(oneTag[0],oneTag[1]));
		    		 }
		    	 }
		    	 
		    	 // Local items always start unread; this constructor gets Red but no Top value.
		    	 newsListArray.add(new NewsItem(MessageId,Title,
        				 Content,Image,
        				 CreateTime,Introduction,tagsList,false,Red));
		    	
		    	 c.moveToNext();
	    	 }
	     }
	     else
	     {
	    	 // The progress dialog is shown only when the user has no stored rows; refresh update
	    	 // or the offline branch in onCreate removes it.
	    	 showProgressDialog();	 
	     }
	     c.close();
	     totalListArray.clear();
	     if(newsListArray != null && newsListArray.size() > 0){
	 		totalListArray.addAll(newsListArray);
	 		myListViewAdapter.notifyDataSetChanged();
	 		newsListArray.clear();	
	 	}
	}
	/** 加载列表信息 **/
	private void InitNewsList()
	{
		String noDisplay = "";
		Log.i("noDisplay", noDisplay);
		AbRequestParams params = new AbRequestParams();
		params.put("PlatformId", firstType);
		params.put("ItemsId", secondType);
		Log.i("thirdType", thirdType);
		params.put("TagId", searchTagID);
		params.put("Nodisplay", noDisplay);
		String urlString = getResources().getString(R.string.news_international_url);
		// The MD5 is taken over exactly the query string appended next, so the two strings must
		// stay character-for-character identical. For page 2 both read
		// "UserName=<user>&ColumnId=<thirdType>&PageIndex=2&PageNum=20".
		String MD5 = Common.GetMD5Str("UserName="+myGlobal.getUserName()+"&ColumnId="+thirdType+"&PageIndex="+currentPage+"&PageNum=20");
		urlString = urlString+"?MD5="+MD5+"&UserName="+myGlobal.getUserName()+"&ColumnId="+thirdType+"&PageIndex="+currentPage+"&PageNum=20";
		// The request parameters are sent as the POST body to the signed URL.
		String content = Common.GetHttpPost(urlString,params.toString());
		Log.i("content", content);
		try {	
			// The buffer is replaced before parsing, so a parse error leaves in it only the items
			// added before the failure.
			newsListArray = new ArrayList<NewsItem>();
	    	JSONObject jsonObject = new JSONObject(content);
	    	JSONArray newsInfoList = jsonObject.getJSONArray("InternetNewsInfo");
	    	myGlobal.setInternationCount(jsonObject.getInt("Total"));
	    	if(!hasInit){
	    		intent.putExtra("type", "international");
				// New count = server Total minus the saved intertotal (0 if never saved). For
				// example, Total 57 with 50 saved sends "7".
				intent.putExtra("newtotal", ""+(jsonObject.getInt("Total")-sp.getInt("intertotal", 0)));
				mContext.getApplicationContext().sendBroadcast(intent);
				hasInit = true;
	    	}
	    	
			// The baseline is overwritten on every page that parses this far, load-more pages
			// included, not only the first.
			editor.putInt("intertotal", jsonObject.getInt("Total"));
			editor.commit();
			
			if(newsInfoList.length() > 0 && currentPage==1)
			{
				if(firstType.isEmpty())
				{
					String s = "delete from international where username='"+myGlobal.getUserName()+"'";
				}
			}
			
			for(int i=0,len=newsInfoList.length();i<len;i++)
			{
				String _tag = ""; 
				String _type = "";
				List<TagsItem> tagsList = new ArrayList<TagsItem>();
		        // Builds _tag in the format LoadLocalNewsList splits: tags (3,A) and (5,B) give
		        // "|3,A|5,B|", and no tags gives "|".
		        for(int t = 0,lent=newsInfoList.getJSONObject(i).getJSONArray("Tag").length();t<lent;t++)
		        {
		        	String tagID = newsInfoList.getJSONObject(i).getJSONArray("Tag").getJSONObject(t).getString("TagId");
		        	String tagName = newsInfoList.getJSONObject(i).getJSONArray("Tag").getJSONObject(t).getString("Tag");
		        	tagsList.add(new TagsItem(tagID,tagName));
		        	_tag+="|";
		        	_tag+=tagID+","+tagName;
		        }
				_tag+="|";
				// Only the first ItemTypeList entry is read. _type gets one segment per deepest
				// level present. For example, platform P with item I1 (columns C1, C2) and item I2
				// (no columns) gives "|P,I1,C1|P,I1,C2|P,I2|".
				String firstLevelID = newsInfoList.getJSONObject(i).getJSONArray("ItemTypeList").getJSONObject(0).getString("PlatformId");
				JSONArray secondLevel = newsInfoList.getJSONObject(i).getJSONArray("ItemTypeList").getJSONObject(0).getJSONArray("Item");
				if(secondLevel.length()==0)
				{
					_type+="|";
					_type+=firstLevelID;
				}
				for(int q=0;q<secondLevel.length();q++)
				{
					String secondLevelID = secondLevel.getJSONObject(q).getString("ItemId");
					JSONArray thirdLevel = newsInfoList.getJSONObject(i).getJSONArray("ItemTypeList").getJSONObject(0).getJSONArray("Item").getJSONObject(q).getJSONArray("Column");
					if(thirdLevel.length()==0)
					{
						_type+="|";
						_type+=firstLevelID+","+secondLevelID;
					}
					for(int v = 0;v<thirdLevel.length();v++)
					{
						
						String thirdLevelID = thirdLevel.getJSONObject(v).getString("ColumnId");
						_type+="|";
						_type+=firstLevelID+","+secondLevelID+","+thirdLevelID;
					}
				}
				_type+="|";
				ContentValues cv = new ContentValues();
				cv.put("MessageId", newsInfoList.getJSONObject(i).getString("MessageId"));
				cv.put("Title", newsInfoList.getJSONObject(i).getString("Title"));
				cv.put("Introduction", newsInfoList.getJSONObject(i).getString("Introduction"));
				cv.put("Content", newsInfoList.getJSONObject(i).getString("Content"));
				cv.put("Image", newsInfoList.getJSONObject(i).getString("Image"));
				cv.put("Tag", _tag);
				cv.put("UserName", myGlobal.getUserName());
				cv.put("CreateTime", newsInfoList.getJSONObject(i).getString("UpLastTime"));
				cv.put("ItemType", _type);
				cv.put("LogTime", "");
				cv.put("Top", newsInfoList.getJSONObject(i).getInt("IsTop"));
				cv.put("Red", newsInfoList.getJSONObject(i).getInt("IsRed"));
				// Looks up an existing row for this MessageId and user so the item is updated
				// rather than inserted twice.
				Cursor myCur = DatabaseHelper.getInstance(this).rawQuery("select * from international WHERE MessageId=?  AND UserName=?", new String[]{newsInfoList.getJSONObject(i).getString("MessageId"),myGlobal.getUserName()});
				Boolean hasRead = false;
				if( myCur.moveToFirst()) 
				{
					// cv never sets IsRead to 0, so an update keeps the stored value; a stored 1
					// is also carried into the item's read flag.
					if(myCur.getInt(myCur.getColumnIndex("IsRead"))==1)
					{
						cv.put("IsRead", 1);
						hasRead = true;
					}
					DatabaseHelper.getInstance(this).Update ("international", cv,"MessageId=? AND UserName=?",new String[]{cv.getAsString("MessageId"),myGlobal.getUserName()});
		        }
		        else
		        {
		        	// New rows are inserted without an IsRead value.
		        	DatabaseHelper.getInstance(this).insert ("international", null,cv);
		        }
		        
		        // Unlike the local load, this constructor also receives IsTop.
		        newsListArray.add(new NewsItem(newsInfoList.getJSONObject(i).getString("MessageId"),newsInfoList.getJSONObject(i).getString("Title"),
        				newsInfoList.getJSONObject(i).getString("Content"),newsInfoList.getJSONObject(i).getString("Image"),
        				newsInfoList.getJSONObject(i).getString("UpLastTime"),newsInfoList.getJSONObject(i).getString("Introduction"),tagsList,hasRead,newsInfoList.getJSONObject(i).getInt("IsRed"),newsInfoList.getJSONObject(i).getInt("IsTop")));
				myCur.close();
			}
			
		}
		catch (JSONException e) 
		{
			// On a parse failure the user is asked to refresh again, and whatever items were
			// parsed before the error stay in the buffer.
			showToastInThread("网络发生故障，请再次刷新！");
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

	private View getView(String id, Intent intent) {
		return manager.startActivity(id, intent).getDecorView();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes this screen directly and consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}	

}
