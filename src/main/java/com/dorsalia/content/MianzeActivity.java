package com.dorsalia.content;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.dorsalia.newicis.R;

/**
 * 免责声明
 * 
 */
public class MianzeActivity extends AbActivity {

	private TextView mianze_textView;
	private ImageView detail_return;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mianze);

		mianze_textView = (TextView) findViewById(R.id.about_text);
		mianze_textView.setText(getResources().getString(R.string.mianze));

		detail_return = (ImageView) findViewById(R.id.detail_return);
		detail_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MianzeActivity.this.finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i("keyCodekeyCodekeyCodekeyCodekeyCode", "" + keyCode);
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}
}
