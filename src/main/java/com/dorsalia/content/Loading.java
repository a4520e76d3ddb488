/*
 * Splash screen that, after a short countdown, logs in automatically with the credentials stored
 * in the local login table. With a network, the stored credentials are sent to the login URL:
 * result "0" leads to the main navigation screen and anything else to the login screen. Without a
 * network, the stored credentials are accepted without a server check. Both routes finish this
 * activity.
 */
package com.dorsalia.content;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.ab.activity.AbActivity;
import com.ab.bitmap.AbImageDownloader;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.dorsalia.newicis.Common;
import com.dorsalia.newicis.DatabaseHelper;
import com.dorsalia.newicis.R;
import com.flurry.android.FlurryAgent;
import com.kevin.NavActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class Loading extends AbActivity
{
	private ImageView startButton;
	/**
	 * The first tick is posted one second after onCreate and each tick subtracts 1. Starting from
	 * 3, ticks at 1, 2 and 3 seconds bring it to 0, and LoginAction runs at about 4 seconds.
	 */
	private int recLen = 3;//跳过倒计时
	private String _userName;
	private String _password;
	/**Timer**/
	Handler handler = new Handler();
	/**
	 * Reposts itself every second until the countdown reaches zero, then starts login once.
	 */
	Runnable runnable = new Runnable(){
        @Override
        public void run(){
        	if(recLen > 0){
        		recLen--;
        		handler.postDelayed(this, 1000);
        	}else{
        		LoginAction();
        	}
        }      
    };
	private AbHttpUtil mAbHttpUtil = null;
    private AbImageDownloader mAbImageDownloader = null;
    @SuppressWarnings("deprecation")
	private ImageView mShowPicture;
    private TelephonyManager tm;
    private MyApplication myGlobal;
	/**
	 * 界面的跟踪
	 */
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.logEvent("open");
	}
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.loading); 
        myGlobal = (MyApplication) getApplication();
		startButton = (ImageView)findViewById(R.id.left_arrow);
		tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		mAbHttpUtil = AbHttpUtil.getInstance(this);
        mAbImageDownloader = new AbImageDownloader(this);
        mAbImageDownloader.setType(2);
        mShowPicture =(ImageView)findViewById(R.id.guide_picture);
        mShowPicture.setImageDrawable(getResources().getDrawable(R.drawable.loading_bg));
        // The arrow starts hidden, so while it stays hidden the countdown is the only route into
        // LoginAction shown here.
        startButton.setVisibility(View.GONE);
        startButton.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
            	LoginAction();
            }
        });
        handler.postDelayed(runnable, 1000);
    }
	
    private void LoginAction()
    {
    	showProgressDialog("请稍候,正在加载...");
        // Only the first row of the login table is used; with no row the user goes straight to the
        // login screen.
        Cursor c = DatabaseHelper.getInstance(this).rawQuery("select * from login", new String[0]);
		 if(c.moveToFirst()) 
		 {
			 _userName = c.getString(c.getColumnIndex("username"));
			 _password = c.getString(c.getColumnIndex("password"));
			 c.close(); 
			 if(detect())
			 {
				String urlString = getResources().getString(R.string.login_url);
				// DeviceNo is the device id joined to the user name. Every value is URI-encoded
				// before the MD5 is taken, and the same encoded string is appended after it, so
				// signature and query match.
				String Param = "UserName="+Uri.encode(_userName)+"&Password="+Uri.encode(_password)+"&DeviceNo="+Uri.encode(tm.getDeviceId()+_userName)+"&D_type=Android"; 
				urlString+="?MD5="+Common.GetMD5Str(Param)+"&"+Param.toString();
				mAbHttpUtil.get(urlString, new AbStringHttpResponseListener() {
		            @Override
		            public void onSuccess(int statusCode, String content) 
		            {
		                 Log.d("LILEI", content);
		            	 try 
		        		 {
							  JSONObject tt = new JSONObject(content);
							  // Any result other than "0" (compared case-insensitively) counts as
							  // a rejected login.
							  if(!tt.getString("result").equalsIgnoreCase("0"))
			 				  {
							  	 GotoLogin();
			 				  }
							  else
							  {
								  // IsCompanyGroup equal to 1 grants the "qiyequan" permission;
								  // any other value revokes it.
								  if(tt.getJSONObject("UserInfo").getInt("IsCompanyGroup") == 1)
								  {
									  myGlobal.setPermission("qiyequan", true);
								  }
								  else
								  {
									  myGlobal.setPermission("qiyequan", false);
								  }
								  LoginSuccess();
							  }
						} catch (JSONException e) 
						{
							e.printStackTrace();
							// A response that is not the expected JSON is treated the same as a
							// rejected login.
							GotoLogin();
						} 
		            }
		            @Override
		            public void onFailure(int statusCode, String content,Throwable error) 
		            {
		            	showToast("网络错误，请检查网络设置!");
		            	GotoLogin();
		            }
		            @Override
		            public void onStart()
		            {
		            	 Log.d("LILEI", "开始加载登陆!");
		            }
		            @Override
		            public void onFinish() {
		            	removeProgressDialog();
		            }
		        });
			 }
			 else
			 {
				 // Offline, the stored credentials are used without verification.
				 LoginSuccess();
			 } 
		 }
		 else
		 {
			 c.close();
			 GotoLogin();
		 }
    }
    private void GotoLogin()
    {
    	// Push is stopped before the login screen opens, while LoginSuccess starts it.
    	myGlobal.StopPush();
		Intent intent = new Intent(this, Login.class);
		startActivity(intent);
		finish();
    }
    private void LoginSuccess()
    {
    	// Stores the credentials globally and marks the user logged in before push starts and
    	// navigation opens.
    	myGlobal.setUserName(_userName);
	    myGlobal.setUserPassword(_password);
	    myGlobal.setLoginStatus(true);
	    myGlobal.StartPush();
	    Intent intent = new Intent(this, NavActivity.class);
	    startActivity(intent);
	    finish();
    }
	@Override
	protected void onResume() {		
		JPushInterface.onResume(this);
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		// Removes any pending tick so the countdown cannot trigger login after this activity is
		// destroyed.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}
	@Override
	protected void onPause() {
		JPushInterface.onPause(this);
		super.onPause();
	}
	/**
	 * True only when an active network exists and reports itself available.
	 */
	private boolean detect(){
		ConnectivityManager connectivitymanager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean flag = false;
		if(connectivitymanager != null)
		{
			NetworkInfo networkinfo = connectivitymanager.getActiveNetworkInfo();
			if(networkinfo != null && networkinfo.isAvailable())
				flag = true;
		}
		return flag;
	}
}
