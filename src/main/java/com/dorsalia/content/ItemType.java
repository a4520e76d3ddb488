/*
 * Shows a three-level, per-user checklist of menu entries for one content type and stores each
 * entry's shown/hidden choice in the local item_menu table. On create, the activity asks the
 * server for the current menu tree and merges it into the table, inserting new entries and
 * renaming known ones. Whether that request succeeds or fails, initLocalMenu then rebuilds the
 * tree from the table into the jsonArray field and adds one row view per entry through AddItem.
 * Check clicks change the drawables of related rows and write HideMenu back through SetMenuHide,
 * using jsonArray to find parents and children.
 */
package com.dorsalia.content;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

public class ItemType extends BaseActivity {

	private ImageView aboutReturn;
	private MyApplication myGlobal;

	private TextView itemtype_title;
	/**
	 * Marks an entry as shown (HideMenu 0); nocheck marks it hidden (HideMenu 1). Click handlers
	 * read a row's state by comparing its current drawable with nocheck, so only these two
	 * instances may be set on the check images.
	 */
	private Drawable check;
	private Drawable nocheck;
	/**
	 * In-memory tree of level-1 objects, each holding an "Item" array of level-2 objects, each
	 * holding a "Column" array of level-3 objects; click handlers walk it to find the children of
	 * a clicked entry.
	 */
	private JSONArray jsonArray = null;
	/**
	 * Pixel sizes for 20, 30 and 40 dp, set in initLocalMenu before any AddItem call, which uses
	 * them for indentation, icon size and row height.
	 */
	private int padding_in_px_20;
	private int padding_in_px_30;
	private int padding_in_px_40;

	private LinearLayout itentypeFilter;
	/**
	 * Background resources for level-1 rows, used in turn by AddItem.
	 */
	private int[] menu_bg = new int[5];
	/**
	 * Count of level-1 rows added so far; it picks the next menu_bg entry.
	 */
	private int _index = 0;
	/**
	 * Content type from the launching intent; every query and update is limited to rows with this
	 * viewType, and the request sends it as the type parameter.
	 */
	private int viewType;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_type);
		check = this.getResources().getDrawable(R.drawable.check);
		nocheck = this.getResources().getDrawable(R.drawable.nocheck);

		itentypeFilter = (LinearLayout) this.findViewById(R.id.itentypeFilter);
		itemtype_title = (TextView) this.findViewById(R.id.topbar_title);

		Intent intent = this.getIntent();
		// Defaults to 0 when the extra is missing; 0 matches no case below, so the title falls
		// back to the suffix alone.
		viewType = intent.getIntExtra("type", 0);
		String titleName = "";
		switch (viewType) {
		case 1:
			titleName = "消息";
			break;

		case 9:
			titleName = "利润分析";
			break;
		case 3:
			titleName = "今日头条";
			break;
		case 11:
			titleName = "供需板块";
			break;
		case 13:
			titleName = "安迅思指数";
			break;
		case 8:
			titleName = "行情报道";
			break;
		case 6:
			titleName = "安迅思观点";
			break;
		case 5:
			titleName = "市场动态";
			break;
		case 4:
			titleName = "即时价格";
			break;
		case 2:
			titleName = "全球瞭望";
			break;
		case 12:
			titleName = "综合资讯";
			break;
		}

		// The chosen title name followed by a fixed suffix, for example case 3 gives its own name
		// plus the suffix.
		itemtype_title.setText(titleName + "分类筛选");
		myGlobal = (MyApplication) this.getApplication();
		// Starts empty; initLocalMenu appends to it and runs once per network callback.
		jsonArray = new JSONArray();

		aboutReturn = (ImageView) this.findViewById(R.id.detail_return);
		View.OnClickListener listener = new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		};
		aboutReturn.setOnClickListener(listener);

		// The menu views are built only after the request finishes, inside its callbacks.
		InitSlideMenu();

	}

	/**
	 * Reads this user's rows for viewType, nests them into jsonArray by ParentId, then flattens
	 * the tree back into screen rows in depth-first order: each level-1 entry, then each of its
	 * level-2 entries followed by that entry's level-3 entries.
	 */
	@SuppressWarnings("deprecation")
	private void initLocalMenu() {
		float scale = this.myGlobal.getDensity();
		// Rounds dp to whole pixels; at density 1.5, 20 dp gives 30.5, truncated to 30 px, and 30
		// dp gives 45 px.
		this.padding_in_px_20 = (int) (20 * scale + 0.5f);
		this.padding_in_px_30 = (int) (30 * scale + 0.5f);
		this.padding_in_px_40 = (int) (40 * scale + 0.5f);
		menu_bg[0] = R.drawable.menu_bg1;
		menu_bg[1] = R.drawable.menu_bg2;
		menu_bg[2] = R.drawable.menu_bg3;
		menu_bg[3] = R.drawable.menu_bg4;
		menu_bg[4] = R.drawable.menu_bg5;

		try {
			Cursor c = DatabaseHelper.getInstance(this)
					.rawQuery(
							"SELECT * FROM item_menu where viewType="+viewType+" and username = ?",
							new String[] { this.myGlobal.getUserName() });
			// Three passes over the same cursor follow, one per level, so that every parent is
			// already in the tree before its children are looked up, whatever order the rows come
			// in.
			c.moveToFirst();
			while (!c.isAfterLast()) {
				String PlatformId = "", Platform = "";
				int HideMenu = 0;
				int Level = 0;
				int _id = 0;
				int ParentId = 0;
				JSONArray itemArray = null;
				JSONObject itemObj = null;
				itemArray = new JSONArray();
				Level = c.getInt(c.getColumnIndex("Level"));
				// Only level-1 rows are read in this pass; each starts with an empty "Item" array
				// for its level-2 children.
				if (Level == 1) {
					HideMenu = c.getInt(c.getColumnIndex("HideMenu"));
					PlatformId = c.getString(c.getColumnIndex("PlatformId"));
					Platform = c.getString(c.getColumnIndex("Platform"));
					_id = c.getInt(c.getColumnIndex("_id"));
					ParentId = c.getInt(c.getColumnIndex("ParentId"));

					itemObj = new JSONObject();
					itemObj.put("_id", _id);
					itemObj.put("PlatformId", PlatformId);
					itemObj.put("Platform", Platform);
					itemObj.put("Item", itemArray);
					itemObj.put("Hide", HideMenu);
					itemObj.put("ParentId", ParentId);
					jsonArray.put(jsonArray.length(), itemObj);
				}
				c.moveToNext();
			}

			// A level-2 row is attached under the level-1 object whose _id equals its ParentId; a
			// row whose parent is not found is left out of the menu.
			c.moveToFirst();
			while (!c.isAfterLast()) {
				String PlatformId = "", Platform = "";
				int HideMenu = 0;
				int Level = 0;
				int _id = 0;
				int ParentId = 0;
				JSONArray itemArray = null;
				JSONObject itemObj = null;
				Level = c.getInt(c.getColumnIndex("Level"));
				if (Level == 2) {
					PlatformId = c.getString(c.getColumnIndex("PlatformId"));
					Platform = c.getString(c.getColumnIndex("Platform"));
					_id = c.getInt(c.getColumnIndex("_id"));
					ParentId = c.getInt(c.getColumnIndex("ParentId"));
					HideMenu = c.getInt(c.getColumnIndex("HideMenu"));

					// Scans every top-level entry, so any level-1 object with a matching _id
					// receives the entry.
					for (int i = 0; i < jsonArray.length(); i++) {
						if (ParentId == ((JSONObject) jsonArray.get(i))
								.getInt("_id")) {
							itemArray = new JSONArray();
							itemObj = new JSONObject();
							itemObj.put("_id", _id);
							itemObj.put("ItemId", PlatformId);
							itemObj.put("Item", Platform);
							itemObj.put("Column", itemArray);
							itemObj.put("Hide", HideMenu);
							itemObj.put("ParentId", ParentId);
							((JSONObject) jsonArray.get(i)).getJSONArray(
									"Item").put(itemObj);
						}

					}
				}
				c.moveToNext();
			}

			// Level-3 rows are matched against the _id of every level-2 object in the tree and
			// added to that object's "Column" array; unmatched rows are dropped.
			c.moveToFirst();
			while (!c.isAfterLast()) {
				String PlatformId = "", Platform = "";
				int HideMenu = 0;
				int Level = 0;
				int _id = 0;
				int ParentId = 0;
				JSONObject itemObj = null;
				Level = c.getInt(c.getColumnIndex("Level"));
				if (Level == 3) {
					_id = c.getInt(c.getColumnIndex("_id"));
					PlatformId = c.getString(c.getColumnIndex("PlatformId"));
					Platform = c.getString(c.getColumnIndex("Platform"));
					ParentId = c.getInt(c.getColumnIndex("ParentId"));
					HideMenu = c.getInt(c.getColumnIndex("HideMenu"));

					for (int t = 0; t < jsonArray.length(); t++) {

						for (int i = 0; i < ((JSONObject) jsonArray.get(t))
								.getJSONArray("Item").length(); i++) {
							if (ParentId == ((JSONObject) ((JSONObject) jsonArray
									.get(t)).getJSONArray("Item").get(i))
									.getInt("_id")) {
								itemObj = new JSONObject();
								itemObj.put("_id", _id);
								itemObj.put("ColumnId", PlatformId);
								itemObj.put("Column", Platform);
								itemObj.put("Hide", HideMenu);
								itemObj.put("ParentId", ParentId);
								((JSONObject) ((JSONObject) jsonArray.get(t))
										.getJSONArray("Item").get(i))
										.getJSONArray("Column").put(itemObj);
							}
						}

					}
				}
				c.moveToNext();
			}

			c.close();

			// firstID and secondID carry the enclosing level-1 and level-2 _id down to each
			// AddItem call so its click handler can reach the parent rows.
			int firstID = 0, secondID = 0;
			int HideMenu = 0;
			int Level = 0;
			int _id = 0;
			String PlatformId = "", Platform = "";
			for (int i = 0; i < jsonArray.length(); i++) {
				Level = 1;
				_id = ((JSONObject) jsonArray.get(i)).getInt("_id");
				// Level-1 rows receive secondID left over from the previous group (0 for the
				// first), which the level-1 click branch does not use.
				firstID = _id;
				HideMenu = ((JSONObject) jsonArray.get(i)).getInt("Hide");
				PlatformId = ((JSONObject) jsonArray.get(i))
						.getString("PlatformId");
				Platform = ((JSONObject) jsonArray.get(i)).getString("Platform");
				int ParentId = ((JSONObject) jsonArray.get(i)).getInt("ParentId");
				this.AddItem(_id, Platform, PlatformId, HideMenu, Level,
						firstID, secondID);

				JSONArray itemArray = ((JSONObject) jsonArray
						.get(i)).getJSONArray("Item");
				for (int s = 0; s < itemArray.length(); s++) {
					Level = 2;
					_id = ((JSONObject) itemArray.get(s)).getInt("_id");
					// Every level-3 row below this point gets this level-2 _id as its secondID.
					secondID = _id;
					HideMenu = ((JSONObject) itemArray.get(s)).getInt("Hide");
					PlatformId = ((JSONObject) itemArray.get(s))
							.getString("ItemId");
					Platform = ((JSONObject) itemArray.get(s)).getString("Item");
					ParentId = ((JSONObject) itemArray.get(s)).getInt("ParentId");
					this.AddItem(_id, Platform, PlatformId, HideMenu, Level,
							firstID, secondID);

					JSONArray thirdArray = ((JSONObject) itemArray
							.get(s)).getJSONArray("Column");
					for (int t = 0; t < thirdArray.length(); t++) {
						Level = 3;
						_id = ((JSONObject) thirdArray.get(t)).getInt("_id");
						HideMenu = ((JSONObject) thirdArray.get(t))
								.getInt("Hide");
						PlatformId = ((JSONObject) thirdArray.get(t))
								.getString("ColumnId");
						Platform = ((JSONObject) thirdArray.get(t))
								.getString("Column");
						ParentId = ((JSONObject) thirdArray.get(t))
								.getInt("ParentId");
						this.AddItem(_id, Platform, PlatformId, HideMenu,
								Level, firstID, secondID);
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds one 40 dp high row with the indented label on the left and a check icon on the right,
	 * then appends it to itentypeFilter. level is 1, 2 or 3; firstID and secondID are the _id
	 * values of the enclosing level-1 and level-2 entries.
	 */
	private void AddItem(final int _id, String Platform, String PlatformID,
			int HideMenu, final int level, final int firstID, final int secondID) {

		TextView tx = new TextView(this);
		tx.setText(Platform);
		tx.setTextColor(Color.parseColor("#000000"));

		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// Indent grows by 20 dp per level; at density 2, a level-3 label starts 40 × 3 = 120 px
		// from the left.
		lp2.setMargins(this.padding_in_px_20 * level, 0, 0, 0);
		tx.setLayoutParams(lp2);
		tx.setGravity(Gravity.CENTER);

		final ImageView img = new ImageView(this);
		// HideMenu 0 means shown and draws the check icon; any other value draws the unchecked
		// one.
		if (HideMenu == 0) {
			img.setImageDrawable(this.check);
		} else {
			img.setImageDrawable(this.nocheck);
		}
		img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				this.padding_in_px_30, this.padding_in_px_30);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.setMargins(0, 0, this.padding_in_px_20, 0);
		img.setLayoutParams(lp);
		// The view id is the row's _id, so the click handlers can find related icons with
		// itentypeFilter.findViewById by _id.
		img.setId(_id);
		// Unchecking clears the entry and its children; checking also checks its parents and children.
		img.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				try {
					// The current state comes from the drawable reference: any drawable other than
					// nocheck counts as checked, and the click unchecks it.
					if (!img.getDrawable().equals(ItemType.this.nocheck)) {
						img.setImageDrawable(ItemType.this.nocheck);
						// A level-1 entry is found in jsonArray by its own _id; every level-2
						// child and every level-3 grandchild is then unchecked and saved as
						// hidden.
						if (level == 1) {
							for (int i = 0; i < jsonArray.length(); i++) {
								if (((JSONObject) jsonArray.get(i)).getInt("_id") == _id) {
									for (int t = 0; t < ((JSONObject) jsonArray
											.get(i)).getJSONArray("Item")
											.length(); t++) {
										int selectID = ((JSONObject) ((JSONObject) jsonArray
												.get(i)).getJSONArray("Item")
												.get(t)).getInt("_id");
										ImageView secondImg = (ImageView) itentypeFilter
												.findViewById(selectID);
										secondImg
												.setImageDrawable(ItemType.this.nocheck);
										ItemType.this.SetMenuHide(selectID, 1);

										for (int s = 0; s < ((JSONObject) ((JSONObject) jsonArray
												.get(i)).getJSONArray("Item")
												.get(t)).getJSONArray("Column")
												.length(); s++) {
											selectID = ((JSONObject) ((JSONObject) ((JSONObject) jsonArray
													.get(i))
													.getJSONArray("Item").get(t))
													.getJSONArray("Column").get(
															s)).getInt("_id");
											ImageView thirdImg = (ImageView) itentypeFilter
													.findViewById(selectID);
											thirdImg
													.setImageDrawable(ItemType.this.nocheck);
											ItemType.this
													.SetMenuHide(selectID, 1);
										}
									}
								}
							}
						}
						// A level-2 entry is found through firstID, then secondID, and only its
						// level-3 children are unchecked; unchecking a level-3 entry changes only
						// that entry.
						if (level == 2) {
							for (int i = 0; i < jsonArray.length(); i++) {
								if (((JSONObject) jsonArray.get(i)).getInt("_id") == firstID) {
									for (int t = 0; t < ((JSONObject) jsonArray
											.get(i)).getJSONArray("Item")
											.length(); t++) {
										if (((JSONObject) ((JSONObject) jsonArray
												.get(i)).getJSONArray("Item")
												.get(t)).getInt("_id") == secondID) {
											for (int s = 0; s < ((JSONObject) ((JSONObject) jsonArray
													.get(i))
													.getJSONArray("Item")
													.get(t)).getJSONArray(
													"Column").length(); s++) {
												int selectID = ((JSONObject) ((JSONObject) ((JSONObject) jsonArray
														.get(i))
														.getJSONArray("Item")
														.get(t))
														.getJSONArray("Column")
														.get(s)).getInt("_id");
												ImageView thirdImg = (ImageView) itentypeFilter
														.findViewById(selectID);
												thirdImg
														.setImageDrawable(ItemType.this.nocheck);
												ItemType.this.SetMenuHide(
														selectID, 1);
											}
										}
									}
								}
							}
						}
						// The clicked entry itself is saved as hidden last, after its children.
						ItemType.this.SetMenuHide(_id, 1);
					} else {
						// Checking walks the same paths as unchecking but stores 0 for each entry
						// it touches.
						img.setImageDrawable(ItemType.this.check);
						if (level == 1) {
							for (int i = 0; i < jsonArray.length(); i++) {
								if (((JSONObject) jsonArray.get(i)).getInt("_id") == _id) {
									for (int t = 0; t < ((JSONObject) jsonArray
											.get(i)).getJSONArray("Item")
											.length(); t++) {
										int selectID = ((JSONObject) ((JSONObject) jsonArray
												.get(i)).getJSONArray("Item")
												.get(t)).getInt("_id");
										ImageView secondImg = (ImageView) itentypeFilter
												.findViewById(selectID);
										secondImg
												.setImageDrawable(ItemType.this.check);
										ItemType.this.SetMenuHide(selectID, 0);

										for (int s = 0; s < ((JSONObject) ((JSONObject) jsonArray
												.get(i)).getJSONArray("Item")
												.get(t)).getJSONArray("Column")
												.length(); s++) {
											selectID = ((JSONObject) ((JSONObject) ((JSONObject) jsonArray
													.get(i))
													.getJSONArray("Item").get(t))
													.getJSONArray("Column").get(
															s)).getInt("_id");
											ImageView thirdImg = (ImageView) itentypeFilter
													.findViewById(selectID);
											thirdImg
													.setImageDrawable(ItemType.this.check);
											ItemType.this
													.SetMenuHide(selectID, 0);
										}
									}
								}
							}
						}
						// Checking a level-2 entry first checks its level-1 parent, so a shown
						// child never sits under a hidden parent, then checks all of its level-3
						// children.
						if (level == 2) {
							ImageView firstImg = (ImageView) itentypeFilter
									.findViewById(firstID);
							firstImg.setImageDrawable(ItemType.this.check);
							ItemType.this.SetMenuHide(firstID, 0);
							for (int i = 0; i < jsonArray.length(); i++) {
								if (((JSONObject) jsonArray.get(i)).getInt("_id") == firstID) {
									for (int t = 0; t < ((JSONObject) jsonArray
											.get(i)).getJSONArray("Item")
											.length(); t++) {
										if (((JSONObject) ((JSONObject) jsonArray
												.get(i)).getJSONArray("Item")
												.get(t)).getInt("_id") == secondID) {
											for (int s = 0; s < ((JSONObject) ((JSONObject) jsonArray
													.get(i))
													.getJSONArray("Item")
													.get(t)).getJSONArray(
													"Column").length(); s++) {
												int selectID = ((JSONObject) ((JSONObject) ((JSONObject) jsonArray
														.get(i))
														.getJSONArray("Item")
														.get(t))
														.getJSONArray("Column")
														.get(s)).getInt("_id");
												ImageView thirdImg = (ImageView) itentypeFilter
														.findViewById(selectID);
												thirdImg
														.setImageDrawable(ItemType.this.check);
												ItemType.this.SetMenuHide(
														selectID, 0);
											}
										}
									}
								}
							}
						}
						// Checking a level-3 entry checks its level-2 parent and level-1
						// grandparent but leaves their other children as they are.
						if (level == 3) {
							ImageView firstImg = (ImageView) itentypeFilter
									.findViewById(firstID);
							firstImg.setImageDrawable(ItemType.this.check);
							ImageView secondImg = (ImageView) itentypeFilter
									.findViewById(secondID);
							secondImg.setImageDrawable(ItemType.this.check);
							ItemType.this.SetMenuHide(firstID, 0);
							ItemType.this.SetMenuHide(secondID, 0);
						}
						// The clicked entry's own state is saved after its relatives'.
						ItemType.this.SetMenuHide(_id, 0);
					}
				} catch (JSONException e) {
				}
			}
		});

		// Row container holding the label and the icon.
		RelativeLayout linear = new RelativeLayout(this);
		ViewGroup.LayoutParams lps = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, this.padding_in_px_40);
		linear.setLayoutParams(lps);
		linear.setGravity(Gravity.CENTER_VERTICAL);
		// Level-1 rows cycle through the five menu_bg backgrounds: with _index 0 to 4 they use
		// menu_bg1 to menu_bg5, and the sixth level-1 row uses menu_bg1 again.
		if (level == 1) {
			linear.setBackgroundResource(this.menu_bg[this._index % this.menu_bg.length]);
			this._index++;
		} else {
			// setBackground exists only from API 16 (Jelly Bean); older devices use the deprecated
			// setBackgroundDrawable. Level 2 and level 3 rows get different backgrounds.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				if (level == 2) {
					linear.setBackgroundDrawable(ItemType.this.getResources()
							.getDrawable(R.drawable.menu_item_bg_s));
				} else {
					linear.setBackgroundDrawable(ItemType.this.getResources()
							.getDrawable(R.drawable.menu_item_bg_ss));
				}
			} else {
				if (level == 2) {
					linear.setBackground(ItemType.this.getResources()
							.getDrawable(R.drawable.menu_item_bg_s));
				} else {
					linear.setBackground(ItemType.this.getResources()
							.getDrawable(R.drawable.menu_item_bg_ss));
				}
			}
		}

		// Label is added before the icon; both are placed by the RelativeLayout rules set above.
		linear.addView(tx);
		linear.addView(img);
		itentypeFilter.addView(linear);
	}

	/**
	 * Writes HideMenu for one row, where 1 hides and 0 shows; the update is limited to the current
	 * viewType and user.
	 */
	private void SetMenuHide(int _id, int hide) {
		ContentValues cv = new ContentValues();
		cv.put("HideMenu", hide);
		DatabaseHelper.getInstance(this).Update("item_menu", cv,
				"_id=" + _id + "  and viewType=" + viewType + " and username=?",
				new String[] { this.myGlobal.getUserName() });
	}

	/**
	 * Back closes the screen and consumes the key; other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shows the loading indicator, fetches the menu tree for this user and viewType, merges it
	 * into item_menu, then builds the screen from the table. HideLoading runs in both callbacks,
	 * so the indicator clears on success and on failure.
	 */
	private void InitSlideMenu() {
		this.ShowLoading();

		String urlString = getResources().getString(R.string.news_menu_url);

		// Query string is "UserName=<name>&type=<viewType>", for example "UserName=u&type=3".
		String Param = "UserName=" + this.application.getUserName();
		Param += "&type=" + String.valueOf(viewType);

		// The MD5 of the query string is sent first, then the query itself:
		// "<url>?MD5=<hash>&UserName=u&type=3".
		urlString += "?MD5=" + Common.GetMD5Str(Param) + "&" + Param.toString();
		http.send(HttpRequest.HttpMethod.GET, urlString, new RequestCallBack<String>() {
			// The body is a JSON array of level-1 objects (PlatformId, Platform, Item), each Item
			// entry having ItemId, Item and a Column array of objects with ColumnId and Column.
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					// Three queries load the user's existing entries for each level into maps from
					// PlatformId to Platform, so each entry in the response can be classed as
					// known or new.
					Cursor firstItems = DatabaseHelper.getInstance(ItemType.this)
							.rawQuery(
									"SELECT * FROM item_menu WHERE viewType="+viewType+" and Username=? AND Level=1",
									new String[] { ItemType.this.myGlobal
											.getUserName() });
					HashMap<String, String> firstItemsMap = new HashMap<String, String>();
					firstItems.moveToFirst();
					while (!firstItems.isAfterLast()) {
						firstItemsMap
								.put(firstItems.getString(firstItems
										.getColumnIndex("PlatformId")),
										firstItems.getString(firstItems
												.getColumnIndex("Platform")));
						firstItems.moveToNext();
					}
					firstItems.close();

					Cursor secondItems = DatabaseHelper.getInstance(ItemType.this)
							.rawQuery(
									"SELECT * FROM item_menu WHERE viewType="+viewType+" and Username=? AND Level=2",
									new String[] { ItemType.this.myGlobal
											.getUserName() });
					HashMap<String, String> secondItemsMap = new HashMap<String, String>();
					secondItems.moveToFirst();
					while (!secondItems.isAfterLast()) {
						secondItemsMap.put(secondItems.getString(secondItems
								.getColumnIndex("PlatformId")), secondItems
								.getString(secondItems.getColumnIndex("Platform")));
						secondItems.moveToNext();
					}
					secondItems.close();

					Cursor thirdItems = DatabaseHelper.getInstance(ItemType.this)
							.rawQuery(
									"SELECT * FROM item_menu WHERE  viewType="+viewType+" and Username=? AND Level=3",
									new String[] { ItemType.this.myGlobal
											.getUserName() });
					HashMap<String, String> thirdItemsMap = new HashMap<String, String>();
					thirdItems.moveToFirst();
					while (!thirdItems.isAfterLast()) {
						thirdItemsMap.put(thirdItems.getString(thirdItems
								.getColumnIndex("PlatformId")), thirdItems
								.getString(thirdItems.getColumnIndex("Platform")));
						thirdItems.moveToNext();
					}
					thirdItems.close();

					// This local jsonArray shadows the field; the field is filled only later by
					// initLocalMenu.
					JSONArray jsonArray = new JSONArray(responseInfo.result);
					JSONObject itemObj = null, itemObjResult = null, item = null;
					ContentValues cv = null;
					// Local _id of the level-1 and level-2 row currently being merged; new
					// children are inserted with these values as their ParentId.
					long firstLevelID = 0, secondLevelID = 0;
					for (int t = 0; t < jsonArray.length(); t++) {
						itemObj = (JSONObject) jsonArray.get(t);

						cv = new ContentValues();
						cv.put("PlatformId", itemObj.getString("PlatformId"));
						cv.put("Platform", itemObj.getString("Platform"));
						
						// Entries are matched by PlatformId within their level only, so the same
						// id under two different parents maps to a single local row.
						if (firstItemsMap.containsKey(cv.get("PlatformId"))) {
							// 已存在的一级栏目,其本地行号作为新二级栏目的ParentId
							Cursor row = DatabaseHelper.getInstance(ItemType.this).rawQuery("SELECT _id FROM item_menu WHERE viewType="+viewType+" and PlatformId=? and Level=1 and UserName=?", new String[] { cv.get("PlatformId").toString(), ItemType.this.myGlobal.getUserName() });
							// Falls back to 0 when no matching row is found, and new level-2
							// children then get ParentId 0.
							firstLevelID = row.moveToFirst() ? row.getLong(0) : 0;
							row.close();
							if (firstItemsMap.get(cv.get("PlatformId")) != cv
									.get("PlatformId")) {
								// Rewrites the stored Platform name of the known level-1 row from
								// the response; its HideMenu and ParentId are not in cv and stay
								// as stored.
								DatabaseHelper.getInstance(ItemType.this).Update("item_menu", cv,
										"viewType="+viewType+" and"+" PlatformId=? and Level=1 and UserName=?",
										new String[] {
												cv.get("PlatformId").toString(),
												ItemType.this.myGlobal
														.getUserName() });
							}
						} else {
							// A new entry starts as shown (HideMenu 0) with ParentId 0, marking it
							// as a root.
							cv.put("Level", 1);
							cv.put("ParentId", 0);
							cv.put("UserName", ItemType.this.myGlobal.getUserName());
							cv.put("HideMenu", 0);
							cv.put("viewType", viewType);
							// Adding the new id to the map means a repeat of the same PlatformId
							// later in the response is updated, not inserted again.
							firstItemsMap.put(cv.get("PlatformId").toString(),
									cv.get("Platform").toString());
							firstLevelID = DatabaseHelper.getInstance(ItemType.this).insert(
									"item_menu", null, cv);
						}
						// Level-2 entries are merged in the same way as level 1, using ItemId and
						// Item as the id and name.
						for (int i = 0; i < itemObj.getJSONArray("Item")
								.length(); i++) {
							item = itemObj.getJSONArray("Item")
									.getJSONObject(i);
							cv = new ContentValues();
							cv.put("PlatformId", item.getString("ItemId"));
							cv.put("Platform", item.getString("Item"));
							
							// For a known level-2 entry, its local _id becomes secondLevelID so
							// that new level-3 children attach to it.
							if (secondItemsMap.containsKey(cv.get("PlatformId"))) {
								Cursor row = DatabaseHelper.getInstance(ItemType.this).rawQuery("SELECT _id FROM item_menu WHERE viewType="+viewType+" and PlatformId=? and Level=2 and UserName=?", new String[] { cv.get("PlatformId").toString(), ItemType.this.myGlobal.getUserName() });
								secondLevelID = row.moveToFirst() ? row.getLong(0) : 0;
								row.close();
								if (secondItemsMap
										.get(cv.get("PlatformId")) != cv
										.get("PlatformId")) {
									DatabaseHelper.getInstance(ItemType.this).Update(
											"item_menu",
											cv,
											"viewType="+viewType+" and"+" PlatformId=? and Level=2 and UserName=?",
											new String[] {
													cv.get("PlatformId")
															.toString(),
													ItemType.this.myGlobal
															.getUserName() });
								}
							} else {
								cv.put("Level", 2);
								// The parent link is the local row id of the level-1 entry just
								// merged, narrowed to int.
								cv.put("ParentId", (int) firstLevelID);
								cv.put("HideMenu", 0);
								cv.put("UserName",
										ItemType.this.myGlobal.getUserName());
								cv.put("viewType", viewType);
								secondItemsMap.put(cv.get("PlatformId")
										.toString(), cv.get("Platform")
										.toString());
								secondLevelID = DatabaseHelper.getInstance(ItemType.this)
										.insert("item_menu", null, cv);
							}
							// Level-3 entries use ColumnId and Column; known ones get their name
							// updated and new ones are inserted under secondLevelID.
							for (int c = 0; c < item.getJSONArray("Column")
									.length(); c++) {
								itemObjResult = item
										.getJSONArray("Column").getJSONObject(c);
								cv = new ContentValues();
								cv.put("PlatformId",
										itemObjResult.getString("ColumnId"));
								cv.put("Platform",
										itemObjResult.getString("Column"));
								
								if (thirdItemsMap
										.containsKey(cv.get("PlatformId"))) {
									if (thirdItemsMap.get(cv
											.get("PlatformId")) != cv
											.get("PlatformId")) {
										DatabaseHelper
												.getInstance(ItemType.this)
												.Update("item_menu",
														cv,
														"viewType="+viewType+" and"+" PlatformId=? and Level=3 and UserName=?",
														new String[] {
																cv.get(
																		"PlatformId")
																		.toString(),
																ItemType.this.myGlobal
																		.getUserName() });
									}
								} else {
									cv.put("Level", 3);
									// A new level-3 row is linked to the local _id of the level-2
									// row just merged.
									cv.put("ParentId", (int) secondLevelID);
									cv.put("HideMenu", 0);
									cv.put(
											"UserName",
											ItemType.this.myGlobal
													.getUserName());
									cv.put("viewType", viewType);
									
									// Recorded so a repeat of this ColumnId in the same response
									// is not inserted twice.
									thirdItemsMap.put(cv
											.get("PlatformId").toString(), cv
											.get("Platform").toString());
									DatabaseHelper.getInstance(ItemType.this).insert(
											"item_menu", null, cv);
								}
							}
						}
					}
					// Only inserts and updates are made here, so entries missing from the response
					// stay in the table and still appear in the menu.
					DatabaseHelper.getInstance(ItemType.this).close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs even when parsing or merging threw, so the menu still shows whatever rows
				// the table holds.
				ItemType.this.initLocalMenu();
				ItemType.this.HideLoading();
			}

			// With no response, the menu is built only from rows saved by earlier visits; an empty
			// table gives an empty list.
			public void onFailure(HttpException error, String msg) {
				ItemType.this.initLocalMenu();
				ItemType.this.HideLoading();
			}
		});
	}

}
