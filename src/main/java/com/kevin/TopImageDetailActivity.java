/*
 * Shows three image and caption pairs handed in as extras on the launching Intent, keyed image_n,
 * content_n and url_n for n from 1 to 3. onCreate reads the extras into fields, binds them to the
 * layout's views, and wires the click handlers. Tapping an image passes its matching url field to
 * OpenNewIntent, which hands it to the system to view, and the return button closes the screen.
 */
package com.kevin;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsalia.newicis.R;
import com.lidroid.xutils.BitmapUtils;

public class TopImageDetailActivity extends BaseActivity {
	private ImageView image1,image2,image3;
	private TextView content1,content2,content3;
	private BitmapUtils bitmapUtils;
	/**
	 * getStringExtra yields null for a missing key, so onCreate replaces these initial values
	 * either way.
	 */
	private String image_1 = "";
	private String content_1 = "";
	private String url_1 = "";
	private String image_2 = "";
	private String content_2 = "";
	private String url_2 = "";
	private String image_3 = "";
	private String content_3 = "";
	private String url_3 = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_top_image_detail);
		
		// Created before the display calls below, which use it to load each image from its string.
		bitmapUtils = new BitmapUtils(this);
		Intent it = this.getIntent();
		image_1 = it.getStringExtra("image_1");
		content_1 = it.getStringExtra("content_1");
		url_1 = it.getStringExtra("url_1");
		image_2 = it.getStringExtra("image_2");
		content_2 = it.getStringExtra("content_2");
		url_2 = it.getStringExtra("url_2");
		image_3 = it.getStringExtra("image_3");
		content_3 = it.getStringExtra("content_3");
		url_3 = it.getStringExtra("url_3");
		
		// Looked up only after setContentView, because findViewById finds nothing before the
		// layout is set.
		image1 = (ImageView)this.findViewById(R.id.image_1);
		image2 = (ImageView)this.findViewById(R.id.image_2);
		image3 = (ImageView)this.findViewById(R.id.image_3);
		content1 = (TextView)this.findViewById(R.id.content_1);
		content2 = (TextView)this.findViewById(R.id.content_2);
		content3 = (TextView)this.findViewById(R.id.content_3);
		
		bitmapUtils.display(image1, image_1);
		bitmapUtils.display(image2, image_2);
		bitmapUtils.display(image3, image_3);
		content1.setText(content_1);
		content2.setText(content_2);
		content3.setText(content_3);
		
		// 返回
		this.findViewById(R.id.detail_return).setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						TopImageDetailActivity.this.finish();
					}
				});
		
		// The listener reads url_1 when the image is tapped, not when the listener is registered.
		image1.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				OpenNewIntent(url_1);
			}
		});
		
		image2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				OpenNewIntent(url_2);
			}
		});
		
		image3.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				OpenNewIntent(url_3);
			}
		});
	}
	
	/**
	 * The system picks an activity that handles the URI's scheme; with no match, startActivity
	 * throws ActivityNotFoundException.
	 */
	private void OpenNewIntent(String url){
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		startActivity(intent);
	}
}
