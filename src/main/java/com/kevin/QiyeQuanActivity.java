/*
 * Shows a paged, pull-to-refresh list of shared posts loaded over HTTP, and lets the user add
 * comments locally and remove posts or comments. Each response page is appended to data, then
 * copied into data_all, the list the adapter was built on, before notifyDataSetChanged. The public
 * ShowComment stores a share id and list position and opens the comment bar. commentAction checks
 * the text and sendComment posts it, then appends the new comment to the item at that stored
 * position. Every request carries an MD5 of its parameter string, computed by Common.GetMD5Str,
 * ahead of the parameters.
 */
package com.kevin;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.adapter.ShareAdapter;
import com.dorsalia.newicis.Common;
import com.dorsalia.newicis.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QiyeQuanActivity extends BaseActivity {
	private AbPullListView list_qiyequan;
	private InputMethodManager imm;
	private RelativeLayout lin_comment;
	private ShareAdapter adapter;
	private EditText edit_comment;
	private int position;
	private TextView tx_top;
	/**
	 * data accumulates every loaded page; data_all is only refilled from it as a whole, so the
	 * adapter's list changes in one step.
	 */
	private List<JSONObject> data = new ArrayList<JSONObject>();
	private List<JSONObject> data_all = new ArrayList<JSONObject>();
	/**
	 * Zero-based PageNo; reset to 0 on refresh or on switching to own shares, incremented on load
	 * more.
	 */
	private int pageIndex = 0;
	/**
	 * Only the lin_zidingyi click reassigns this, to the self-list endpoint; nothing here switches
	 * it back.
	 */
	private String urlString = "http://appinterface.example:8002/GetShareInfo.ashx";
	/**
	 * shareID and position are set together by ShowComment and read by sendComment.
	 */
	private String shareID = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qiye_quan);

		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		tx_top = (TextView) findViewById(R.id.tx_top);
		this.lin_comment = (RelativeLayout) findViewById(R.id.lin_comment);
		this.list_qiyequan = (AbPullListView) findViewById(R.id.list_qiyequan);
		this.edit_comment = (EditText) findViewById(R.id.edit_comment);
		
        // 下拉、上拉刷新
        this.list_qiyequan.setPullRefreshEnable(true);
        this.list_qiyequan.setPullLoadEnable(true);
        // 设置监听器
        this.list_qiyequan.setAbOnListViewListener(new AbOnListViewListener() {

			@Override
			public void onRefresh() {
				// Clearing data before fetching page 0 makes the reload replace the list instead
				// of extending it.
				if (Common.detect(QiyeQuanActivity.this)) {
					data.clear();
					pageIndex = 0;
					getShareList();
				} else {
					// With no request sent, the pull indicator must be stopped here or it keeps
					// spinning.
					list_qiyequan.stopRefresh();
					ShowToast("网络中断,请检查您的网络设置！");
				}
			}

			@Override
			public void onLoadMore() {
				if (Common.detect(QiyeQuanActivity.this)) {
					pageIndex++;
					getShareList();
				} else {
					list_qiyequan.stopLoadMore(true);
					ShowToast("网络中断,请检查您的网络设置！");
				}
			}
		});
		// The adapter is bound to data_all, not data.
		adapter = new ShareAdapter(data_all,this,application.getUserName());
		this.list_qiyequan.setAdapter(adapter);
		
		getShareList();
		initClick();
	}

	private void initClick() {
		//切换查看自己的分享
		findViewById(R.id.lin_zidingyi).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				urlString = "http://appinterface.example:8002/GetShareInfoBySelfList.ashx";
				// data_all keeps showing the earlier entries until a response with at least one
				// item republishes the list.
				data.clear();
				pageIndex = 0;
				getShareList();
			}
		});
		
		// 返回
		findViewById(R.id.detail_return).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View view) {
						QiyeQuanActivity.this.finish();
					}
				});

		//评论编辑框获得焦点时，弹出键盘，失去焦点则隐藏键盘和布局
		this.edit_comment.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				// Toggling on both gain and loss shows the keyboard when the field gains focus and
				// hides it when the field loses focus.
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				if (!hasFocus) {
					// Focus stays disabled until ShowComment re-enables touch focus.
					edit_comment.setFocusableInTouchMode(false);
					edit_comment.setFocusable(false);
					lin_comment.setVisibility(View.GONE);
				}
			}
		});
		//评论编辑框监听
		this.edit_comment.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					commentAction();
				}
				// Returning false leaves the IME's default handling of the action in place.
				return false;
			}
		});
		
		//发表评论
		findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {  
        	  commentAction();
          }  

      }) ;
		
		// 点击别的地方收起键盘
		this.lin_comment.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Moving focus to the parent fires edit_comment's focus-loss listener, which hides
				// the keyboard and the bar; returning false lets the touch continue.
				lin_comment.setFocusable(true);
				lin_comment.setFocusableInTouchMode(true);
				lin_comment.requestFocus(); //把焦点给父控件
				return false;
			}
		});
		
	}
	
	private void commentAction(){
		edit_comment.setFocusableInTouchMode(false);
		edit_comment.setFocusable(false);
		lin_comment.setVisibility(View.GONE);
		// The bar is hidden before this check, so whitespace-only input only produces the toast.
		if (edit_comment.getText().toString().trim().length() == 0) {
			ShowToast("请输入评论内容!");
		} else {
			sendComment();
		}
	}
	
	private void sendComment(){
		ShowLoading();
		String url = "http://appinterface.example:8002/GetShareInfo.ashx";
		// User name and content are URI-encoded; shareID goes in as is.
		String Param = "act=AddComment&UserName=" + Uri.encode(application.getUserName()) + "&ShareId=" + shareID + "&Content=" + Uri.encode(edit_comment.getText().toString());
		url = url + "?MD5=" + Common.GetMD5Str(Param) + "&" + Param.toString();
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException e, String s) {
				HideLoading();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject obj = new JSONObject(responseInfo.result);
					int result = obj.getInt("Result");
					// A positive Result is used as the new comment's id; zero or less counts as
					// failure.
					if (result > 0) {
						JSONObject comment = new JSONObject();
						JSONObject user = new JSONObject();
						comment.put("CommentId", result);
						// The text is read when the response arrives and is cleared only after it
						// has been added.
						comment.put("CommentContent", edit_comment.getText().toString());
						Calendar c = Calendar.getInstance(); 
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						comment.put("CommentTime", sdf.format(c.getTime()));
						user.put("UserName", application.getUserName());
						comment.put("User", user);
						// position indexes data, so the comment lands on the item ShowComment was
						// called for.
						data.get(position).getJSONArray("Comment").put(comment);
						data_all.clear();
						data_all.addAll(data);
						adapter.notifyDataSetChanged();
						edit_comment.setText("");
					}else{
						ShowToast("回复失败！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ShowToast("回复失败！");
				}
				HideLoading();
			}

		});
	}

	public void ShowComment(String _shareid,int _position){
		lin_comment.setVisibility(View.VISIBLE);
		edit_comment.setFocusableInTouchMode(true);
		edit_comment.requestFocus();
		shareID = _shareid;
		position = _position;
	}
	
	public void DeleteView(int position,int commentIndex){
		// -1 removes the whole post; other indices are passed to deleteArray, which ignores
		// negative or out-of-range ones.
		if (commentIndex == -1) {
			data.remove(position);
		}else{
			try {
				deleteArray(data.get(position).getJSONArray("Comment"),commentIndex);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The list is republished even when the removal threw and nothing changed.
		data_all.clear();
		data_all.addAll(data);
		adapter.notifyDataSetChanged();
	}
	
	public void deleteArray(JSONArray _arr,int _index) throws Exception{
		if (_index>=0) {
			// Removes in place by reading JSONArray's private values list through reflection; if
			// the field is absent the exception reaches DeleteView's catch.
			Field valuesField = JSONArray.class.getDeclaredField("values");
			valuesField.setAccessible(true);

			List<Object> values = (List<Object>)valuesField.get(_arr);
			// For example, index 3 on a three-comment array is skipped.
			if (_index<values.size()) {
				values.remove(_index);
			}
		}
	}
	
	private void getShareList() {
		ShowLoading();
		String url = urlString;
		// For page 2 this builds act=GetShareInfo&UserName=<name>&PageNo=2&PageCount=10&r=<ms>,
		// the r timestamp making each URL distinct; the URL becomes urlString?MD5=<hash of that
		// string>&<that string>.
		String Param = "act=GetShareInfo&UserName="+ application.getUserName()
	            + "&PageNo=" + pageIndex 
	            + "&PageCount=10" 
	            + "&r=" + (new Date()).getTime();
		url = url + "?MD5=" + Common.GetMD5Str(Param) + "&" + Param.toString();
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException e, String s) {
				// Either indicator may be active, so both are stopped.
				list_qiyequan.stopLoadMore(true);
				list_qiyequan.stopRefresh();
				HideLoading();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject obj = new JSONObject(responseInfo.result);
					Log.d("share_list", responseInfo.result);
					// A missing Total throws before Info is read, so that page is not appended.
					tx_top.setText("当前企业全圈里共有"+obj.getInt("Total")+"条分享内容，点击标题可查看原文。");
					JSONArray arr = obj.getJSONArray("Info");
					// An empty page leaves both lists and the adapter untouched.
					if (arr.length() > 0) {
						for (int i = 0; i < arr.length(); i++) {
							JSONObject item = arr.getJSONObject(i);
							data.add(item);
						}
						data_all.clear();
						data_all.addAll(data);
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Runs after success or a parse error, so the indicators and loading view
					// always close.
					list_qiyequan.stopLoadMore(true);
					list_qiyequan.stopRefresh();
					HideLoading();
				}
			}

		});
	}
}
