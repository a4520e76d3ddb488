/*
 * Fills a sliding side menu with a three-level category tree read from a JSON array. Each
 * first-level object holds "PlatformId", "Platform" and an "Item" array, each item holds "ItemId",
 * "Item" and a "Column" array, and each column holds "ColumnId" and "Column". The constructor
 * takes the menu's shared panels from the application's SlidingMenu and wires the return and
 * show-all buttons. Each getView rebuilds a row's second-level entries. Clicking an entry either
 * opens the third-level panel in place of the list, or sends a "show_search_result" broadcast
 * through the application context and closes the menu.
 */
package com.dorsalia.content;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.slidingmenu.SlidingMenu;
import com.dorsalia.newicis.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsSlideListAdapter extends BaseAdapter {
	private static String TAG = "SlideMenuListAdapter";
    private JSONArray mData;
    private Context mContext;
    private int mResource;
    private LayoutInflater mInflater;
    private List<View> vList = null;
    public SlidingMenu menu = null;
    private MyApplication myGlobal = null;
    private ListView slideListView;
    private LinearLayout thirdMenu;
    private LinearLayout third_all;
    private TextView tx_return;
    private TextView show_all;
    /**
     * Background drawables for first-level rows, filled in the constructor; getView picks one by
     * row position.
     */
    private int[] menu_bg = new int[5];

    /**
     * The application context must be a MyApplication whose menu is already set, since every panel
     * below is looked up in that menu.
     */
    public NewsSlideListAdapter(Context context, JSONArray jsonObject, int resource) {
        mContext = context;
        mData = jsonObject;
        mResource = resource;
        myGlobal = (MyApplication)context.getApplicationContext();
        menu = myGlobal.getMenu();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        menu_bg[0] = R.drawable.menu_bg1;
        menu_bg[1] = R.drawable.menu_bg2;
        menu_bg[2] = R.drawable.menu_bg3;
        menu_bg[3] = R.drawable.menu_bg4;
        menu_bg[4] = R.drawable.menu_bg5;
        // Clears any third-level selection recorded before this adapter was built.
        myGlobal.setSelectedType(null);
        // 注意，所有view的初始化都要通过menu.findViewById
        slideListView  = (ListView)menu.findViewById(R.id.listView1);
        thirdMenu = (LinearLayout)menu.findViewById(R.id.third_menu);
        third_all = (LinearLayout)menu.findViewById(R.id.third_all);
        tx_return = (TextView)menu.findViewById(R.id.slide_return);
        // Returning from the third-level panel restores the main list and the show-all button and
        // hides the panel and this button.
        tx_return.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View p1) {
				show_all.setVisibility(View.VISIBLE);
				tx_return.setVisibility(View.GONE);
				thirdMenu.setVisibility(View.GONE);
				slideListView.setVisibility(View.VISIBLE);
			}
		});
		show_all = (TextView)menu.findViewById(R.id.show_all);
		// Show-all broadcasts a bare "show_all" action with no extras and then closes the menu to
		// reveal the content.
		show_all.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View p1) {
				Intent intent = new Intent("show_all");
				mContext.getApplicationContext().sendBroadcast(intent);
				myGlobal.getMenu().showContent();
			}
		});

    }

    @Override
    public int getCount() {
        return mData.length();
    }

    /**
     * Returns null when the JSON array has no object at this position; the error is only printed.
     */
    @Override
    public JSONObject getItem(int position) {
        JSONObject obj = null;
		try {
			obj = mData.getJSONObject(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return obj; 
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(mResource, parent, false);
            holder = new ViewHolder();

            holder.lin_item = (LinearLayout) convertView.findViewById(R.id.lin_item);
            holder.lin_first = (LinearLayout) convertView.findViewById(R.id.lin_first);
            holder.firstMenu = (TextView)convertView.findViewById(R.id.textView1);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final JSONObject obj = getItem(position);
        int bg_index = position;
        // Only positions 0 to 4 get their own background; position 5 or later uses index 0, so
        // position 7 gets menu_bg1.
        if (position +1 > menu_bg.length) { bg_index = 0; }
        holder.lin_first.setBackgroundResource(menu_bg[bg_index]);
        try {
        	int padding_in_dp = 30;
        	float scale = myGlobal.getDensity();
        	// Converts 30 dp to pixels with rounding; at density 1.5 this is (int)(45 + 0.5) = 45
        	// px of left indent.
        	int padding_in_px = (int) (padding_in_dp * scale + 0.5f);
        	final String firstLevel = obj.getString("PlatformId");
			holder.firstMenu.setText(obj.getString("Platform"));
			Log.d("JDOE",obj.getString("Platform"));
			//********** 添加二级菜单 **********
			holder.lin_item.removeAllViews();
			// Second-level entries are removed and recreated on each bind, so a recycled row never
			// keeps the previous category's entries.
			for (int i = 0; i < obj.getJSONArray("Item").length(); i++) {
				final JSONObject secondMenu = obj.getJSONArray("Item").getJSONObject(i);
				TextView tx_second = new TextView(mContext);
				tx_second.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
				tx_second.setHeight(10);
				tx_second.setPadding(padding_in_px, 0, 0, 0);
				tx_second.setGravity(Gravity.CENTER_VERTICAL);
				tx_second.setTextColor(Color.parseColor("#646464"));
				final String secondLevel = secondMenu.getString("ItemId");
				final String secondName = secondMenu.getString("Item");
				tx_second.setText(secondMenu.getString("Item"));
				final JSONArray thirdLevel = secondMenu.getJSONArray("Column");
				// Entries with third-level columns open the in-menu panel; entries without columns
				// search directly.
				if (thirdLevel.length() > 0) {
					//********** 有三级菜单 **********
					tx_second.setBackgroundResource(R.drawable.menu_item_bg);
					tx_second.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(final View v) {

							// The shared all-button is rebound on every click so that it searches
							// the second-level category most recently opened, with an empty third
							// type.
							third_all.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View p1) {
									Intent intent = new Intent("show_search_result");
									intent.putExtra("firsttype", firstLevel);
									intent.putExtra("selecttype", secondName);
									intent.putExtra("secondtype", secondLevel);
									intent.putExtra("thirdtype", "");
									mContext.getApplicationContext().sendBroadcast(intent);
									myGlobal.getMenu().showContent();
									thirdMenu.setVisibility(View.GONE);
									tx_return.setVisibility(View.GONE);
									show_all.setVisibility(View.VISIBLE);
									slideListView.setVisibility(View.VISIBLE);	
								}
							});
							// 显示第三级菜单
							thirdMenu.removeAllViews();
							// The third-level panel is cleared and refilled from this entry's
							// columns; a column whose name cannot be read is still added, without
							// text.
							for (int c = 0; c < thirdLevel.length(); c++ ) {
								final int jsonIndex = c;
								TextView tx_third = new TextView(v.getContext());
								tx_third.setTextColor(Color.parseColor("#646464"));
								try {
									tx_third.setText(thirdLevel.getJSONObject(c).getString("Column"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
								tx_third.setPadding(40, 20, 0, 0);
								tx_third.setTextSize(15);
								thirdMenu.addView(tx_third);

								tx_third.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View p1) {
										try {
											// The selection is stored as the first-level ID, the
											// item ID and the column ID joined by commas, and the
											// same IDs go into the broadcast.
											myGlobal.setSelectedType(firstLevel + "," + secondLevel + "," + thirdLevel.getJSONObject(jsonIndex).getString("ColumnId"));
											Intent intent = new Intent("show_search_result");
											intent.putExtra("firsttype", firstLevel);
											intent.putExtra("selecttype", thirdLevel.getJSONObject(jsonIndex).getString("Column"));
											intent.putExtra("secondtype",  secondLevel);
											intent.putExtra("thirdtype", thirdLevel.getJSONObject(jsonIndex).getString("ColumnId"));
											mContext.getApplicationContext().sendBroadcast(intent);
											myGlobal.getMenu().showContent();
											thirdMenu.setVisibility(View.GONE);
											tx_return.setVisibility(View.GONE);
											show_all.setVisibility(View.VISIBLE);
											slideListView.setVisibility(View.VISIBLE);
										} catch (JSONException e) {
											e.printStackTrace();
										}	
									}
								});
							}

							// Swaps the main list for the third-level panel and its return button.
							show_all.setVisibility(View.GONE);
							thirdMenu.setVisibility(View.VISIBLE);
							tx_return.setVisibility(View.VISIBLE);
							slideListView.setVisibility(View.GONE);
						}
					});


				} else {
					//********** 没有三级菜单 **********
					tx_second.setBackgroundResource(R.drawable.menu_item_bg2);
					tx_second.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							show_all.setVisibility(View.VISIBLE);
							tx_return.setVisibility(View.GONE);
							Intent intent = new Intent("show_search_result");
							intent.putExtra("selecttype", secondName);
							intent.putExtra("firsttype",  firstLevel);
							// Without columns, the broadcast leaves secondtype empty and carries
							// the item ID as thirdtype.
							intent.putExtra("secondtype", "");
							intent.putExtra("thirdtype", secondLevel);
							mContext.getApplicationContext().sendBroadcast(intent);
							myGlobal.getMenu().showContent();
						}
					});
					
				}
			
				holder.lin_item.addView(tx_second);
			}	
			//********** 结束添加二级菜单 **********
		} catch (JSONException e) {
			// A JSON error stops the row being filled, so entries added before the failing one
			// stay and later ones are missing.
			e.printStackTrace();
		}

        return convertView;
    }

    static class ViewHolder {
        LinearLayout lin_item;
        LinearLayout lin_first;
        TextView firstMenu;

    }
}
