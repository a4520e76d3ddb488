/*
 * Builds a two-level checklist of menu rows from the local gujia_menu table for the current user
 * name and for a type taken from the intent. Each toggle is written back as HideMenu, 1 for
 * unchecked and 0 for checked. initItem creates the rows one second after onCreate, behind the
 * loading dialog, and records checkbox ids in firstID and, per parent in the same order, in
 * secondID. Parent and child listeners cascade checks to each other, and the setOneLevel flag
 * stops a child from re-checking its siblings through its parent. The select-all button rewrites
 * every box and every row for this user and type.
 */
package com.kevin;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.task.AbTaskPool;
import com.dorsalia.newicis.Common;
import com.dorsalia.newicis.DatabaseHelper;
import com.dorsalia.newicis.R;

import java.util.ArrayList;
import java.util.List;

public class GuJiaSettingActivity  extends BaseActivity{ 
	
	private LinearLayout lin_item;
	AbTaskPool mAbTaskQueue = null;
	private int[] firstID;
	private int _indexSecond=0;
	private RelativeLayout.LayoutParams params_lin_first;
	private LinearLayout.LayoutParams params_tx_first;

	private RelativeLayout.LayoutParams params_ck;
	/**
	 * Starts true and is cleared by initItem when any row loads hidden. The select-all handler
	 * reads it to choose between clearing and setting every box.
	 */
	private boolean selectAll=true;
	
	private TextView topbar_title;
	private int type=1;
	private List<int[]> secondID=new ArrayList<int[]>();
	
	/**
	 * Set only while a child re-checks its parent, so the parent's listener skips cascading to all
	 * its children.
	 */
	private boolean setOneLevel=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type=getIntent().getIntExtra("type", 1);
		setContentView(R.layout.activity_gu_jia_setting);
		topbar_title=(TextView)findViewById(R.id.topbar_title);
		// Only type 2 changes the title; any other type keeps the layout's own.
		if(type==2)
		topbar_title.setText("国际估价");
		lin_item=(LinearLayout)findViewById(R.id.lin_item);
		
		
		// Shared by every row built in initItem: each row fills the width and is 35 passed through
		// Common.dip2px high.
		params_lin_first=new RelativeLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, Common.dip2px( getApplicationContext(), 35));//TITLE ITEM 
		params_tx_first=new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		
		params_ck  = new RelativeLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		// Checkboxes sit at the right edge with a 20 pixel right margin.
		params_ck.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
		params_ck.setMargins(0, 0, 20, 0);
		
		// The loading dialog blocks input while initItem runs one second later on this thread's
		// looper.
		ShowLoading();
		  
		  
		//延时1秒执行
		    new Handler().postDelayed(new Runnable() 
		    { 
				@Override
				public void run() { 
					initItem(); 
					HideLoading();
				} 
		    }, 1000);
		
		
		initClick();
		
	}
	private void initClick(){
		//返回按钮
		findViewById(R.id.lin_return).setOnClickListener(new View.OnClickListener() { 
			@Override public void onClick(View v) { 
				finish();
			} 
		});
		
		//全选...........
		findViewById(R.id.lin_selectAll).setOnClickListener(new View.OnClickListener() { 
			@Override public void onClick(View v) { 
				ShowLoading();
				//延时1秒执行
			    new Handler().postDelayed(new Runnable() 
				{ 
						@Override
						public void run() {
									
							//当前为全选时，全部取消
							if(selectAll){
								((ImageView)findViewById(R.id.im_All)).setImageResource(R.drawable.checkbox);
								
								// Each setChecked that changes a box fires its listener, so rows
								// are also updated one by one before the bulk UPDATE below.
								for(int i=0;i<firstID.length;i++){
									int id=firstID[i];
									((CheckBox)findViewById(id)).setChecked(false);
								}
								
								for(int i=0;i<secondID.size();i++){
									
									for(int t=0;t<secondID.get(i).length;t++){
										int id=secondID.get(i)[t];
										((CheckBox)findViewById(id)).setChecked(false);
									}
								}
								
								selectAll=false;
								
								// This one statement hides every row for this user and type,
								// including rows whose boxes were already clear.
								String sql=String.format("UPDATE gujia_menu SET HideMenu=1 WHERE UserName='%s' AND _type=%s", escapeSql(application.getUserName()),String.valueOf(type));
								DatabaseHelper.getInstance(GuJiaSettingActivity.this).execSQL(sql);
							}else{
								((ImageView)findViewById(R.id.im_All)).setImageResource(R.drawable.dagou); 
								for(int i=0;i<firstID.length;i++){
									int id=firstID[i];
									((CheckBox)findViewById(id)).setChecked(true);
								}
								
								for(int i=0;i<secondID.size();i++){

									for(int t=0;t<secondID.get(i).length;t++){
										int id=secondID.get(i)[t];
										((CheckBox)findViewById(id)).setChecked(true);
									}
								}
								selectAll=true;
								String sql=String.format("UPDATE gujia_menu SET HideMenu=0 WHERE UserName='%s' AND _type=%s", escapeSql(application.getUserName()),String.valueOf(type));
								DatabaseHelper.getInstance(GuJiaSettingActivity.this).execSQL(sql);
							}
							HideLoading();
						} 
				 }, 1000); 
				
				
			} 
		});
	}
	
	private void initItem(){
		DatabaseHelper m=DatabaseHelper.getInstance(this);
		//---------加载一级菜单项---------------------
		Cursor firstCursor=m.rawQuery("SELECT * FROM gujia_menu WHERE Username=? AND Level=1 AND _type=?", new String[]{application.getUserName(),String.valueOf(type)});

		// On an empty result firstID has length zero and moveToFirst fails, so isAfterLast is true
		// and no rows are built.
		firstID=new int[firstCursor.getCount()];
		
		int i=0;
		firstCursor.moveToFirst();
		while(!firstCursor.isAfterLast()){
			// Captured for the listener: a parent's position in firstID matches its child array's
			// position in secondID, since one array is added per parent in the same order.
			final int firstIndex=i;
			RelativeLayout rel_first=new RelativeLayout(GuJiaSettingActivity.this);
			rel_first.setBackgroundColor(Color.parseColor("#7dc6ed"));
			rel_first.setLayoutParams(params_lin_first);
			
			//---------标题---------------------
			TextView tx_first=new TextView(this);
			tx_first.setLayoutParams(params_tx_first);
			
			tx_first.setTextColor(Color.WHITE);
			tx_first.setTextSize(16);
			tx_first.setPadding(Common.dip2px(getApplicationContext(), 20), 0, 0, 0);
			tx_first.setGravity(Gravity.CENTER);
			
			tx_first.setText(firstCursor.getString(firstCursor.getColumnIndex("Menu_Name")));//一级名称.......
			rel_first.addView(tx_first);
			
			//--------CheckBox-----
			final int ck_1_id= Common.generateViewId();
			final CheckBox ck_1=new CheckBox(this);
			ck_1.setId(ck_1_id);
			ck_1.setLayoutParams(params_ck);
			firstID[i]=ck_1_id; 
			
			i++;
			// The initial state is set before the listener is attached, so loading writes nothing
			// back to the table.
			if(firstCursor. getInt(firstCursor.getColumnIndex("HideMenu"))==1){
				selectAll=false;
				ck_1.setChecked(false);
			}else{
				ck_1.setChecked(true);
			}
			
			// Updates target the row _id, while children are linked through Menu_ID.
			final int trueFirstID=firstCursor.getInt(firstCursor.getColumnIndex("_id"));
			ck_1.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
					
					int hide=0;
					if(isChecked){
						//全选.....
						if(!setOneLevel){
							// secondID.get(firstIndex) exists by the time a user taps, because
							// initItem adds it right after building this parent's children.
							for(int v=0;v<secondID.get(firstIndex).length;v++){
								((CheckBox)findViewById(secondID.get(firstIndex)[v])).setChecked(true);
							}
						}
					}else{
						 hide=1;
						//全不选.....
						if(!setOneLevel){
							for(int v=0;v<secondID.get(firstIndex).length;v++){
								((CheckBox)findViewById(secondID.get(firstIndex)[v])).setChecked(false);
							}
						}
					}
					
					updateHide(trueFirstID,hide);
				}
			});
			
			
			rel_first.addView(ck_1);
			
			lin_item.addView(rel_first);
			
			
			//---------------加载二级栏目-----------
			Cursor secondCursor=m.rawQuery("SELECT * FROM gujia_menu WHERE Username=? AND _type=? AND Level=2 AND ParentId="+firstCursor.getString( firstCursor.getColumnIndex("Menu_ID")),new String[]{application.getUserName(),String.valueOf(type)});
			
			// Children are Level 2 rows whose ParentId equals this parent's Menu_ID; their
			// checkbox ids fill secondItem in query order.
			int[] secondItem=new int[secondCursor.getCount()];
			
			int q=0;
			secondCursor.moveToFirst();
			while(!secondCursor.isAfterLast()){
				// Counted across all groups and never reset, so row shading alternates over the
				// whole list rather than restarting under each parent.
				_indexSecond++;
				RelativeLayout rel=new RelativeLayout(GuJiaSettingActivity.this);
				if(_indexSecond%2==0)
					rel.setBackgroundColor(Color.parseColor("#f7f7f7"));
				else
					rel.setBackgroundColor(Color.parseColor("#ffffff"));
					
				rel.setLayoutParams(params_lin_first);
				//标题
				TextView tx=new TextView(this);
				tx.setLayoutParams(params_tx_first);
				
				tx.setTextColor(Color.parseColor("#5f5f5f"));
				tx.setTextSize(14);

				tx.setPadding(Common.dip2px(getApplicationContext(), 20), 0, 0, 0);
				tx.setGravity(Gravity.CENTER);
				tx.setText(secondCursor.getString(secondCursor.getColumnIndex("Menu_Name")));
				
				rel.addView(tx);
				//--------CheckBox-----
				//按钮
				CheckBox ck_=new CheckBox(this);
				int secondCheckId=Common.generateViewId();
				ck_.setId(secondCheckId);
				ck_.setLayoutParams(params_ck);
				
				secondItem[q]=secondCheckId;
				q++;
				
				if(secondCursor. getInt(secondCursor.getColumnIndex("HideMenu"))==1){
					selectAll=false;
					ck_.setChecked(false);
				}else{
					ck_.setChecked(true);
				}
				
				// This local shadows the secondID list only inside the loop body; the add after
				// the loop reaches the field.
				final int secondID=secondCursor. getInt(secondCursor.getColumnIndex("_id"));//隐藏用的ID.........
				
				ck_.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
					@Override
					public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
						int hide=0;
						if(!isChecked){
							 hide=1;
						}else{
							// CompoundButton notifies only on a change, so an already checked
							// parent is left alone. An unchecked parent is checked and saved
							// without re-checking its other children.
							setOneLevel=true;
							((CheckBox)findViewById(ck_1_id)).setChecked(true);
							setOneLevel=false;
						}
						updateHide(secondID, hide);
					}
				});
				
				rel.addView(ck_);
				
				lin_item.addView(rel);
				 
				secondCursor.moveToNext();
			}
			secondID.add(secondItem);
			
			secondCursor.close();
			
			firstCursor.moveToNext();
		}
		firstCursor.close();
		
		// Any hidden row at load shows the empty select-all image; otherwise the layout's image
		// stays.
		if(!selectAll)
			((ImageView)findViewById(R.id.im_All)).setImageResource(R.drawable.checkbox);
	}
	
	private void updateHide(int menu_id,int hide){
		// The ints go in through %d and the user name is escaped, so only HideMenu of one row for
		// this user changes.
		String sql=String.format("UPDATE gujia_menu SET HideMenu=%d WHERE UserName='%s' AND  _id=%d", hide,escapeSql(application.getUserName()),menu_id);
		DatabaseHelper.getInstance(GuJiaSettingActivity.this).execSQL(sql);
	}
	
	//转义单引号，防止拼接SQL时被注入
	private String escapeSql(String value){
		// Doubles each single quote, turning a'b into a''b; null stays null, which String.format
		// writes as the text null.
		return value==null?null:value.replace("'", "''");
	}
}
