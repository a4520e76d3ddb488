/*
 * Lets the user pick one of three font sizes and stores the choice per user, in SharedPreferences
 * named "Setting_" plus the user name, under the key "fontsize". On creation the stored value, or
 * 2 if none, is passed to setFontCheck. That method marks the matching row and writes the value
 * back. Each size row calls it with its own level, and the return image closes the screen.
 */
package com.dorsalia.content;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dorsalia.newicis.R;

public class FontSettingActivity extends Activity {

	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private MyApplication myGlobal;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_font_setting);
		myGlobal = (MyApplication)this.getApplication();
		sp = getSharedPreferences("Setting_"+myGlobal.getUserName(), MODE_PRIVATE);
		// This call also commits the value it is given, so opening the screen saves 2 for a user
		// with no setting yet.
		setFontCheck(sp.getInt("fontsize", 2));
		
		findViewById(R.id.detail_return).setOnClickListener(
			new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					FontSettingActivity.this.finish();
				}
			}
		);
		
		findViewById(R.id.font_big).setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						setFontCheck(3);
					}
				}
			);
		
		findViewById(R.id.font_normal).setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						setFontCheck(2);
					}
				}
			);
		
		findViewById(R.id.font_small).setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						setFontCheck(1);
					}
				}
			);
		
	}

	// 1 = small, 2 = normal, 3 = big; marks the choice and saves it
	private void setFontCheck(int i) {
		
		ImageView font_big_check=(ImageView)findViewById(R.id.font_big_check);
		ImageView font_normal_check=(ImageView)findViewById(R.id.font_normal_check);
		ImageView font_small_check=(ImageView)findViewById(R.id.font_small_check);
		editor = sp.edit();
		// A stored value outside 1 to 3 matches no case, so no check image changes and nothing is
		// written.
		switch(i){
		case 1:{
			font_normal_check.setImageResource(R.drawable.nocheck);
			font_small_check.setImageResource(R.drawable.check);
			font_big_check.setImageResource(R.drawable.nocheck);
			editor.putInt("fontsize", i);
			// commit writes to disk before returning; its boolean result is not checked.
			editor.commit();
			break;
		}
		case 2:{
			font_normal_check.setImageResource(R.drawable.check);
			font_small_check.setImageResource(R.drawable.nocheck);
			font_big_check.setImageResource(R.drawable.nocheck);
			editor.putInt("fontsize", i);
			editor.commit();
			break;
		}
		case 3:{
			font_normal_check.setImageResource(R.drawable.nocheck);
			font_small_check.setImageResource(R.drawable.nocheck);
			font_big_check.setImageResource(R.drawable.check);
			editor.putInt("fontsize", i);
			editor.commit();
			break;
		}
		}
		
	}

	
}
