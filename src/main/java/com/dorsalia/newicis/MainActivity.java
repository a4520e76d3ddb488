package com.dorsalia.newicis;

import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.ab.activity.AbActivity;
import com.ab.view.slidingmenu.SlidingMenu;
import com.dorsalia.content.InternationalList;
import com.dorsalia.content.MessageList;
import com.dorsalia.content.MyApplication;
import com.dorsalia.content.NewsList;
import com.dorsalia.content.Setting;
import com.dorsalia.content.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends AbActivity {
	private List<View> lists=new ArrayList<View>();
	private ViewPagerAdapter viewPagerAdapter;  
	private ViewPager viewPager;   
	private HashMap<String,String> viewMap; 
	private LocalActivityManager manager = null;  
	private ImageView menu0;  
    private ImageView menu1; 
    private ImageView menu2;  
    private ImageView menu3;
    private int initIndex=0;//默认首页
    private TextView newstotal;
    private TextView messagetotal;
    private TextView intertotal;
    private SlidingMenu menu;  
    private MyApplication myGlobal;
    private BroadcastReceiver mReceiver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        myGlobal=(MyApplication) getApplication();
        InitNewsSlideMenu();
        viewMap=new HashMap<String, String>();
        // Single mode keeps only one embedded activity resumed. dispatchCreate must run before any
        // startActivity call in the Load methods.
        manager = new LocalActivityManager(MainActivity.this, true);  
        manager.dispatchCreate(savedInstanceState);
        newstotal=(TextView)findViewById(R.id.newstotal);
        messagetotal=(TextView)findViewById(R.id.messagetotal);
        intertotal=(TextView)findViewById(R.id.intertotal);
        
        // The adapter reads this same list, so each Load method calls notifyDataSetChanged after
        // adding a view.
        viewPagerAdapter=new ViewPagerAdapter(lists);
		viewPager=(ViewPager)findViewById(R.id.tabpager);
		// The pager is shared through the application so other screens can switch pages.
		myGlobal.setMainViewPager(viewPager);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		viewPager.setAdapter(viewPagerAdapter);
		
        mReceiver=new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
            	String total=intent.getStringExtra("newtotal");
            	// The newtotal extra must be a decimal integer string and the type extra must be
            	// present. A count of zero or less leaves the badges as they are.
            	if(Integer.parseInt(total)>0){
            		if (intent.getStringExtra("type").equals("news")) {
                		newstotal.setBackgroundDrawable(getResources().getDrawable(R.drawable.totalnum));
                		newstotal.setVisibility(View.VISIBLE);
                		// The badge shows at most two digits, so a count of 100 or more shows
                		// "..." instead.
                		if(Integer.parseInt(total)<100){
                			newstotal.setText(total);
                		}else{
                			newstotal.setText("...");
                		}
                	} else if(intent.getStringExtra("type").equals("international")){
                		intertotal.setBackgroundDrawable(getResources().getDrawable(R.drawable.totalnum));
                		intertotal.setVisibility(View.VISIBLE);
                		if(Integer.parseInt(total)<100){
                			intertotal.setText(total);
                		}else{
                			intertotal.setText("...");
                		}
                	}else {
                	    messagetotal.setBackgroundDrawable(getResources().getDrawable(R.drawable.totalnum));
                	    messagetotal.setVisibility(View.VISIBLE);
                	    if(Integer.parseInt(total)<100){
                			messagetotal.setText(total);
                		}else{
                			messagetotal.setText("...");
                		}
                	}
            	}
            }            
        };
        // The receiver is registered here and removed in onDestroy. The two calls must stay paired
        // or the receiver outlives the activity.
        IntentFilter intentFilter=new IntentFilter("refresh_totalnum");
        registerReceiver(mReceiver, intentFilter);
		InitViewPagerChange();
		// The call order fixes the page positions: NewsList 0, MessageList 1, InternationalList 2,
		// Setting 3. ChangeSelectStatus, the icon indices and the notification jump to page 1 all
		// rely on this order.
		LoadNewsList();
		LoadMessageList();
		LoadInternationalList();
		LoadSetting();
		
		//jpush message
        Bundle bundle = getIntent().getExtras();  
        // Extras are present when the activity is launched with them, as from a push notification.
        // The alert text then picks the start page.
        if(bundle!=null){
        	String value="";        
	        for (String key : bundle.keySet()) {
	        	if(key.equals(JPushInterface.EXTRA_ALERT))
	        	{
	        		value=bundle.getString(key);
	        	}
	        }
	        Log.i("value", value);
	        // An alert containing this text opens the message page. Any other alert, or no alert
	        // (value stays empty), opens the news page.
	        if(value.contains("新短消息"))
	        {
	        	viewPager.setCurrentItem(1);
	        }else{
	        	viewPager.setCurrentItem(0);
	        }
        }
        
    }
    //初始化新闻列表侧向菜单
    private void InitNewsSlideMenu(){
    	//新闻主菜单
    	menu = new SlidingMenu(MainActivity.this);
		menu.setMode(0);
		menu.setTouchModeAbove(2);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(this, 1);		
		menu.setMenu(R.layout.newslist_sliding_menu);
		
		// The menu is stored in the application so other screens can reach it.
		MyApplication myGlobal=(MyApplication) getApplication();
		myGlobal.setMenu(menu);  
		
    }
    
    //初始化消息对象
    private void LoadMessageList(){		
		// 获取新的显示视图   
		Intent intent=new Intent(MainActivity.this,MessageList.class);
  	    lists.add(getView("MessageList", intent));
  	    viewMap.put("MessageList", String.valueOf(viewMap.size()));
		// 通知数据集更新
  	    viewPagerAdapter.notifyDataSetChanged();        
	}
    //初始化新闻对象
    private void LoadNewsList(){		
		// 获取新的显示视图   
		Intent intent=new Intent(MainActivity.this,NewsList.class);
  	    lists.add(getView("NewsList", intent));
  	    viewMap.put("NewsList", String.valueOf(viewMap.size()));
		// 通知数据集更新
  	    viewPagerAdapter.notifyDataSetChanged();        
	}
    
    private void LoadInternationalList(){
   	    // 获取新的显示视图   
  	    Intent intent=new Intent(MainActivity.this,InternationalList.class);
  	    // Inserting at position 2 needs at least two pages already in the list, otherwise add
  	    // throws IndexOutOfBoundsException.
  	    lists.add(2,getView("InternationalList", intent));
  	    // The stored index is the map size before this entry. It equals the page position only
  	    // when pages are loaded in the order above.
  	    viewMap.put("InternationalList", String.valueOf(viewMap.size()));
  	    viewPagerAdapter.notifyDataSetChanged();
    }
    
    private void LoadSetting(){
    	// 获取新的显示视图   
  	    Intent intent=new Intent(MainActivity.this,Setting.class);
  	    lists.add(getView("Setting", intent));
  	    viewMap.put("Setting", String.valueOf(viewMap.size()));
		// 通知数据集更新
  	    viewPagerAdapter.notifyDataSetChanged();        
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    
    /*
     * 初始化选项菜单
     */
	private void InitViewPagerChange() {

		menu0 = (ImageView) findViewById(R.id.imageButton1);   
	    menu1 = (ImageView) findViewById(R.id.imageButton2); 
	    menu2 = (ImageView) findViewById(R.id.imageButton3);
	    menu3 = (ImageView) findViewById(R.id.imageButton4);
	    menu0.setImageDrawable(getResources().getDrawable(R.drawable.menu_1_on));
	    
	    menu0.setOnClickListener(new View.OnClickListener() {  
	  
	        public void onClick(View arg0) {  
	        	// A page missing from viewMap is loaded first, so the lookup below finds its key.
	        	// Positions are stored as strings and parsed back.
	        	if(!viewMap.containsKey("NewsList"))
				{
			    	LoadNewsList();
				}
	           //当点击图标时候实现页面切换，下面是调用的ViewPager对象的方法  
	           viewPager.setCurrentItem(Integer.parseInt(viewMap.get("NewsList")));
	           newstotal.setVisibility(View.INVISIBLE);
	           initIndex=0; 
	           if(myGlobal.getMessageCount()==0){
	        	          	   
	           }
	           ChangeSelectStatus(initIndex);
	           newstotal.setVisibility(View.INVISIBLE);
	        }

	     }); 

	    menu1.setOnClickListener(new View.OnClickListener() {  
	  
	        public void onClick(View arg0) {  
	        	if(!viewMap.containsKey("MessageList"))
				{
			    	LoadMessageList();
				}
	           //当点击图标时候实现页面切换，下面是调用的ViewPager对象的方法  
	           viewPager.setCurrentItem(Integer.parseInt(viewMap.get("MessageList")));
	           messagetotal.setVisibility(View.INVISIBLE);
	           //设置初始值
	           initIndex=1; 
	           if(myGlobal.getMessageCount()==0){
	        	          	
	           }
	           ChangeSelectStatus(initIndex);
	           messagetotal.setVisibility(View.INVISIBLE);
	        }
	     }); 
	    
	    menu2.setOnClickListener(new View.OnClickListener() {  
		  
	        public void onClick(View arg0) {  
	        	if(!viewMap.containsKey("InternationalList"))
				{
			    	LoadInternationalList();
				}

	        	Intent intent = new Intent("refresh_favoritelist");
		        MainActivity.this.sendBroadcast(intent);
	    	    
	           //当点击图标时候实现页面切换，下面是调用的ViewPager对象的方法  
	           viewPager.setCurrentItem(Integer.parseInt(viewMap.get("InternationalList")));
	           //设置初始值
	           initIndex=2;
	           if(myGlobal.getInternationCount()==0){
	        	          	   
	           }
	           ChangeSelectStatus(initIndex);
	           intertotal.setVisibility(View.INVISIBLE);
	        }
	      }); 
	    
	    menu3.setOnClickListener(new View.OnClickListener() {  
		  
	        public void onClick(View arg0) {  
	        	if(!viewMap.containsKey("Setting"))
				{
			    	LoadSetting();
				}
	           //当点击图标时候实现页面切换，下面是调用的ViewPager对象的方法  
	           viewPager.setCurrentItem(Integer.parseInt(viewMap.get("Setting")));
	           //设置初始值
	           initIndex=3;  
	           // ChangeSelectStatus also runs from onPageSelected on swipes, so icon changes
	           // belong there rather than in the click handlers.
	           ChangeSelectStatus(initIndex);
	           
	        }
	     });  
	}
	//对被选中的改变图片
	private void ChangeSelectStatus(int pageIndex){
		//所有图片灰化
		menu0.setImageDrawable(getResources().getDrawable(R.drawable.menu_1));
		menu1.setImageDrawable(getResources().getDrawable(R.drawable.menu_2));
		menu2.setImageDrawable(getResources().getDrawable(R.drawable.menu_3));
		menu3.setImageDrawable(getResources().getDrawable(R.drawable.menu_4));
		//被选中的图标高亮
		switch(pageIndex){
		   // Pages 0 and 1 also broadcast, so their side menus refresh to match the active list.
		   case 0:
		   {
			   Intent intent = new Intent("refresh_news_slide");
			   sendBroadcast(intent);			   
		       menu0.setImageDrawable(getResources().getDrawable(R.drawable.menu_1_on));		 
		   }
		   break;
		   case 1:
		   {
			   Intent intent2 = new Intent("refresh_message_slide");
		       sendBroadcast(intent2);
		       menu1.setImageDrawable(getResources().getDrawable(R.drawable.menu_2_on));		    
		   }
		   break;
		   case 2:
		    menu2.setImageDrawable(getResources().getDrawable(R.drawable.menu_3_on));
			break;
		   case 3:
		    menu3.setImageDrawable(getResources().getDrawable(R.drawable.menu_4_on));		    
			break;
		}
	}
	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{  	  
        public void onPageScrollStateChanged(int arg0) {  	  
        }  
        public void onPageScrolled(int arg0, float arg1, int arg2) {  
        }  
        /**
         * Fires for swipes, and for setCurrentItem when the page actually changes.
         */
        public void onPageSelected(int arg0) 
        {
	        // 当视图在移动时，改变光标图片  
           ChangeSelectStatus(arg0);
        }  

	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	 // 通过activity获取视图  
	private View getView(String id, Intent intent) {  
	        // The embedded activity's decor view becomes the page. The id is its key in the
	        // manager.
	        return manager.startActivity(id, intent).getDecorView();  
	 }  

}
