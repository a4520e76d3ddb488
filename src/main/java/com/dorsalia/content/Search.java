/*
 * Searches a paged message list on a server and shows the results in a pull-to-load list. A search
 * starts from the search button, the keyboard's editor action, a region picked in a dialog, or at
 * launch when the intent's type is "tag". Each of these runs searchTask, whose get() resets the
 * page to 1 and fetches, and whose update() replaces the shown rows. Load-more runs loadMoreTask,
 * which raises the page and appends rows. Both tasks hand results over through newsListArray,
 * which InitSearchList fills from the JSON reply using the keyword, tag id, optional date range
 * and view type.
 */
package com.dorsalia.content;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.http.AbRequestParams;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.task.AbTaskPool;
import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.dorsalia.model.NewsItem;
import com.dorsalia.model.TagsItem;
import com.dorsalia.newicis.Common;
import com.dorsalia.newicis.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Search extends AbActivity {
	private ImageView detail_return = null;
	private EditText search_edittext = null;
	private ImageView search_btn;
	/** 底部线 */
	private LinearLayout search_lin;
	/**
	 * Shared pool from AbTaskPool.getInstance(); searchTask and loadMoreTask are both queued
	 * through it.
	 */
	private AbTaskPool mAbTaskQueue = null;

	/** *下拉刷新 */
	private AbPullListView mAbPullListView = null;
	/** 临时数据集合 */
	private List<NewsItem> newsListArray = null;
	/** 总数据集合 */
	private List<NewsItem> totalListArray = new ArrayList<NewsItem>();

	/**
	 * Built around totalListArray, which is only cleared and appended and never reassigned, so the
	 * adapter keeps seeing the same list instance.
	 */
	private NewsListAdapter myListViewAdapter = null;
	/** 当前页面 */
	private int currentPage = 1;
	private MyApplication myGlobal = null;
	/**
	 * Read from the "viewtype" extra; it picks listUrl and the JSON array name, and is also sent
	 * as the "type" request parameter.
	 */
	private int viewType;
	private String listUrl;
	private String jsonArrayName;
	/**
	 * Read from the "type" extra; the value "tag" makes onCreate start a search at once.
	 */
	private String searchType = "";
	/**
	 * Set only for a tag search; otherwise it stays null and is still passed as TagId.
	 */
	private String searchTagID;

	private DialogInterface.OnClickListener btnListener_area;// 地域对象
	private Dialog dialog_area;

	private EditText etStartTime;
	private EditText etEndTime;

	/**
	 * Keyword sent as Key; it is also handed to the adapter when the adapter is built.
	 */
	private String searchText = "";
	/**
	 * Region names for the dialog: index 0 only closes the dialog, and any other index becomes the
	 * search keyword.
	 */
	private final String[] arr_diyu = { "全部", "华东", "华南", "华北", "山东", "东北",
			"西北", "西南" };
	private TextView nodata;
	private RelativeLayout lin;
	private String tagName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		findViewById(R.id.area_select).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// dialog_area is assigned further down in onCreate, and a click can only
						// arrive after onCreate returns, so it is set by then.
						dialog_area.show();
					}
				});
		etStartTime = (EditText) findViewById(R.id.editText_starttime);
		etEndTime = (EditText) findViewById(R.id.editText_endtime);
		etStartTime.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN opens the picker, and returning true consumes every touch, so
				// the field is filled from the dialog and not by typing.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							Search.this);
					View view = View.inflate(Search.this,
							R.layout.date_time_dialog, null);
					final DatePicker datePicker = (DatePicker) view
							.findViewById(R.id.date_picker);

					builder.setView(view);
					 builder.setTitle("选取起始时间");
				        builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {

				            @Override
				            public void onClick(DialogInterface dialog, int which) {
				                StringBuffer sb = new StringBuffer();

				                // DatePicker months are zero-based, hence the +1; picking the
				                // third month, day 5 gives month index 2 and text ending in
				                // "-03-05", the form checkTime parses.
				                sb.append(String.format("%d-%02d-%02d",
				                		datePicker.getYear(),
				                		datePicker.getMonth() + 1,
				                		datePicker.getDayOfMonth()));

				                dialog.cancel();

				                etStartTime.setText(sb);
								search_lin.setVisibility(View.VISIBLE);
				            }
				        });
				        AlertDialog dialog = builder.create();
				        dialog.show();
				}
				return true;
			}
		});

		etEndTime.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							Search.this);
					View view = View.inflate(Search.this,
							R.layout.date_time_dialog, null);
					final DatePicker datePicker = (DatePicker) view
							.findViewById(R.id.date_picker);

					builder.setView(view);
					 builder.setTitle("选取结束时间");
				        builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {

				            @Override
				            public void onClick(DialogInterface dialog, int which) {
				                StringBuffer sb = new StringBuffer();

				                sb.append(String.format("%d-%02d-%02d",
				                		datePicker.getYear(),
				                		datePicker.getMonth() + 1,
				                		datePicker.getDayOfMonth()));
				                // The end text is set before checkTime runs so both fields are
				                // compared; a bad range only shows a toast and the chosen value
				                // stays.
				                etEndTime.setText(sb);
								search_lin.setVisibility(View.VISIBLE);

								// 检查时间是否合理，是否是结束时间大于等于开始时间
								checkTime();

				                dialog.cancel();
				            }
				        });
				        AlertDialog dialog = builder.create();
				        dialog.show();
				}
				return true;
			}
		});
		etEndTime.setOnFocusChangeListener(
				new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
				}
				});

		nodata = (TextView) findViewById(R.id.nodata);
		lin = (RelativeLayout) findViewById(R.id.content_div);

		searchType = this.getIntent().getStringExtra("type");
		// A tag name from the caller is shown in the title bar.
		if (this.getIntent().getStringExtra("tagname") != null) {
			tagName = this.getIntent().getStringExtra("tagname");
			((TextView) findViewById(R.id.topbar_title)).setText("搜索-"
					+ tagName);
		}
		search_btn = (ImageView) findViewById(R.id.search_btn);
		search_lin = (LinearLayout) findViewById(R.id.search_lin);
		// 初始化任务池
		mAbTaskQueue = AbTaskPool.getInstance();
		myGlobal = (MyApplication) getApplication();
		detail_return = (ImageView) findViewById(R.id.detail_return);
		detail_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Search.this.finish();
			}
		});
		viewType = this.getIntent().getIntExtra("viewtype", 0);
		switch (viewType) {
		case 1:
			listUrl = this.getResources().getString(R.string.message_list);
			jsonArrayName = "SMSInfo";
			break;
		case 100:
			listUrl = this.getResources().getString(R.string.fav_list);
			jsonArrayName = "Info";
			break;
		// Any other viewtype, including the default 0 when the extra is absent, uses the fixed
		// endpoint and the "MessageInfo" array.
		default:
			listUrl = "http://appinterface.example:8002/GetMessageList.ashx";
			jsonArrayName = "MessageInfo";
			break;
		}

		search_edittext = (EditText) findViewById(R.id.search_edittext);
		// 查找到下拉刷新控件
		mAbPullListView = (AbPullListView) findViewById(R.id.search_list);
		// 设置可以刷新和加载更多
		mAbPullListView.setPullRefreshEnable(true);
		mAbPullListView.setPullLoadEnable(true);

		// 使用自定义的Adapter
		myListViewAdapter = new NewsListAdapter(this, totalListArray,
				R.layout.newslist_item, searchText);
		mAbPullListView.setAdapter(myListViewAdapter);
		mAbPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// List positions are one ahead of totalListArray indexes because the pull list's
				// header row takes position 0.
				intent.putExtra("detail", totalListArray.get(position - 1));
				intent.setClass(Search.this, NewsDetail.class);
				startActivityForResult(intent, 0);// 回调执行startActivityForResult()
			}
		});
		final AbTaskItem searchTask = new AbTaskItem();

		searchTask.listener = new AbTaskListener() {
			@Override
			public void update() {
				search_lin.setVisibility(View.INVISIBLE);

				removeProgressDialog();
				// Clearing first makes a new search replace the old rows rather than add to them.
				totalListArray.clear();
				myListViewAdapter.notifyDataSetChanged();
				// An empty or missing result hides the list and shows the no-data view instead.
				if (newsListArray == null || newsListArray.size() == 0) {
					mAbPullListView.setVisibility(View.GONE);
					nodata.setVisibility(View.VISIBLE);
				}
				if (newsListArray != null && newsListArray.size() > 0) {
					nodata.setVisibility(View.GONE);
					mAbPullListView.setVisibility(View.VISIBLE);
					// 新数据增加到总数据
					totalListArray.addAll(newsListArray);

					// 通知UI线程更新列表
					myListViewAdapter.notifyDataSetChanged();
					Log.d("DEBUGTAG", "搜索结果已加载:" + String.valueOf(totalListArray.size()));
					// Emptying the handoff list keeps a later update from adding the same items
					// again.
					newsListArray.clear();
				}
				// Briefly turning off focusable-in-touch-mode drops focus from the search field
				// once results are shown.
				search_edittext.setFocusableInTouchMode(false);
				search_edittext.clearFocus();
				search_edittext.setFocusableInTouchMode(true);
			}

			@Override
			public void get() {
				if (Common.detect(Search.this)) {
					// A fresh search always asks for the first page, whatever page load-more had
					// reached.
					currentPage = 1;
					InitSearchList();
				}
			}
		};
		btnListener_area = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int which) {
				// The first entry acts as a cancel; it runs no search.
				if (which == 0) {
					dialog_area.dismiss();
				} else {
					showProgressDialog();
					nodata.setVisibility(View.GONE);
					searchText = arr_diyu[which];
					search_edittext.setText(searchText);
					mAbTaskQueue.execute(searchTask);
				}
			}
		};
		dialog_area = new AlertDialog.Builder(this).setTitle("地域")
				.setItems(arr_diyu, btnListener_area).create();

		final AbTaskItem loadMoreTask = new AbTaskItem();
		loadMoreTask.listener = new AbTaskListener() {
			@Override
			public void update() {
				removeProgressDialog();

				// An empty page ends paging by turning load-more off.
				if (newsListArray == null || newsListArray.size() == 0) {
					mAbPullListView.stopLoadMore(false);
					mAbPullListView.setPullLoadEnable(false);
				}

				if (newsListArray != null && newsListArray.size() > 0) {
					// 新数据增加到总数据
					totalListArray.addAll(newsListArray);

					// 通知UI线程更新列表
					myListViewAdapter.notifyDataSetChanged();

					newsListArray.clear();
					mAbPullListView.requestLayout();
					// Load-more stays on while pages keep returning rows.
					mAbPullListView.setPullLoadEnable(true);
				}
			}

			@Override
			public void get() {
				try {
					if (Common.detect(Search.this)) {
						// The page is raised before the fetch; on an exception it is lowered
						// again, so a retry asks for the same page. InitSearchList handles
						// JSONException itself, so only other exceptions reach this catch.
						currentPage++;
						InitSearchList();

					}
				} catch (Exception e) {
					currentPage--;
					showToastInThread(e.getMessage());
				}
			}
		};
		mAbPullListView.setAbOnListViewListener(new AbOnListViewListener() {
			// 点击加载更多时处理
			@Override
			public void onLoadMore() {
				if (Common.detect(Search.this)) {
					mAbTaskQueue.execute(loadMoreTask);
				} else {
					// Without a connection the footer is reset and no task is queued.
					mAbPullListView.stopLoadMore(true);
					showToast("网络中断,请检查您的网络设置！");
				}
			}

			// 这里没起到刷新的作用，只是为了禁止刷新功能
			@Override
			public void onRefresh() {
				// Refresh is stopped at once, so pulling down never reloads.
				mAbPullListView.stopRefresh();
			}
		});
		search_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An end date before the start date blocks the search.
				boolean isTime = checkTime();

				// 检查时间
				if (isTime) {
					searchText = search_edittext.getText().toString().trim();
					if (searchText.isEmpty())
						showToast("请输入搜索关键字!");
					else {
						showProgressDialog();
						mAbPullListView.setVisibility(View.VISIBLE);
						// Re-enabled because an earlier empty load-more page may have turned it
						// off.
						mAbPullListView.setPullLoadEnable(true);
						mAbTaskQueue.execute(searchTask);
						nodata.setVisibility(View.GONE);
						// 搜索，隐藏键盘
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								search_edittext.getWindowToken(), 0);
					}
				}

			}
		});

		// 监听文本改变，显示或隐藏底部线
		search_edittext.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String content = search_edittext.getText().toString();
				int n = content.length();
				// The bottom line shows while the field has any text and hides when it is empty.
				if (n > 0) {
					search_lin.setVisibility(View.VISIBLE);
				}else{
					search_lin.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		search_edittext
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean handled = false;
						// Unlike the button, this path does not call checkTime before searching.
						searchText = search_edittext.getText().toString().trim();
						if (searchText.isEmpty())
							showToast("请输入搜索关键字!");
						else {
							showProgressDialog();
							mAbTaskQueue.execute(searchTask);
							nodata.setVisibility(View.GONE);
							InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(search_edittext
									.getWindowToken(), 0);
							handled = true;
						}

						// Returns true only when a search was started, so an empty keyword leaves
						// the editor action to the default handling.
						return handled;
					}

				});

		// A launch with type "tag" searches straight away, using the "tagid" extra.
		if (searchType.equalsIgnoreCase("tag")) {
			Log.d("DEBUGTAG", "开始标签搜索！");
			searchTagID = this.getIntent().getStringExtra("tagid");
			showProgressDialog();
			mAbTaskQueue.execute(searchTask);
			nodata.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns true when either date field is empty; otherwise both are parsed as yyyy-MM-dd and
	 * compared in milliseconds. Equal dates pass, while a start one day after the end fails and
	 * shows a toast.
	 */
	private boolean checkTime() {
		boolean isTime = true;
		if (etStartTime.getText().toString().length() > 0
				&& etEndTime.getText().toString().length() > 0) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date d1 = null;
			Date d2 = null;
			try {
				d1 = sdf.parse(etStartTime.getText().toString()); // 定义起始日期
				d2 = sdf.parse(etEndTime.getText().toString()); // 定义结束日期
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (d1.getTime() > d2.getTime()) {
				isTime = false;
				showToast("结束时间必须大等于开始时间!");
			}
		}
		return isTime;
	}

	/**
	 * Sends the user name, page index, a fixed page size of 20, keyword, tag id, both dates and
	 * the view type, with params.toString() as the request string. The reply's array under
	 * jsonArrayName becomes a new newsListArray of NewsItem objects.
	 */
	private void InitSearchList() {
		AbRequestParams params = new AbRequestParams();
		params.put("UserName", myGlobal.getUserName());
		params.put("PageIndex", String.valueOf(currentPage));
		params.put("PageNum", "20");
		params.put("Key", searchText);
		params.put("TagId", searchTagID);
		params.put("StartTime", etStartTime.getText().toString());
		params.put("EndTime", etEndTime.getText().toString());
		params.put("type", String.valueOf(viewType));
		try {
			String content = Common.GetHttpRequest(listUrl, params.toString());
			Log.d("DEBUGTAG", content);
			// Created before parsing, so a JSONException leaves only the items parsed up to that
			// point, or an empty list.
			newsListArray = new ArrayList<NewsItem>();
			JSONObject jsonObject = new JSONObject(content);
			JSONArray categoryJsonArray = new JSONArray();
			JSONArray newsInfoList = jsonObject.getJSONArray(jsonArrayName);
			for (int i = 0; i < newsInfoList.length(); i++) {
				List<TagsItem> tagsList = new ArrayList<TagsItem>();
				// Tags are read only when the key exists and its text is non-empty; each entry
				// gives a TagId and a Tag name.
				if (newsInfoList.getJSONObject(i).has("Tag")
						&& !newsInfoList.getJSONObject(i).get("Tag")
								.toString().isEmpty()) {
					for (int t = 0; t < newsInfoList.getJSONObject(i)
							.getJSONArray("Tag").length(); t++) {
						String tagID = newsInfoList.getJSONObject(i)
								.getJSONArray("Tag").getJSONObject(t)
								.getString("TagId");
						String tagName = newsInfoList.getJSONObject(i)
								.getJSONArray("Tag").getJSONObject(t)
								.getString("Tag");
						tagsList.add(new TagsItem(tagID, tagName));
					}
				}
				// A missing "type" throws JSONException, which ends parsing of the remaining
				// entries.
				int type = newsInfoList.getJSONObject(i).getInt("type");
				// 关键字按字面文本替换
				String Introduction = newsInfoList.getJSONObject(i)
						.getString("Introduction").replace(searchText,
								"<font color=\"#0282cb\">" + searchText
										+ "</font>");
				String Title = newsInfoList.getJSONObject(i)
						.getString("Title").replace(searchText,
								"<font color=\"#0282cb\">" + searchText
										+ "</font>");
				newsListArray.add(new NewsItem(
						newsInfoList.getJSONObject(i).getString("MessageId"),
						newsInfoList.getJSONObject(i).getString("Title"),
						newsInfoList.getJSONObject(i).getString("Content"),
						newsInfoList.getJSONObject(i).getString("Image"),
						newsInfoList.getJSONObject(i).getString("UpLastTime"),
						newsInfoList.getJSONObject(i).getString("Introduction"),
						tagsList, type, false));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen directly and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
