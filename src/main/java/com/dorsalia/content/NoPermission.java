/*
 * Shows a "no access" screen whose top-bar title and two message lines are chosen by the integer
 * "type" extra of the launching intent. Tapping the return image closes the screen.
 */
package com.dorsalia.content;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsalia.newicis.R;

public class NoPermission extends Activity {
	private ImageView btn_return;
	private TextView title_1;
	private TextView title_2;
	private TextView title_text;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nopermission);
		btn_return = (ImageView)findViewById(R.id.detail_return);
	    btn_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View p1) {
				finish();
			}
		});
		title_1 = (TextView)findViewById(R.id.text_1);
	    title_2 = (TextView)findViewById(R.id.text_2);
	    title_text = (TextView)findViewById(R.id.topbar_title);
		
		// A missing extra gives 0, which matches no case, so the layout's default texts stay.
		int viewtype = getIntent().getIntExtra("type",0);
		switch (viewtype) {
		// Type 1 swaps the visible panel instead of replacing the two message lines.
		case 1:
			findViewById(R.id.display_1).setVisibility(View.VISIBLE);
			findViewById(R.id.display_2).setVisibility(View.GONE);
			title_text.setText("消息");
			break;
		// String suffixes don't follow the case number: type 2 uses the nopermission_4 pair, while
		// types 4 to 6 use pairs 1 to 3.
		case 2:
			title_text.setText("国际瞭望");
			title_1.setText(getString(R.string.nopermission_4_1));
			title_2.setText(getString(R.string.nopermission_4_2));
			break;
		case 3:
			// Type 3 changes only the title.
			title_text.setText("关于明泰");
			break;
		case 4:
			title_text.setText("即时价格");
			title_1.setText(getString(R.string.nopermission_1_1));
			title_2.setText(getString(R.string.nopermission_1_2));
			break;
		case 5:
			title_text.setText("市场动态");
			title_1.setText(getString(R.string.nopermission_2_1));
			title_2.setText(getString(R.string.nopermission_2_2));
			break;
		case 6:
			title_text.setText("明泰观点");
			title_1.setText(getString(R.string.nopermission_3_1));
			title_2.setText(getString(R.string.nopermission_3_2));
			break;
		}
	}

}
