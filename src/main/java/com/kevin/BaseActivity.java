/*
 * Base for the app's activities: it locks portrait orientation, keeps the application object in a
 * public field and holds one HttpUtils per activity for requests. It also offers a modal progress
 * dialog and a short toast. HideLoading dismisses whichever dialog the last ShowLoading call
 * stored, so it needs a prior ShowLoading.
 */
package com.kevin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.Toast;

import com.dorsalia.content.MyApplication;
import com.dorsalia.newicis.R;
import com.lidroid.xutils.HttpUtils;

public class BaseActivity  extends Activity {

	public MyApplication application;
	
	//网络请求框架
	public HttpUtils http =new HttpUtils();
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		application=(MyApplication)getApplication();
	}
	private ProgressDialog progressDialog;
	public void ShowLoading(String title,String content){
		// The dialog is indeterminate and not cancelable, so it stays up until HideLoading is
		// called.
		progressDialog = ProgressDialog.show(this,title,content,true,false);//这个会把后面的操作屏蔽，就是不能点击后面的操作了
	};
	 public void HideLoading(){
		progressDialog.dismiss();
	};
	
	public void ShowLoading(){
		progressDialog = ProgressDialog.show(this,"",getResources().getString(R.string.loading_content),true,false);//这个会把后面的操作屏蔽，就是不能点击后面的操作了
	};

	 public void ShowToast(String content){
		 Toast.makeText(getApplicationContext(),
				 content, Toast.LENGTH_SHORT)
					.show();
	 };
	 

	 
}
