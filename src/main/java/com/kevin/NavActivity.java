/*
 * Wires each home tile to its screen. A tile with a section id opens its activity when
 * application.getPermission(id) is true, and otherwise opens a no-permission page; favourites and
 * settings skip the check. onCreate then calls getPermission, which asks the server for the user's
 * section permissions. The reply fills both the application's store and the list handed to the
 * trial screen, so taps made before the reply arrives see whatever the store already held.
 */
package com.kevin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorsalia.content.MessageList;
import com.dorsalia.content.NewsList;
import com.dorsalia.content.NoPermission;
import com.dorsalia.content.SettingMenuList2;
import com.dorsalia.newicis.Common;
import com.dorsalia.newicis.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页导航:获取用户的栏目权限,有权限的栏目打开,没有的打开无权限页面
 */
public class NavActivity extends BaseActivity {

	public static NavActivity instance;
	private ArrayList<QuanXianModel> list = new ArrayList<QuanXianModel>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nav);
		instance = this;

		initItem(R.id.lin_xx, "1", MessageList.class, 1);
		initItem(R.id.lin_toutiao, "3", NewsList.class, 3);
		initItem(R.id.lin_qqlw, "2", NewsList.class, 2);
		initItem(R.id.lin_hqbd, "8", NewsList.class, 8);
		initItem(R.id.lin_lrfx, "9", NewsList.class, 9);
		initItem(R.id.lin_axsgd, "6", NewsList.class, 6);
		initItem(R.id.lin_axszs, "13", NewsList.class, 13);
		initItem(R.id.lin_gxbk, "11", NewsList.class, 11);
		initItem(R.id.lin_zhzx, "12", NewsList.class, 12);
		initItem(R.id.lin_gngj, "7", GuJiaActivity.class, 1);
		initItem(R.id.lin_gjgj, "10", GuJiaActivity.class, 2);
		initItem(R.id.lin_share, "qiyequan", QiyeQuanActivity.class, 0);
		// 收藏夹和设置不需要权限
		initItem(R.id.lin_fav, null, NewsList.class, 100);
		initItem(R.id.lin_setting, null, SettingMenuList2.class, 0);

		// 申请试阅
		findViewById(R.id.lin_shiyue).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NavActivity.this, ShiYueActivity.class);
				// The ArrayList of Serializable QuanXianModel goes into the Intent as a
				// Serializable extra. It stays empty until a permission reply has been parsed.
				intent.putExtra("list", list);
				startActivity(intent);
			}
		});

		getPermission();
	}

	//有权限时打开栏目,否则打开该类型的无权限页面
	private void initItem(int id, final String typeId, final Class<?> cls, final int type) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
				// A null typeId skips the check. The type extra tells a shared target which
				// section to show: NewsList, for example, receives 3, 2, 8 and so on from
				// different tiles.
				if (typeId == null || application.getPermission(typeId)) {
					intent = new Intent(NavActivity.this, cls);
					intent.putExtra("type", type);
				} else {
					//无权限页面只有消息(1)、全球瞭望(2)、安迅思观点(6)是栏目自己的类型,其他栏目用通用文字(0)
					intent = new Intent(NavActivity.this, NoPermission.class);
					// Example: typeId "6" matches and sends 6, while "qiyequan" or "10" sends 0.
					// matches needs the whole string to fit, so "16" fails, and parseInt only ever
					// sees a plain number.
					intent.putExtra("type", typeId.matches("1|2|6") ? Integer.parseInt(typeId) : 0);
				}
				startActivity(intent);
			}
		});
	}

	//获取用户的栏目权限
	private void getPermission() {
		String Param = "UserName=" + application.getUserName();
		// The MD5 covers exactly the Param text that follows it in the query.
		String urlString = Constants.API_QUANXIAN + "?MD5=" + Common.GetMD5Str(Param) + "&" + Param;
		http.send(HttpRequest.HttpMethod.GET, urlString, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONArray arr = new JSONArray(responseInfo.result);
					// Clearing before the loop keeps a repeated reply from duplicating entries. A
					// JSON error part-way through leaves the entries already parsed in both the
					// list and the application.
					list.clear();
					for (int i = 0; i < arr.length(); i++) {
						JSONObject obj = arr.getJSONObject(i);
						QuanXianModel model = new QuanXianModel(obj.getString("TypeId"), obj.getBoolean("IsPermission"));
						application.setPermission(model.getTypeId(), model.isPermission());
						list.add(model);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ShowToast("网络错误，请检查网络设置!");
			}
		});
	}
}
