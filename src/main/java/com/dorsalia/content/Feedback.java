/*
 * Collects a user's feedback text, posts it to a server address read from resources, and reports
 * the outcome with toasts. A submit tap trims the text; empty input only shows a prompt. Otherwise
 * the request carries the user name from the application object and the feedback in the POST body,
 * and a digest plus the user name in the query string. A JSON reply whose "result" is "true"
 * counts as success. A progress dialog covers the request from its start to its finish, and the
 * return image or the back key closes the screen.
 */
package com.dorsalia.content;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.dorsalia.newicis.Common;
import com.dorsalia.newicis.R;

import org.json.JSONException;
import org.json.JSONObject;

public class Feedback extends AbActivity {

	private TabHost tabHost;
	private MyApplication myGlobal;
	private ImageView aboutReturn;
	private ImageView submitBtn;
	private EditText feedbackStr;
	private AbHttpUtil mAbHttpUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		myGlobal = (MyApplication) getApplication();
		tabHost = myGlobal.getSettingTabhost();
		// The instance is tied to this activity's context and is reused for the post below.
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		
		
		aboutReturn = (ImageView) findViewById(R.id.detail_return);
		aboutReturn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Feedback.this.finish();
			}
		});
		feedbackStr = (EditText)findViewById(R.id.editText_feedback);
		submitBtn = (ImageView)findViewById(R.id.submit_feedback);
		submitBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String feddback = feedbackStr.getText().toString().trim();
				if(feddback.isEmpty()){
					showToast("请输入反馈意见!");
				}else{
					String urlString = getResources().getString(R.string.feedback_url);
					AbRequestParams params  = new AbRequestParams();
					params.put("UserName", myGlobal.getUserName());
					// the MD5 covers only the user name, taken before the feedback text is added
					String md5 = Common.GetMD5Str(params.getParamString());
					// Added after the digest, so the feedback text is not part of the hashed
					// string, while UserName appears both in the body and in the query.
					params.put("FeedBack",feddback);
					Log.i("url",urlString+"?MD5="+md5+"&UserName="+myGlobal.getUserName());
					mAbHttpUtil.post(urlString+"?MD5="+md5+"&UserName="+myGlobal.getUserName(), params, new AbStringHttpResponseListener()
					{

						@Override
						public void onSuccess(int statusCode, String content) {
							try {
								JSONObject jsonObject = new JSONObject(content);
								// A reply that is not JSON, or has no "result" key, throws
								// JSONException and ends in the same failure toast as a non-true
								// result.
								String result = jsonObject.getString("result");
								// equalsIgnoreCase means "True" or "TRUE" also count as success.
								if(result.equalsIgnoreCase("true")){
									showToast("提交成功，谢谢您的支持！");
									// The text is cleared only on success, so a failed submit
									// keeps it for another try.
									feedbackStr.setText("");
								}else{
									showToast("提交失败！");
								}
							} catch (JSONException e) {
								e.printStackTrace();
								showToast("提交失败！");
							}
						}

						// 失败，调用
						@Override
						public void onFailure(int statusCode, String content,Throwable error) {
							showToast(error.getMessage());
						}

						// 开始执行前
						@Override
						public void onStart() {
							showProgressDialog2();
						}

						// 完成后调用，失败，成功
						@Override
						public void onFinish() {
							// Runs after either onSuccess or onFailure, so the dialog opened in
							// onStart is removed on both paths.
							removeProgressDialog();
						}
						
					});
				}
			}
		});
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.feedback, menu);
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i("keyCodekeyCodekeyCodekeyCodekeyCode", keyCode+"");
		// Back closes the activity at once and reports the key as handled; every other key goes to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
