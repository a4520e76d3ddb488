/*
 * Shows an about screen whose text comes from a server. On creation it wires the return image to
 * close the screen, then sends one signed GET request and puts the response's About field into a
 * text view. The listener's onStart and onFinish show and remove a progress dialog around that
 * request, and the hardware back key also finishes the activity.
 */
package com.dorsalia.content;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.dorsalia.newicis.Common;
import com.dorsalia.newicis.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutICIS extends AbActivity {
	private ImageView detail_return;

	private TextView aboutText;
	private AbHttpUtil mAbHttpUtil = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_icis);
		mAbHttpUtil = AbHttpUtil.getInstance(this);

		detail_return = (ImageView) findViewById(R.id.detail_return);
		aboutText = (TextView) findViewById(R.id.about_text);

		detail_return.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				AboutICIS.this.finish();
			}
		});
		LoadAboutInfo();
	}

	// 服务下载
	private void LoadAboutInfo() {
		String urlString = getResources().getString(R.string.about_url);
		StringBuilder sb2 = new StringBuilder();
		sb2.append("VesionFlag=Android");
		// The query carries an MD5 of the exact parameter string, followed by that same string,
		// giving about_url?MD5=<digest>&VesionFlag=Android; adding a parameter without including
		// it in sb2 leaves it outside the digest.
		urlString += "?MD5=" + Common.GetMD5Str(sb2.toString()) + "&"
				+ sb2.toString();
		Log.i("tag", urlString);
		mAbHttpUtil.get(urlString, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject obj = new JSONObject(content);
					// A reply that is not valid JSON or lacks About throws JSONException, which is
					// only printed, so the text view keeps its layout text.
					aboutText.setText(obj.getString("About"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				showToast(error.getMessage());
			}

			@Override
			public void onStart() {
				showProgressDialog();
			}

			@Override
			public void onFinish() {
				removeProgressDialog();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.about_ici, menu);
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
