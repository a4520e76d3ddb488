/*
 * Shows a price table for one chosen column, fetched from a server, with tabs for the columns and
 * filters for frequency, area and a date range. onCreate reads the type and wires the taps in
 * initClick, then getItems loads the column tabs, stores unseen columns in the local gujia_menu
 * table, picks the first visible column and calls getGuJiaList. getGuJiaList sends the shared
 * filter fields (selectedColumnID, areaId, frequencyID, startTime, endTime) plus the hidden item
 * IDs, draws the rows, then calls getSearchItem to rebuild the frequency and area dialogs, whose
 * picks call getGuJiaList again. initMenu syncs both menu levels into the table before opening
 * GuJiaSettingActivity, and openSetting makes onResume rebuild the tabs on return.
 */
package com.kevin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsalia.newicis.Common;
import com.dorsalia.newicis.DatabaseHelper;
import com.dorsalia.newicis.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuJiaActivity extends BaseActivity {

	/**
	 * dialog_pinlv and dialog_area stay null until getSearchItem first succeeds; dialog_date and
	 * dialog_select_date are built once in initClick.
	 */
	private Dialog dialog_pinlv,dialog_date,dialog_area,dialog_select_date;
	private TextView tx_pinlv,tx_area;
	private LinearLayout lin_gujia,lin_columnlist;
	private LinearLayout.LayoutParams columnTxLayoutParams,priceTxLayoutParams,priceItemLayoutParams;
	private TextView topbar_title;
	
		
	/**
	 * Either 1 or 2, taken from the intent with 2 when the extra is absent; it picks the server
	 * item type (7 or 10), filters gujia_menu rows by _type and is sent as PriceType.
	 */
	private int type = 1;
	/**
	 * Empty means no column is chosen yet; getItems then selects the first visible column, and
	 * onResume clears it so the choice is made again.
	 */
	private String selectedColumnID="";
	/**
	 * View IDs given to the tab TextViews (their loop index), used by a tab tap to reset every tab
	 * to the unselected colours.
	 */
	private List<Integer> columnIDList = new ArrayList<Integer>();
	/**
	 * Set by tapping the begin or end field and read by the day picker's confirm button to decide
	 * which field receives the picked day.
	 */
	private int dateIndex = 0;  //0 startTime,1 endTime
	/**
	 * Empty until the date range dialog is confirmed; sent to the server exactly as typed into the
	 * field.
	 */
	private String startTime = "";
	private String endTime = "";
	/**
	 * An empty areaId or frequencyID means the "all" entry is chosen, and the empty value is still
	 * sent as a parameter.
	 */
	private String areaId = "";
	private String frequencyID = "";
	/**
	 * Comma-joined Menu_IDs of hidden second-level items under the selected column, rebuilt on
	 * every getGuJiaList call.
	 */
	private String NotdisplayCNcode;
	/**
	 * While true, onResume rebuilds the tabs; the settings tap sets it and the method-link tap
	 * clears it, so returning from the link does not reload.
	 */
	private boolean openSetting = false;
	/**
	 * I_URL of the selected column; while empty, tapping the method link does nothing.
	 */
	private String fangfa_url = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gu_jia);
		
		tx_pinlv = (TextView) findViewById(R.id.tx_pinlv);
		tx_area = (TextView) findViewById(R.id.tx_area);
		lin_gujia = (LinearLayout) findViewById(R.id.lin_gujia);
		lin_columnlist = (LinearLayout) findViewById(R.id.lin_columnlist);
		topbar_title = (TextView) findViewById(R.id.topbar_title);
		
		// Without a "type" extra the screen falls back to type 2.
		type = this.getIntent().getIntExtra("type", 2);
		
		// These layout params are shared by every generated view; the 1-pixel left margin
		// separates neighbouring cells.
		columnTxLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT);
		priceItemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,Common.dip2px(this, 35));
		// Width 0 with weight 1 makes the date, price and change cells split each row into three
		// equal parts.
		priceTxLayoutParams = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT,1);
		priceTxLayoutParams.setMargins(1,0,0,0);
		columnTxLayoutParams.setMargins(1,0,0,0);
		// Type 2 hides the area filter and the method link and sets its own title.
		if(type == 2) {
			findViewById(R.id.lin_area).setVisibility(View.GONE);
			topbar_title.setText("国际估价");
			findViewById(R.id.lin_fangfa).setVisibility(View.GONE);
		}
		
		// Taps are wired before the first fetch so the date dialog exists while the tabs are still
		// loading.
		initClick();
		getItems();
	}
	
	@Override
	public void onResume() {
	    super.onResume();  // Always call the superclass method first

	    if(openSetting) {
	    	// Clearing the selection lets getItems choose again, since the settings screen may
	    	// have hidden the column chosen before.
	    	selectedColumnID="";
	    	lin_gujia.removeAllViews();	    	
	    	getItems();
	    }
	    
	}

	/**
	 * Builds the date range dialog and the day picker dialog, which share the begin and end text
	 * views, and attaches every tap handler on the screen.
	 */
	private void initClick() {
		LayoutInflater inflate = LayoutInflater.from(this);
		View view = inflate.inflate(R.layout.daterange, null);
		final TextView tx_begin = (TextView) view.findViewById(R.id.tx_begin);
		final TextView tx_end = (TextView) view.findViewById(R.id.tx_end);
		final SimpleDateFormat sdf =   new SimpleDateFormat( "yyyy-MM-dd" ); 
		// Both fields start at today, but startTime and endTime stay empty until the range is
		// confirmed.
		tx_begin.setText(sdf.format(new Date()));
		tx_end.setText(sdf.format(new Date()));
		dialog_date = new AlertDialog.Builder(this,
				android.R.style.Theme_Holo_Light_Dialog)
				.setView(view)
				.setTitle("选择搜索时间")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								startTime = String.valueOf(tx_begin.getText());
								endTime = String.valueOf(tx_end.getText());
								if(startTime.length()==0 || endTime.length()==0) {
									ShowToast("请选择搜索时间!");
									return;
								}
								
								try {
									//验证时间范围是否在一年内
									Date d1=sdf.parse(startTime);   
									Date d2=sdf.parse(endTime); 
								    // d3 is today cut to midnight by format then parse, then moved
								    // back one year; a start day earlier than that is rejected.
								    Date d3=sdf.parse(sdf.format(new Date()));
									Calendar c = Calendar.getInstance();  
								    c.setTime(d3);  
								    c.add(Calendar.YEAR, -1);  
								    d3=c.getTime();	
								    if(d1.getTime()<d3.getTime()) {
								    	ShowToast("错误：时间跨度不能超过1年!");
									    return;
								    }
								    if(d1.getTime()<d3.getTime()) {
								    	ShowToast("错误：时间跨度不能超过1年!");
									    return;
								    }

								    // Runs before the order check, so a reversed range gives a
								    // negative count and passes here, to be caught just below.
								    // Example: begin on day 1 and end on day 9 gives 8 and is
								    // rejected; day 1 to day 8 gives 7 and is allowed.
								    if(daysBetween(d1,d2)>7) {
									    	ShowToast("错误：时间跨度不能超过7天!");
										    return;
								    }
	
								    //验证开始时间是否大于结束时间
								    if(d1.getTime()>d2.getTime()) {
							    		ShowToast("错误：开始时间大于结束时间!");
								    	return;
								   	}
								    
								} catch (ParseException e) {
									e.printStackTrace();
								}								
								// Reloads with the new range while keeping the chosen column, area
								// and frequency.
								ShowLoading();
								getGuJiaList();
							}

						})
				.setNegativeButton("取消",  null).create();
		dialog_date.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		
		// A separate dialog holds the DatePicker; its confirm button writes the picked day into
		// whichever field dateIndex names.
		View view_date = inflate.inflate(R.layout.date_time_dialog, null);
		final DatePicker date_picker = (DatePicker) view_date.findViewById(R.id.date_picker);
		dialog_select_date = new AlertDialog.Builder(this,
				android.R.style.Theme_Holo_Light_Dialog)
				.setView(view_date)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								if(dateIndex==0) {
									// DatePicker months are zero-based, hence +1; the text is not
									// zero-padded, so month index 2 and day 5 give "-3-5", which
									// the yyyy-MM-dd parser still reads.
									tx_begin.setText(date_picker.getYear()+"-"+(date_picker.getMonth()+1)+"-"+date_picker.getDayOfMonth());
								}else{
									tx_end.setText(date_picker.getYear()+"-"+(date_picker.getMonth()+1)+"-"+date_picker.getDayOfMonth());
								}

							}

						})
				.setNegativeButton("取消", null).create();
		dialog_select_date.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);		
		
		tx_begin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dateIndex = 0;
				dialog_select_date.show();
			}
		});
		tx_end.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dateIndex = 1;
				dialog_select_date.show();
			}
		});

		findViewById(R.id.lin_pinlv).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 频率、地域列表在价格列表之后加载
						if (dialog_pinlv != null) {
							dialog_pinlv.show();
						}
					}
				});

		findViewById(R.id.lin_area).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (dialog_area != null) {
							dialog_area.show();
						}
					}
				});

		findViewById(R.id.lin_date).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog_date.show();
					}
		});
		
		// Marks the return as needing a reload, then initMenu syncs the menu table and opens the
		// settings screen.
		findViewById(R.id.lin_zidingyi).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openSetting = true;
				initMenu();	
			}
		});
		
		findViewById(R.id.detail_return).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
		// Opens the selected column's URL with ACTION_VIEW, clearing openSetting so coming back
		// does not rebuild the tabs.
		findViewById(R.id.lin_fangfa).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						if (fangfa_url.isEmpty()) {
							return;
						}
						openSetting = false;
						Intent intent = new Intent(); 
						intent.setAction("android.intent.action.VIEW"); 
						Uri content_url = Uri.parse(fangfa_url);
						intent.setData(content_url);
						startActivity(intent);						
					}
				});		
	}
	
	
	/**
	 * Reads the stored level 1 and level 2 Menu_IDs into maps, fetches the full item tree with
	 * flag=0, inserts each column or item not yet stored (items get ParentId set to their column),
	 * and only after the whole response parses opens GuJiaSettingActivity with the same type.
	 */
	private void initMenu() {
		ShowLoading();
		Cursor firstLevel = DatabaseHelper.getInstance(this).rawQuery(
				"SELECT * FROM gujia_menu WHERE Username=? AND Level=1 AND _type=?",
				new String[] { application.getUserName(),
							   String.valueOf(type) });
		// Keyed by Menu_ID; only the keys are used, to test whether a row already exists.
		final HashMap<String, String> firstLevelMap = new HashMap<String, String>();
		for (firstLevel.moveToFirst(); !firstLevel.isAfterLast(); firstLevel.moveToNext()) {
			firstLevelMap.put(firstLevel.getString(firstLevel.getColumnIndex("Menu_ID")),
							  firstLevel.getString(firstLevel.getColumnIndex("Menu_Name")));
		}
		
		firstLevel.close();
		
		Cursor secondLevel = DatabaseHelper.getInstance(this).rawQuery(
				"SELECT * FROM gujia_menu WHERE Username=? AND Level=2 AND _type=?",
				new String[] { application.getUserName(),String.valueOf(type) });
		final HashMap<String, String> secondLevelMap = new HashMap<String, String>();
		for (secondLevel.moveToFirst(); !secondLevel.isAfterLast(); secondLevel.moveToNext()) {
			secondLevelMap.put(secondLevel.getString(secondLevel.getColumnIndex("Menu_ID")),
							   secondLevel.getString(secondLevel.getColumnIndex("Menu_Name")));
		}
		secondLevel.close();
		
		
		// Any type other than 1 or 2 leaves itemType at 0.
		int itemType = 0;
		if(type == 1) {
			itemType = 7;
		}else if(type == 2) {
			itemType = 10;			
		}		
		
		String urlString = "http://appinterface.example:8002/GetItems.ashx";
		// The MD5 is taken over the same text that is appended to the URL, so any new parameter
		// must go into Param before hashing, not onto urlString afterwards.
		String Param = "flag=0&UserName="+application.getUserName()+"&Type="+itemType;
		
		urlString += "?MD5=" + Common.GetMD5Str(Param) + "&" + Param.toString();

		http.send(HttpRequest.HttpMethod.GET, urlString, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				HideLoading();
				ShowToast(msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				try {										
					JSONArray arr = new JSONArray(response.result);
					for (int i = 0; i < arr.length(); i++) {
						JSONObject item = arr.getJSONObject(i);
						String columnID = item.getString("PlatformId");
						// Only columns not yet stored are inserted, so existing rows, and their
						// HideMenu value, are left as they are.
						if(!firstLevelMap.containsKey(columnID)) {
							ContentValues cv=new ContentValues();  
							cv.put("UserName", application.getUserName()); 
							cv.put("Level", 1); 
							cv.put("Menu_ID",columnID);
							cv.put("Menu_Name",item.getString("Platform"));
							cv.put("_type", type);
							DatabaseHelper.getInstance(GuJiaActivity.this).insert("gujia_menu", null, cv);
						}

						// Each column's Item array holds its second-level entries; each new one is
						// stored as level 2 under the column ID.
						if(item.getJSONArray("Item").length() > 0) {
							for(int c=0;c<item.getJSONArray("Item").length();c++) {
								JSONObject item_second = item.getJSONArray("Item").getJSONObject(c);
								if(!secondLevelMap.containsKey(item_second.getString("ItemId"))) {
									ContentValues cv=new ContentValues();  
									cv.put("UserName", application.getUserName()); 
									cv.put("Level", 2);
									cv.put("ParentId", columnID);
									cv.put("Menu_ID", item_second.getString("ItemId")); 
									cv.put("Menu_Name",item_second.getString("Item"));
									cv.put("_type", type);
									DatabaseHelper.getInstance(GuJiaActivity.this).insert("gujia_menu", null, cv);
								}

							}
						}
						
					}
					// Reached only if every JSON read above succeeded; on a JSONException the
					// finally block hides the loader and the settings screen is not opened.
					Intent it = new Intent(GuJiaActivity.this,GuJiaSettingActivity.class);
					it.putExtra("type", type);
					startActivity(it);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					HideLoading();
				}
				
			}
		});		
		
	}
	
	 /**
	  * Whole days from smdate to bdate: both dates are cut to midnight by format then parse, and
	  * the millisecond gap is divided by 86,400,000 with truncation. Example: midnight to midnight
	  * three days later gives 259,200,000 / 86,400,000 = 3; an end before the start gives a
	  * negative count.
	  */
	 private int daysBetween(Date smdate,Date bdate) throws ParseException  
	    {    
	        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");  
	        Date date = sdf.parse(sdf.format(smdate));
	        Date date1 = sdf.parse(sdf.format(bdate));
	        Calendar cal = Calendar.getInstance();    
	        cal.setTime(date);    
	        long time1 = cal.getTimeInMillis();                 
	        cal.setTime(date1);    
	        long time2 = cal.getTimeInMillis();         
	        long between_days=(time2-time1)/(1000*3600*24);   
	       return Integer.parseInt(String.valueOf(between_days));   
	    }	

	
	/**
	 * Fetches the area and frequency lists and builds one item dialog for each, with an "all"
	 * entry at index 0. On failure nothing changes, so the dialogs keep what they held before.
	 */
	private void getSearchItem() {
		String urlString = "http://appinterface.example:8002/GetAreaAndFrequencyList.ashx";
		String Param = "UserName="+application.getUserName();

		urlString += "?MD5=" + Common.GetMD5Str(Param) + "&" + Param.toString();

		http.send(HttpRequest.HttpMethod.GET, urlString, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject obj = new JSONObject(responseInfo.result);
					JSONArray AreaInfo = obj.getJSONArray("AreaInfo");
					JSONArray FrequencyInfo = obj.getJSONArray("FrequencyInfo");

					// The name arrays are one longer than the ID arrays because of the "all"
					// entry, so list position which maps to ID which-1; e.g. which=2 shows
					// arr_pinlv[2] and sends arr_pinlv_id[1].
					final String[] arr_pinlv = new String[FrequencyInfo.length() + 1];
					final String[] arr_pinlv_id = new String[FrequencyInfo.length()];
					arr_pinlv[0] = "全部";
					for (int i = 0; i < FrequencyInfo.length(); i++) {
						JSONObject item = FrequencyInfo.getJSONObject(i);
						arr_pinlv[i + 1] = item.getString("FrequencyName");
						arr_pinlv_id[i] = item.getString("FrequencyId");
					}
					final String[] arr_diyu = new String[AreaInfo.length() + 1]; //AreaInfo
					
					final String[] arr_diyu_id = new String[AreaInfo.length()]; //AreaInfo
					
					
					arr_diyu[0] = "全部";
					for (int i = 0; i < AreaInfo.length(); i++) {
						JSONObject item = AreaInfo.getJSONObject(i);
						arr_diyu[i + 1] = item.getString("AreaName");
						arr_diyu_id[i] = item.getString("AreaId");
					}

					android.content.DialogInterface.OnClickListener btnListener_pinlv = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface,
								int which) {
							// Position 0 restores the plain label and clears the filter, meaning
							// all.
							if (which == 0) {
								tx_pinlv.setText("频率");
								frequencyID = "";
							} else {
								tx_pinlv.setText(arr_pinlv[which]);
								frequencyID = arr_pinlv_id[which-1];
							}
							// Each pick reloads prices, and that load's success calls
							// getSearchItem again, so these dialogs are rebuilt after every pick.
							ShowLoading();
							getGuJiaList();
						}
					};

					android.content.DialogInterface.OnClickListener btnListener_area = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface,int which) {
							if (which == 0) {
								tx_area.setText("地域");
								areaId = "";
							} else {
								tx_area.setText(arr_diyu[which]);
								areaId = arr_diyu_id[which-1];
							}
							ShowLoading();
							getGuJiaList();
						}
					};
					// Replacing the fields here makes the frequency and area taps show the newest
					// lists.
					dialog_pinlv = new AlertDialog.Builder(
										GuJiaActivity.this)
										.setTitle("频率")
										.setItems(arr_pinlv,btnListener_pinlv).create();
					dialog_area = new AlertDialog.Builder(
							GuJiaActivity.this)
							.setTitle("地域")
							.setItems(arr_diyu,btnListener_area).create();

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});

	}
	
	/**
	 * Loads the column tabs. It reads the stored level 1 and level 2 IDs, fetches the columns,
	 * builds a tab per column, stores unseen columns, hides those marked HideMenu, selects the
	 * first visible one when none is chosen and then loads its prices.
	 */
	private void getItems() {
		ShowLoading();
		Cursor firstLevel = DatabaseHelper.getInstance(this).rawQuery(
				"SELECT * FROM gujia_menu WHERE Username=? AND Level=1 AND _type=?",
				new String[] { application.getUserName(), String.valueOf(type) });
		final HashMap<String, String> firstLevelMap = new HashMap<String, String>();
		for (firstLevel.moveToFirst(); !firstLevel.isAfterLast(); firstLevel.moveToNext()) {
			firstLevelMap.put(firstLevel.getString(firstLevel.getColumnIndex("Menu_ID")),
							  firstLevel.getString(firstLevel.getColumnIndex("Menu_Name")));
		}
		
		firstLevel.close();
		
		Cursor secondLevel = DatabaseHelper.getInstance(this).rawQuery(
				"SELECT * FROM gujia_menu WHERE Username=? AND Level=2 AND _type=?",
				new String[] { application.getUserName(), String.valueOf(type) });
		final HashMap<String, String> secondLevelMap = new HashMap<String, String>();
		for (secondLevel.moveToFirst(); !secondLevel.isAfterLast(); secondLevel.moveToNext()) {
			secondLevelMap.put(secondLevel.getString(secondLevel.getColumnIndex("Menu_ID")),
							   secondLevel.getString(secondLevel.getColumnIndex("Menu_Name")));
		}
		secondLevel.close();
		
		
		int itemType = 0;
		if(type == 1) {
			itemType = 7;
		}else if(type == 2) {
			itemType = 10;			
		}
		
		String urlString = "http://appinterface.example:8002/GetItems.ashx";
		String Param = "UserName="+application.getUserName()+"&Type="+itemType;

		urlString += "?MD5=" + Common.GetMD5Str(Param) + "&" + Param.toString();
		Log.i("devuser",urlString);
		http.send(HttpRequest.HttpMethod.GET, urlString, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				HideLoading();
				ShowToast(msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					// The tab row is emptied before rebuilding; the price rows are emptied
					// separately by onResume and getGuJiaList.
					lin_columnlist.removeAllViews();									
					JSONArray arr = new JSONArray(responseInfo.result);
					for (int i = 0; i < arr.length(); i++) {
						JSONObject item = arr.getJSONObject(i);
						final String columnID = item.getString("PlatformId");
						
						final TextView tx_column = new TextView(GuJiaActivity.this);
						final String ffl_url = item.getString("I_URL");
						// The loop index becomes the tab's view ID, which the tap handler uses
						// through columnIDList and findViewById to repaint every tab.
						tx_column.setId(i);
						columnIDList.add(i);
						tx_column.setLayoutParams(columnTxLayoutParams);
						tx_column.setMinWidth(Common.dip2px(GuJiaActivity.this, 100));
						tx_column.setText(item.getString("Platform"));
						tx_column.setGravity(Gravity.CENTER);
						tx_column.setTextSize(16);
						tx_column.setPadding(30, 0, 30, 0);
						// A tab tap selects that column and its method URL, reloads prices, resets
						// all tabs to grey and highlights only the tapped one.
						tx_column.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ShowLoading();
								selectedColumnID = columnID;
								fangfa_url = ffl_url;
								getGuJiaList();
								for(int t=0;t<columnIDList.size();t++) {
									((TextView)GuJiaActivity.this.findViewById(columnIDList.get(t))).setBackgroundColor(Color.parseColor("#cccccc"));
									((TextView)GuJiaActivity.this.findViewById(columnIDList.get(t))).setTextColor(Color.parseColor("#5f5f5f"));
								}

								tx_column.setBackgroundColor(Color.parseColor("#ffffff"));
								tx_column.setTextColor(Color.parseColor("#000000"));
							}
						});
						
						if(!firstLevelMap.containsKey(columnID)) {
							ContentValues cv=new ContentValues();  
							cv.put("UserName", application.getUserName()); 
							cv.put("Level", 1); 
							cv.put("Menu_ID",columnID);
							cv.put("Menu_Name",item.getString("Platform"));
							cv.put("_type", type);
							DatabaseHelper.getInstance(GuJiaActivity.this).insert("gujia_menu", null, cv);
						}
						// hidden columns stay in the list but are not shown
						Cursor hide = DatabaseHelper.getInstance(GuJiaActivity.this).rawQuery(
								"SELECT HideMenu FROM gujia_menu WHERE Username=? AND Menu_ID=?",
								new String[] { application.getUserName(), columnID});
						// The first row with this user and Menu_ID gives HideMenu; the insert just
						// above means such a row exists even for a new column.
						hide.moveToFirst();
						// The tab is added before the hide check, so hidden tabs stay in the row
						// (as GONE) and keep their index IDs.
						lin_columnlist.addView(tx_column);
						if(hide.getInt(0)==1) {
							tx_column.setVisibility(View.GONE);
						}else{
							// When no column is chosen yet, the first visible tab becomes the
							// selection and is highlighted; all other visible tabs get the
							// unselected colours.
							if(selectedColumnID=="") {
								selectedColumnID = columnID;
								fangfa_url = ffl_url;
								tx_column.setBackgroundColor(Color.parseColor("#ffffff"));
								tx_column.setTextColor(Color.parseColor("#000000"));
							}else{
								tx_column.setBackgroundColor(Color.parseColor("#cccccc"));
								tx_column.setTextColor(Color.parseColor("#5f5f5f"));
							}								
						}
							


						hide.close();
					}
					// Prices are fetched only when a column was chosen; if every column is hidden,
					// the loader is just hidden.
					if(selectedColumnID != "") {
						getGuJiaList();						
					}else{
						HideLoading();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					HideLoading();
				}

			}

		});		
		
	}
	
	
	/**
	 * Builds NotdisplayCNcode from the hidden level 2 rows whose ParentId is the selected column,
	 * posts all filter fields, then draws one card per returned item with a row per price entry.
	 */
	private void getGuJiaList() {
		

		NotdisplayCNcode = "";
		Cursor nodisplay = DatabaseHelper.getInstance(this).rawQuery(
				"SELECT Menu_ID FROM gujia_menu WHERE Username=? AND Level=2 AND _type=? AND HideMenu=1 AND ParentId=?",
				new String[] { application.getUserName(), String.valueOf(type),selectedColumnID });
		
		// Commas go only between IDs: rows A, B, C give "A,B,C", one row gives "A" and no rows
		// give an empty string.
		for (nodisplay.moveToFirst(); !nodisplay.isAfterLast(); nodisplay.moveToNext()) {
			NotdisplayCNcode += nodisplay.getString(0);
			if(!nodisplay.isLast()) {
				NotdisplayCNcode += ",";
			}
		}
		nodisplay.close();		
		
		String urlString = "http://appinterface.example:8002/GetPriceList.ashx";
		RequestParams params = new RequestParams();  
		params.addQueryStringParameter("UserName", application.getUserName());  
		params.addQueryStringParameter("ColumnId", selectedColumnID);
		params.addQueryStringParameter("AreaId", areaId);
		params.addQueryStringParameter("FrequencyID", frequencyID);
		params.addQueryStringParameter("startTime", startTime);
		params.addQueryStringParameter("endTime", endTime);
		params.addQueryStringParameter("PriceType", String.valueOf(type));
		params.addQueryStringParameter("NotdisplayCNcode", NotdisplayCNcode);

		Log.d("selectedColumnID", selectedColumnID);
		// A new HttpUtils local is used here for this request.
		HttpUtils http = new HttpUtils();
		
		// Sent as POST with every value added as a query string parameter.
		http.send(HttpRequest.HttpMethod.POST, urlString, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				HideLoading();
				ShowToast(msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Called before parsing, so the filter dialogs are refreshed even when the price
				// JSON fails to parse.
				getSearchItem();
				lin_gujia.removeAllViews();
				try {
					Log.d("devuser", responseInfo.result);
					JSONObject obj = new JSONObject(responseInfo.result);
					JSONArray array = obj.getJSONArray("PriceInfo");
					
					for (int i = 0; i < array.length(); i++) {
						final JSONObject item = array.getJSONObject(i);
						// Each PriceInfo entry inflates a card showing its name and its
						// "currency/unit" line, and its PriceList rows are added to lin_item.
						final View view = View.inflate(GuJiaActivity.this,R.layout.gujia_item, null);
						TextView tx_codename = (TextView) view.findViewById(R.id.tx_codename);
						TextView tx_unit = (TextView) view.findViewById(R.id.tx_unit);
						tx_codename.setText(item.getString("Name"));
						tx_unit.setText(String.format("单位: %s/%s", item.getString("CurrencyName"),item.getString("UnitName")));
						LinearLayout lin_item = (LinearLayout) view.findViewById(R.id.lin_item);
						for (int t=0;t<item.getJSONArray("PriceList").length();t++) {
							// Each row holds three equal cells: the publish date, the "min-max"
							// price and a change cell made of the min change, "/" and the max
							// change.
							LinearLayout lin_priceitem = new LinearLayout(view.getContext());							
							lin_priceitem.setLayoutParams(priceItemLayoutParams);
							lin_priceitem.setBackgroundColor(Color.WHITE);

							TextView tx_date = new TextView(view.getContext());
							TextView tx_price = new TextView(view.getContext());
							
							LinearLayout lin_zhangdie = new LinearLayout(view.getContext());
							
							TextView tx_zhangdie_1 = new TextView(view.getContext());
							TextView tx_zhangdie_2 = new TextView(view.getContext());
							TextView tx_zhangdie_3 = new TextView(view.getContext());						
							lin_zhangdie.addView(tx_zhangdie_1);
							lin_zhangdie.addView(tx_zhangdie_2);
							lin_zhangdie.addView(tx_zhangdie_3);
							tx_zhangdie_2.setText("/");
							
							
							tx_date.setLayoutParams(priceTxLayoutParams);
							tx_price.setLayoutParams(priceTxLayoutParams);
							lin_zhangdie.setLayoutParams(priceTxLayoutParams);

							tx_date.setTextColor(Color.BLACK);
							tx_price.setTextColor(Color.BLACK);
							
							tx_zhangdie_1.setTextColor(Color.BLACK);
							tx_zhangdie_2.setTextColor(Color.BLACK);
							tx_zhangdie_3.setTextColor(Color.BLACK);
							
							lin_zhangdie.setGravity(Gravity.CENTER);
							tx_date.setGravity(Gravity.CENTER);
							tx_price.setGravity(Gravity.CENTER);
							// Rows alternate backgrounds by index: odd rows light grey, even rows
							// white.
							if(t%2 !=0) {
								tx_date.setBackgroundColor(Color.parseColor("#f7f7f7"));
								tx_price.setBackgroundColor(Color.parseColor("#f7f7f7"));
								lin_zhangdie.setBackgroundColor(Color.parseColor("#f7f7f7"));
							}else{
								tx_date.setBackgroundColor(Color.parseColor("#ffffff"));
								tx_price.setBackgroundColor(Color.parseColor("#ffffff"));
								lin_zhangdie.setBackgroundColor(Color.parseColor("#ffffff"));
							}
							
				            // Each change value gets its own colour: negative green, positive red,
				            // and zero keeps the black set above.
				            int a=item.getJSONArray("PriceList").getJSONObject(t).getInt("ChgMinPrice");
							int b=item.getJSONArray("PriceList").getJSONObject(t).getInt("ChgMaxPrice");
				            
				            if(a<0) {
								tx_zhangdie_1.setTextColor(Color.GREEN);
				            }else if(a>0){
								tx_zhangdie_1.setTextColor(Color.RED);				            	
				            }
							tx_zhangdie_1.setText(String.valueOf(a));
				            
							if(b<0) {
								tx_zhangdie_3.setTextColor(Color.GREEN);
				            }else if(b>0){
								tx_zhangdie_3.setTextColor(Color.RED);				            	
				            }
							tx_zhangdie_3.setText(String.valueOf(b));
				            
				            
							// Re-reads PriceList from the item for each field; the price cell
							// joins MinPrice and MaxPrice with a hyphen.
							tx_date.setText(item.getJSONArray("PriceList").getJSONObject(t).getString("PubDate"));
							tx_price.setText(item.getJSONArray("PriceList").getJSONObject(t).getString("MinPrice")+"-"+item.getJSONArray("PriceList").getJSONObject(t).getString("MaxPrice"));							
							lin_priceitem.addView(tx_date);
							lin_priceitem.addView(tx_price);
							lin_priceitem.addView(lin_zhangdie);
							lin_item.addView(lin_priceitem);
						}						
						lin_gujia.addView(view);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					// Runs whether parsing succeeded or not, so the loader shown by the caller is
					// always hidden.
					HideLoading();
				}
			}
		});
		
		
	}
}
