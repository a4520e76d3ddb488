/*
 * Downloads a three-level menu tree (platform, item, column) for the current user, merges it into
 * the local messagemenu table, then rebuilds the tree from that table and draws one row with a
 * check image per node. initMenu runs the request, and both of its callbacks end in initLocalMenu.
 * That method fills the jsonArray field and the pixel sizes and backgrounds, then calls AddItem
 * for each node in tree order. Each row's click handler reads the jsonArray field and finds
 * sibling images by the view ids AddItem assigned. It writes the visibility flag through
 * SetMenuHide, cascading to parents or children.
 */
package com.dorsalia.content;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.dorsalia.newicis.Common;
import com.dorsalia.newicis.DatabaseHelper;
import com.dorsalia.newicis.R;
import com.kevin.BaseActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageItemType extends BaseActivity {
	private MyApplication myGlobal;
	private LinearLayout itentypeFilter;
	private Context context;
	/**
	 * Tree rebuilt by initLocalMenu: level-1 objects whose "Item" arrays hold level-2 objects,
	 * which hold level-3 objects in "Column" arrays. Each node has "_id", "Hide" and "ParentId".
	 * The click handlers walk this tree to cascade check changes.
	 */
	private JSONArray jsonArray = null;
	private SQLiteDatabase db = null;
	private TabHost tabHost;
	/**
	 * Five row backgrounds cycled over level-1 rows; filled in initLocalMenu before any AddItem
	 * call reads them.
	 */
	private int[] menu_bg = new int[5];
	/**
	 * Counts level-1 rows added so far, so the sixth level-1 row (index 5) wraps back to
	 * menu_bg[0].
	 */
	private int _index = 0;
	/**
	 * Loaded once and shared by every row, because the click handler decides a row's state by
	 * comparing its current drawable with nocheck.
	 */
	private Drawable check, nocheck;
	private DatabaseHelper database;
	private ImageView aboutReturn;
	private TextView itemtype_title;
	/**
	 * Pixel sizes computed from screen density in initLocalMenu; AddItem uses them for indent,
	 * image size and row height, so they must be set first.
	 */
	private int padding_in_px_20, padding_in_px_30, padding_in_px_40;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.item_type);
		check = this.getResources().getDrawable(R.drawable.check);
		nocheck = this.getResources().getDrawable(R.drawable.nocheck);
		itentypeFilter = (LinearLayout) findViewById(R.id.itentypeFilter);
		context = this;
		jsonArray = new JSONArray();
		myGlobal = (MyApplication) getApplication();
		jsonArray = new JSONArray();
		tabHost = myGlobal.getSettingTabhost();
		aboutReturn = (ImageView) this.findViewById(R.id.detail_return);

		/**
		 * 首页栏目显示隐藏设置返回
		 * */
		aboutReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}

		});
		// Started last so the back button works while the request is pending; the screen's rows
		// are only built once the request finishes or fails.
		initMenu();
	}

	/**
	 * 从服务器获取栏目并同步到本地库
	 * */
	private void initMenu() {
		ShowLoading();
		String url = getResources().getString(R.string.news_menu_url);
		// Query string is built once so the exact same text is both hashed and appended, e.g.
		// "UserName=u&type=1" gives url?MD5=<digest of that text>&UserName=u&type=1.
		String params = "UserName="
				+ application.getUserName() + "&" + "type=1";
		url = url + "?MD5=" + Common.GetMD5Str(params) + "&" + params.toString();
		http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						try {

							// First snapshot the user's existing rows per level as
							// PlatformId→Platform maps, so each downloaded node can be classed as
							// existing (update) or new (insert).
							DatabaseHelper database1 = DatabaseHelper
									.getInstance(MessageItemType.this);
							// 查询本地数据
							Cursor c = database1
									.rawQuery(
											"SELECT * FROM messagemenu WHERE Username=? AND Level=1",
											new String[] { myGlobal
													.getUserName() });
							HashMap<String, String> mp1 = new HashMap<String, String>();
							c.moveToFirst();
							while (!c.isAfterLast()) {
								mp1.put(c.getString(c
										.getColumnIndex("PlatformId")), c
										.getString(c.getColumnIndex("Platform")));
								c.moveToNext();
							}
							c.close();

							Cursor c2 = database1
									.rawQuery(
											"SELECT * FROM messagemenu WHERE Username=? AND Level=2",
											new String[] { myGlobal
													.getUserName() });
							HashMap<String, String> mp2 = new HashMap<String, String>();
							c2.moveToFirst();
							while (!c2.isAfterLast()) {
								mp2.put(c2.getString(c2
										.getColumnIndex("PlatformId")), c2
										.getString(c2.getColumnIndex("Platform")));
								c2.moveToNext();
							}
							c2.close();

							Cursor c3 = database1
									.rawQuery(
											"SELECT * FROM messagemenu WHERE Username=? AND Level=3",
											new String[] { myGlobal
													.getUserName() });
							HashMap<String, String> mp3 = new HashMap<String, String>();
							c3.moveToFirst();
							while (!c3.isAfterLast()) {
								mp3.put(c3.getString(c3
										.getColumnIndex("PlatformId")), c3
										.getString(c3.getColumnIndex("Platform")));
								c3.moveToNext();
							}
							c3.close();

							// Local array parsed from the response body; it is separate from the
							// jsonArray field that initLocalMenu fills. Expected shape: objects
							// with PlatformId, Platform and an "Item" array, items with ItemId,
							// Item and a "Column" array, columns with ColumnId and Column.
							JSONArray jsonArray = new JSONArray(
									responseInfo.result);
							// 存入数据库
							long pId = 0;
							// pId and iId carry the local _id of the current level-1 and level-2
							// node, so children inserted below get the right ParentId.
							long iId = 0;
							for (int t = 0; t < jsonArray.length(); t++) {

								JSONObject obj = jsonArray.getJSONObject(t);
								ContentValues cv = new ContentValues();
								cv.put("PlatformId", obj.getString("PlatformId"));
								cv.put("Platform", obj.getString("Platform"));
								// For a known level-1 node, its existing row's _id becomes pId; if
								// that lookup finds no row, pId falls back to 0.
								if (mp1.containsKey(cv.get("PlatformId"))) {
									// 已存在的一级栏目,其本地行号作为新二级栏目的ParentId
									Cursor row = database1.rawQuery("SELECT _id FROM messagemenu WHERE PlatformId=? and Level=1 and UserName=?", new String[] { cv.get("PlatformId").toString(), myGlobal.getUserName() });
									pId = row.moveToFirst() ? row.getLong(0) : 0;
									row.close();
									if (mp1.get(cv.get("PlatformId")) != cv
											.get("PlatformId")) {
										// cv holds only PlatformId and Platform at this point, so
										// these are the only columns handed to the update; the
										// row's Level, ParentId and HideMenu are not in cv.
										DatabaseHelper.getInstance(
												MessageItemType.this).Update(
												"messagemenu",
												cv,
												"PlatformId=? and Level=1 and UserName=?",
												new String[] {
														cv.get("PlatformId")
																.toString(),
														myGlobal.getUserName() });
									}
								} else {
									// New level-1 nodes start visible (HideMenu 0) with ParentId
									// 0, and the insert's return value becomes pId for their
									// items.
									cv.put("Level", 1);
									cv.put("ParentId", 0);
									cv.put("UserName", myGlobal.getUserName());
									cv.put("HideMenu", 0);
									// Recording the new id in the map makes a repeated PlatformId
									// later in the same response take the existing-row branch
									// instead of being inserted twice.
									mp1.put(cv.get("PlatformId").toString(), cv
											.get("Platform").toString());
									pId = DatabaseHelper.getInstance(
											MessageItemType.this).insert(
											"messagemenu", null, cv);
								}
								for (int i = 0; i < obj.getJSONArray("Item")
										.length(); i++) {
									JSONObject obj2 = obj.getJSONArray("Item")
											.getJSONObject(i);
									cv = new ContentValues();
									cv.put("PlatformId", obj2.getString("ItemId"));
									cv.put("Platform", obj2.getString("Item"));
									// Same merge as level 1, but the row's _id goes into iId so
									// the columns below can point to it.
									if (mp2.containsKey(cv.get("PlatformId"))) {
										Cursor row = database1.rawQuery("SELECT _id FROM messagemenu WHERE PlatformId=? and Level=2 and UserName=?", new String[] { cv.get("PlatformId").toString(), myGlobal.getUserName() });
										iId = row.moveToFirst() ? row.getLong(0) : 0;
										row.close();
										if (mp2.get(cv.get("PlatformId")) != cv
												.get("PlatformId")) {
											DatabaseHelper
													.getInstance(
															MessageItemType.this)
													.Update(
															"messagemenu",
															cv,
															"PlatformId=? and Level=2 and UserName=?",
															new String[] {
																	cv.get(
																			"PlatformId")
																			.toString(),
																	myGlobal.getUserName() });
										}
									} else {
										cv.put("Level", 2);
										// New items are linked to the level-1 row found or
										// inserted just above; the long id is narrowed to int
										// here.
										cv.put("ParentId", (int) pId);
										cv.put("HideMenu", 0);
										cv.put("UserName", myGlobal.getUserName());
										mp2.put(cv.get("PlatformId").toString(),
												cv.get("Platform").toString());
										iId = DatabaseHelper.getInstance(
												MessageItemType.this).insert(
												"messagemenu", null, cv);
									}
									for (int k = 0; k < obj2
											.getJSONArray("Column").length(); k++) {
										JSONObject obj3 = obj2.getJSONArray(
												"Column").getJSONObject(k);
										cv = new ContentValues();
										cv.put("PlatformId",
												obj3.getString("ColumnId"));
										cv.put("Platform",
												obj3.getString("Column"));
										// Level-3 nodes are leaves, so no id is kept for them;
										// known columns get the same two-column update, and new
										// ones are inserted under iId.
										if (mp3.containsKey(cv.get("PlatformId"))) {
											if (mp3.get(cv.get("PlatformId")) != cv
													.get("PlatformId")) {
												DatabaseHelper
														.getInstance(
																MessageItemType.this)
														.Update(
																"messagemenu",
																cv,
																"PlatformId=? and Level=3 and UserName=?",
																new String[] {
																		cv.get(
																				"PlatformId")
																				.toString(),
																		myGlobal.getUserName() });
											}
										} else {
											cv.put("Level", 3);
											cv.put("ParentId", (int) iId);
											cv.put("HideMenu", 0);
											cv.put("UserName", myGlobal.getUserName());
											mp3.put(cv.get("PlatformId")
													.toString(), cv.get(
													"Platform").toString());
											DatabaseHelper
													.getInstance(
															MessageItemType.this)
													.insert("messagemenu", null,
															cv);
										}

									}
								}

							}
							DatabaseHelper.getInstance(MessageItemType.this)
									.close();
						} catch (Exception e) {
							// Any parse or database exception stops the merge part way; rows
							// already written stay in the table.
							e.printStackTrace();

						}
						// Runs whether or not the merge finished, so the screen always shows
						// whatever the table holds for the user.
						HideLoading();
						initLocalMenu();

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On a network failure the screen is built from the rows already stored
						// locally.
						HideLoading();
						initLocalMenu();
					}
				});
	}


	/**
	 * 初始化系统首页的栏目(从本地库中获取栏目信息)
	 */
	private void initLocalMenu() {
		// Converts dp to px with rounding, e.g. density 1.5 gives 20*1.5+0.5=30.5→30,
		// 30*1.5+0.5=45.5→45 and 40*1.5+0.5=60.5→60.
		float scale = myGlobal.getDensity();
		
		padding_in_px_20 = (int) (20 * scale + 0.5f);
		padding_in_px_30 = (int) (30 * scale + 0.5f);
		padding_in_px_40 = (int) (40 * scale + 0.5f);
		
		menu_bg[0] = R.drawable.menu_bg1;
		menu_bg[1] = R.drawable.menu_bg2;
		menu_bg[2] = R.drawable.menu_bg3;
		menu_bg[3] = R.drawable.menu_bg4;
		menu_bg[4] = R.drawable.menu_bg5;
		try {
			// One cursor over all of the user's rows is read three times, once per level, so
			// parents are already in the tree when children are attached.
			Cursor c = DatabaseHelper.getInstance(this).rawQuery(
					"SELECT * FROM messagemenu where username = ?",
					new String[] { myGlobal.getUserName() });
			String PlatformId;
			String Platform;
			int ParentId;
			int _id;
			int HideMenu;
			JSONObject obj1;
			JSONObject obj2;
			JSONObject obj3;
			JSONArray itemArray;
			// 第一级
			for (c.moveToFirst(); !(c.isAfterLast()); c.moveToNext()) {
				// Level-1 rows are appended in cursor order with an empty "Item" array that the
				// second pass fills.
				itemArray = new JSONArray();
				if (c.getInt(c.getColumnIndex("Level")) == 1) {
					HideMenu = c.getInt(c.getColumnIndex("HideMenu"));
					PlatformId = c.getString(c.getColumnIndex("PlatformId"));
					Platform = c.getString(c.getColumnIndex("Platform"));
					_id = c.getInt(c.getColumnIndex("_id"));
					ParentId = c.getInt(c.getColumnIndex("ParentId"));
					obj1 = new JSONObject();
					obj1.put("_id", _id);
					obj1.put("PlatformId", PlatformId);
					obj1.put("Platform", Platform);
					obj1.put("Item", itemArray);
					obj1.put("Hide", HideMenu);
					obj1.put("ParentId", ParentId);
					jsonArray.put(jsonArray.length(), obj1);
				}
			}

			// 第二级
			for (c.moveToFirst(); !(c.isAfterLast()); c.moveToNext()) {
				if (c.getInt(c.getColumnIndex("Level")) == 2) {
					PlatformId = c.getString(c.getColumnIndex("PlatformId"));
					Platform = c.getString(c.getColumnIndex("Platform"));
					_id = c.getInt(c.getColumnIndex("_id"));
					ParentId = c.getInt(c.getColumnIndex("ParentId"));
					HideMenu = c.getInt(c.getColumnIndex("HideMenu"));

					// A level-2 row is attached under each level-1 node whose _id equals its
					// ParentId; if no node matches, the row is left out of the tree and never
					// drawn.
					for (int i = 0; i < jsonArray.length(); i++) {
						if (ParentId == jsonArray.getJSONObject(i).getInt("_id")) {
							itemArray = new JSONArray();
							obj2 = new JSONObject();
							obj2.put("_id", _id);
							obj2.put("ItemId", PlatformId);
							obj2.put("Item", Platform);
							obj2.put("Column", itemArray);
							obj2.put("Hide", HideMenu);
							obj2.put("ParentId", ParentId);
							jsonArray.getJSONObject(i).getJSONArray("Item")
									.put(obj2);
						}
					}
				}
			}
			// 第三级
			for (c.moveToFirst(); !(c.isAfterLast()); c.moveToNext()) {
				if (c.getInt(c.getColumnIndex("Level")) == 3) {
					_id = c.getInt(c.getColumnIndex("_id"));
					PlatformId = c.getString(c.getColumnIndex("PlatformId"));
					Platform = c.getString(c.getColumnIndex("Platform"));
					ParentId = c.getInt(c.getColumnIndex("ParentId"));
					HideMenu = c.getInt(c.getColumnIndex("HideMenu"));

					// Level-3 rows look for their parent among every level-2 node of every level-1
					// node. Example: rows 1 (L1), 2 (L2, ParentId 1) and 3 (L3, ParentId 2) give
					// [{_id:1, Item:[{_id:2, Column:[{_id:3}]}]}].
					for (int t = 0; t < jsonArray.length(); t++) {
						for (int i = 0; i < jsonArray.getJSONObject(t)
								.getJSONArray("Item").length(); i++) {
							if (ParentId == jsonArray.getJSONObject(t)
									.getJSONArray("Item").getJSONObject(i)
									.getInt("_id")) {
								obj3 = new JSONObject();
								obj3.put("_id", _id);
								obj3.put("ColumnId", PlatformId);
								obj3.put("Column", Platform);
								obj3.put("Hide", HideMenu);
								obj3.put("ParentId", ParentId);
								jsonArray.getJSONObject(t)
										.getJSONArray("Item").getJSONObject(i)
										.getJSONArray("Column").put(obj3);
							}
						}
					}
				}
			}
			c.close();

			// 按层级依次添加栏目布局
			int firstID = 0;
			int secondID = 0;
			int Level = 0;
			// Depth-first walk so each parent row is added right above its children; firstID and
			// secondID carry the current ancestors' _ids into AddItem for the cascade handlers.
			for (int i = 0; i < jsonArray.length(); i++) {
				Level = 1;
				_id = jsonArray.getJSONObject(i).getInt("_id");
				firstID = _id;
				HideMenu = jsonArray.getJSONObject(i).getInt("Hide");
				PlatformId = jsonArray.getJSONObject(i).getString("PlatformId");
				Platform = jsonArray.getJSONObject(i).getString("Platform");
				ParentId = jsonArray.getJSONObject(i).getInt("ParentId");
				// For level-1 rows secondID still holds the previous group's value, but the
				// level-1 click branch reads only _id.
				AddItem(_id, Platform, PlatformId, HideMenu, Level, firstID,
						secondID);
				itemArray = jsonArray.getJSONObject(i).getJSONArray(
						"Item");

				for (int s = 0; s < itemArray.length(); s++) {
					Level = 2;
					_id = itemArray.getJSONObject(s).getInt("_id");
					secondID = _id;
					HideMenu = itemArray.getJSONObject(s).getInt("Hide");
					PlatformId = itemArray.getJSONObject(s).getString("ItemId");
					Platform = itemArray.getJSONObject(s).getString("Item");
					ParentId = itemArray.getJSONObject(s).getInt("ParentId");
					AddItem(_id, Platform, PlatformId, HideMenu, Level,
							firstID, secondID);
					JSONArray coulArray = itemArray.getJSONObject(s)
							.getJSONArray("Column");

					for (int t = 0; t < coulArray.length(); t++) {
						Level = 3;
						_id = coulArray.getJSONObject(t).getInt("_id");
						HideMenu = coulArray.getJSONObject(t).getInt("Hide");
						PlatformId = coulArray.getJSONObject(t).getString(
								"ColumnId");
						Platform = coulArray.getJSONObject(t).getString(
								"Column");
						ParentId = coulArray.getJSONObject(t)
								.getInt("ParentId");
						AddItem(_id, Platform, PlatformId, HideMenu, Level,
								firstID, secondID);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 动态添加布局
	private void AddItem(final int _id, final String Platform,
			String PlatformID, int HideMenu, final int level, final int firstID,
			final int secondID) {
		// Builds one row: the title on the left, indented by level, and a check image on the
		// right, inside a fixed-height RelativeLayout.
		TextView tx = new TextView(this);
		tx.setText(Platform);
		tx.setTextColor(Color.parseColor("#000000"));
		// 文字位置调整
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// Indent grows with depth, e.g. at density 1.5 a level-3 title starts 20*3=60 dp, i.e.
		// 30*3=90 px from the left.
		lp2.setMargins(padding_in_px_20 * level, 0, 0, 0);
		tx.setLayoutParams(lp2);
		tx.setGravity(android.view.Gravity.CENTER);

		final ImageView img = new ImageView(this);
		// HideMenu 0 means shown, so it is drawn checked; any other value is drawn unchecked.
		if (HideMenu == 0) {
			img.setImageDrawable(check);
		} else {
			img.setImageDrawable(nocheck);
		}

		img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		android.widget.RelativeLayout.LayoutParams lp = new android.widget.RelativeLayout.LayoutParams(
				padding_in_px_30, padding_in_px_30);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.setMargins(0, 0, padding_in_px_20, 0);
		img.setLayoutParams(lp);
		// The view id is the row's table _id, which lets the other rows' handlers find this image
		// with itentypeFilter.findViewById.
		img.setId(_id);
		img.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				try {
					// The check state is read from which shared drawable the image holds, so
					// images must only ever be set to check or nocheck.
					if (img.getDrawable().equals(nocheck)) {
						img.setImageDrawable(check);
						int selectID;
						int selectfirstID;
						int selectsecondID;
						// Checking a level-1 row checks and shows every level-2 and level-3 node
						// under it.
						if (level == 1) {
							// 栏目下存在二级标签时
							for (int i = 0; i < jsonArray.length(); i++) {
								if (jsonArray.getJSONObject(i).getInt("_id") == _id) {
									// 二级标签全选
									for (int t = 0; t < jsonArray
											.getJSONObject(i)
											.getJSONArray("Item").length(); t++) {
										selectID = jsonArray.getJSONObject(i)
												.getJSONArray("Item")
												.getJSONObject(t)
												.getInt("_id");
										ImageView img2 = (ImageView) itentypeFilter
												.findViewById(selectID);
										img2.setImageDrawable(check);
										SetMenuHide(selectID, 0);
										// 二级标签下存在三级标签时
										for (int s = 0; s < jsonArray
												.getJSONObject(i)
												.getJSONArray("Item")
												.getJSONObject(t)
												.getJSONArray("Column")
												.length(); s++) {
											// 三级标签全选
											selectID = jsonArray.getJSONObject(
													i)
													.getJSONArray("Item")
													.getJSONObject(t)
													.getJSONArray("Column")
													.getJSONObject(s)
													.getInt("_id");
											ImageView img3 = (ImageView) itentypeFilter
													.findViewById(selectID);
											img3.setImageDrawable(check);
											SetMenuHide(selectID, 0);
										}
									}
								}
							}
						}
						// Checking a level-2 row also checks its parent and all columns under it.
						if (level == 2) {
							// 一级标签选中，三级标签全选
							selectfirstID = firstID;
							ImageView img0 = (ImageView) itentypeFilter
									.findViewById(selectfirstID);
							img0.setImageDrawable(check);
							SetMenuHide(selectfirstID, 0);
							for (int i = 0; i < jsonArray.length(); i++) {
								if (jsonArray.getJSONObject(i).getInt("_id") == firstID) {
									for (int t = 0; t < jsonArray
											.getJSONObject(i)
											.getJSONArray("Item").length(); t++) {
										if (jsonArray.getJSONObject(i)
												.getJSONArray("Item")
												.getJSONObject(t).getInt("_id") == secondID) {
											// 二级标签下存在三级标签时
											for (int s = 0; s < jsonArray
													.getJSONObject(i)
													.getJSONArray("Item")
													.getJSONObject(t)
													.getJSONArray("Column")
													.length(); s++) {
												// 三级标签全选
												selectID = jsonArray
														.getJSONObject(i)
														.getJSONArray("Item")
														.getJSONObject(t)
														.getJSONArray("Column")
														.getJSONObject(s)
														.getInt("_id");
												ImageView img3 = (ImageView) itentypeFilter
														.findViewById(selectID);
												img3.setImageDrawable(check);
												SetMenuHide(selectID, 0);
											}
										}
									}
								}
							}
						}
						// Checking a level-3 row checks its parent and grandparent so the path to
						// it is shown.
						if (level == 3) {
							// 一级、二级标签选中
							selectfirstID = firstID;
							selectsecondID = secondID;
							ImageView img0 = (ImageView) itentypeFilter
									.findViewById(selectfirstID);
							img0.setImageDrawable(check);

							ImageView img = (ImageView) itentypeFilter
									.findViewById(selectsecondID);
							img.setImageDrawable(check);
							SetMenuHide(selectfirstID, 0);
							SetMenuHide(selectsecondID, 0);

						}

						// The clicked row itself is saved as shown after its relatives.
						SetMenuHide(_id, 0);

					} else {
						// 取消选中
						img.setImageDrawable(nocheck);
						int selectID;
						// Unchecking only cascades down: level 1 clears all descendants, level 2
						// clears its columns, and level 3 clears just itself; parents stay
						// checked.
						if (level == 1) {
							for (int i = 0; i < jsonArray.length(); i++) {
								if (jsonArray.getJSONObject(i).getInt("_id") == _id) {
									// 二级标签全部取消
									for (int t = 0; t < jsonArray
											.getJSONObject(i)
											.getJSONArray("Item").length(); t++) {
										selectID = jsonArray.getJSONObject(i)
												.getJSONArray("Item")
												.getJSONObject(t)
												.getInt("_id");
										ImageView img2 = (ImageView) itentypeFilter
												.findViewById(selectID);
										img2.setImageDrawable(nocheck);
										SetMenuHide(selectID, 1);
										// 二级标签下存在三级标签时
										for (int s = 0; s < jsonArray
												.getJSONObject(i)
												.getJSONArray("Item")
												.getJSONObject(t)
												.getJSONArray("Column")
												.length(); s++) {
											// 三级标签全部取消
											selectID = jsonArray.getJSONObject(
													i)
													.getJSONArray("Item")
													.getJSONObject(t)
													.getJSONArray("Column")
													.getJSONObject(s)
													.getInt("_id");
											ImageView img3 = (ImageView) itentypeFilter
													.findViewById(selectID);
											img3.setImageDrawable(nocheck);
											SetMenuHide(selectID, 1);
										}
									}
								}
							}
						}
						if (level == 2) {
							for (int i = 0; i < jsonArray.length(); i++) {
								if (jsonArray.getJSONObject(i).getInt("_id") == firstID) {
									for (int t = 0; t < jsonArray
											.getJSONObject(i)
											.getJSONArray("Item").length(); t++) {
										if (jsonArray.getJSONObject(i)
												.getJSONArray("Item")
												.getJSONObject(t).getInt("_id") == secondID) {
											// 二级标签下三级标签
											for (int s = 0; s < jsonArray
													.getJSONObject(i)
													.getJSONArray("Item")
													.getJSONObject(t)
													.getJSONArray("Column")
													.length(); s++) {
												// 三级标签全部取消
												selectID = jsonArray
														.getJSONObject(i)
														.getJSONArray("Item")
														.getJSONObject(t)
														.getJSONArray("Column")
														.getJSONObject(s)
														.getInt("_id");
												ImageView img3 = (ImageView) itentypeFilter
														.findViewById(selectID);
												img3.setImageDrawable(nocheck);
												SetMenuHide(selectID, 1);
											}
										}
									}
								}
							}
						}
						// The clicked row itself is saved as hidden after its descendants.
						SetMenuHide(_id, 1);
					}
				} catch (JSONException e) {

				}
			}
		});
		// Row height is the 40 dp value; the image is a 30 dp square kept 20 dp from the right
		// edge.
		RelativeLayout linear = new RelativeLayout(this);
		linear.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, padding_in_px_40));
		linear.setGravity(android.view.Gravity.CENTER_VERTICAL);
		if (level == 1) {
			// Only level-1 rows advance _index; level-2 and level-3 rows use fixed backgrounds.
			linear.setBackgroundResource(menu_bg[_index % menu_bg.length]);
			_index++;
		} else if (level == 2) {
			linear.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.menu_item_bg_s));
		} else {
			linear.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.menu_item_bg_ss));

		}
		linear.addView(tx);
		linear.addView(img);
		itentypeFilter.addView(linear);
	}

	/**
	 * 通过ID设置栏目的显示和隐藏
	 * 
	 * @param _tag 栏目的本地 _id
	 * @param hide 0 显示，1 隐藏
	 */
	private void SetMenuHide(int _tag, int hide) {
		String userName = myGlobal.getUserName();
		// 转义单引号，防止用户名破坏 SQL 语句
		String safeUserName = userName == null ? null : userName.replace("'", "''");
		// hide and _tag are ints, and the user name is put inside quotes with each ' doubled, e.g.
		// a'b becomes 'a''b'. A null name turns into the text 'null'.
		DatabaseHelper.getInstance(this).execSQL(
				"UPDATE messagemenu SET HideMenu=" + hide + " WHERE _id="
						+ _tag + " AND username='" + safeUserName
						+ "'");
	}

	// 设置返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen and consumes the event; other keys go to the base activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
