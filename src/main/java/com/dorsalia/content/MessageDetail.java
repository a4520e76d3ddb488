/*
 * Shows one message passed in the launching intent and lets the user add it to or remove it from
 * the collection table for the current user. onCreate binds the views, fills in the title and
 * date, and marks the message read. It then counts matching collection rows to choose the starting
 * icon. resultCount is the state shared between that query and the collection click handler: above
 * zero means saved, and each click deletes or inserts the row and flips it.
 */
package com.dorsalia.content;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.dorsalia.model.NewsItem;
import com.dorsalia.newicis.Common;
import com.dorsalia.newicis.DatabaseHelper;
import com.dorsalia.newicis.R;

public class MessageDetail extends AbActivity {
	private TextView title;
	private TextView date;
	private ImageView imageView;
	private NewsItem item;
	private Cursor c;
	/**
	 * Number of collection rows found for this message and user; the click handler treats any
	 * value above zero as saved and sets it back to 0 or 1 after each toggle.
	 */
	private int resultCount=0;
	private ImageView collection;
	private MyApplication myGlobal;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messagedetail);
		showToast("bbbbbbbbbbbbbbbb");
		myGlobal=(MyApplication)getApplication();
		collection=(ImageView)findViewById(R.id.collection);
		// Every later step reads this item directly, so the launching intent must carry a NewsItem
		// under "detail".
		item=(NewsItem)this.getIntent().getSerializableExtra("detail");	
		imageView = (ImageView) findViewById(R.id.detail_return);
		title = (TextView)findViewById(R.id.detail_title);		
		date= (TextView)findViewById(R.id.detail_date);
		title.setText(item.getContent());
		date.setText(Common.ConvertDate(item.getCreateTime()));		
		// Opening the screen is enough to mark the message read; the row is matched by both user
		// name and message id.
		DatabaseHelper.getInstance(this).execSQL("UPDATE message SET IsRead=1 WHERE UserName=? AND MessageId=?", new String[]{myGlobal.getUserName(),item.getId()});
	    c = DatabaseHelper.getInstance(this).rawQuery("select * from collection WHERE MessageId=?  AND UserName=?", new String[]{item.getId(),myGlobal.getUserName()});
		// Only the count is needed, so the cursor is closed right after; a non-zero count switches
		// to the saved icon.
		resultCount = c.getCount();
		if (resultCount>0) {
			collection.setImageDrawable(getResources().getDrawable(R.drawable.top_bdd3));
		}
		c.close();
		collection.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // Saved case: removes every collection row for this message and user and shows
				 // the unsaved icon.
				 if (resultCount>0) {	
					 DatabaseHelper.getInstance(MessageDetail.this).execSQL("DELETE FROM collection WHERE MessageId=?  AND UserName=?", new String[]{item.getId(),myGlobal.getUserName()});
						collection.setImageDrawable(getResources().getDrawable(R.drawable.top_bdd));
						resultCount=0;
				}else {
			   ContentValues cv = new ContentValues();
			    cv.put("MessageId",item.getId());
			    cv.put("Title",item.getTitle());
			    cv.put("Introduction",item.getIntroduction());
			    cv.put("Content",item.getContent());
			    cv.put("Image",item.getImageUrl());
			    // Tags are flattened as id,name pairs, each followed by a bar: tags (7,Sports) and
			    // (9,Local) give "7,Sports|9,Local|", and an empty tag list stores an empty
			    // string.
			    String _tag="";
			    for (int t = 0; t < item.getTagList().size(); t++) {
					String tagID=item.getTagList().get(t).getTagID();
					String tagName=item.getTagList().get(t).getTagName();
					_tag+=tagID+","+tagName;
					_tag+="|";
				}
				cv.put("Tag",_tag);
			    cv.put("UserName",myGlobal.getUserName());
			    cv.put("Title",item.getTitle());
			    cv.put("CreateTime",item.getCreateTime());
			    cv.put("ItemType","");
			    cv.put("LogTime","");
				DatabaseHelper.getInstance(MessageDetail.this).insert("collection", null, cv);
				showToast("收藏成功！");
				// Setting resultCount to 1 sends the next click to the delete branch without
				// querying again.
				resultCount=1;
				collection.setImageDrawable(getResources().getDrawable(R.drawable.top_bdd3));}
			}
		})	;
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.news_detail, menu);
		return true;
	}

}
