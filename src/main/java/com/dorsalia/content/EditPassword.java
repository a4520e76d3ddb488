/*
 * Collects the current password and a new one typed twice, checks them locally, then sends a
 * signed GET request to change the password of the logged-in user and reports the server's answer
 * in a toast. The progress dialog opened before the request is removed in the listener's onFinish.
 * The return image and the hardware back key both finish the activity.
 */
package com.dorsalia.content;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.dorsalia.newicis.Common;
import com.dorsalia.newicis.R;

import org.json.JSONException;
import org.json.JSONObject;

public class EditPassword extends AbActivity {
	private EditText oldPassword, newPassword, newPassword2;
	private ImageView aboutReturn;
	private TextView confirm_edit_pass_btn;
	private MyApplication myGlobal;
	private AbHttpUtil mAbHttpUtil = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_password);
		myGlobal = ((MyApplication) getApplication());
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		oldPassword = (EditText) findViewById(R.id.current_pass);
		newPassword = (EditText) findViewById(R.id.new_pass1);
		newPassword2 = (EditText) findViewById(R.id.new_pass2);
		confirm_edit_pass_btn = (TextView) findViewById(R.id.confirm_edit_pass_btn);
		aboutReturn = (ImageView) findViewById(R.id.about_return);
		aboutReturn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				EditPassword.this.finish();
			}
		});
		confirm_edit_pass_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Checks run in order and stop at the first failure: empty old, empty new, empty
				// confirmation, then mismatch. Emptiness is tested on trimmed text but the match
				// on raw text, so "abc " and "abc" pass the empty checks yet count as different.
				if (oldPassword.getText().toString().trim().isEmpty()) {
					showToast("请输入旧密码!");
				} else if (newPassword.getText().toString().trim().isEmpty()) {
					showToast("请输入新密码!");
				} else if (newPassword2.getText().toString().trim().isEmpty()) {
					showToast("请输入确认密码!");
				} else if (!newPassword.getText().toString()
						.equals(newPassword2.getText().toString())) {
					showToast("两次输入的新密码不一致!");
				} else {
					showProgressDialog2();
					String urlString = getResources().getString(
							R.string.edit_password);
					StringBuilder sb2 = new StringBuilder();
					// Each value is URI-encoded before joining, and the MD5 is taken over the
					// encoded string, so the digest covers exactly the text sent after it.
					sb2.append("UserName=" + Uri.encode(myGlobal.getUserName()));
					sb2.append("&oldPassword=" + Uri.encode(oldPassword.getText().toString()));
					sb2.append("&newsPassword=" + Uri.encode(newPassword.getText().toString()));
					urlString += "?MD5=" + Common.GetMD5Str(sb2.toString())
							+ "&" + sb2.toString();
					mAbHttpUtil.get(urlString,new AbStringHttpResponseListener() {
								@Override
								public void onStart() {
								}

								@Override
								public void onSuccess(int statusCode,String content) {
									try {
										JSONObject obj = new JSONObject(content);
										String result = obj.getString("result");
										// Any result other than true, ignoring case, is reported
										// as a wrong password; a reply without result throws
										// JSONException and shows no toast.
										if (result.equalsIgnoreCase("true")) {
											showToast("修改成功!");
										}else{
											showToast("密码错误,请检查!");
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onFailure(int statusCode,String content, Throwable error) {
									// Network failures show the throwable's message, and onFinish
									// still removes the progress dialog.
									showToast(error.getMessage());
								}

								@Override
								public void onFinish() {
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
		getMenuInflater().inflate(R.menu.edit_password, menu);
		return true;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i("keyCodekeyCodekeyCodekeyCodekeyCode", "" + keyCode);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
