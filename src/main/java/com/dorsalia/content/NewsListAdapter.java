/*
 * Builds news rows for a list from a list of NewsItem objects, reusing inflated rows through a
 * ViewHolder kept in each row's tag. getView works out the title text and colour from the item's
 * flags, shows or hides the introduction, date, up to three clickable tag labels and an optional
 * image. Tag clicks open the Search activity, and the way they do so depends on which activity
 * class created the adapter. The downloader set up in the constructors fills the image slot, so
 * either constructor must run before rows are drawn.
 */
package com.dorsalia.content;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.bitmap.AbImageDownloader;
import com.dorsalia.model.NewsItem;
import com.dorsalia.newicis.Common;
import com.dorsalia.newicis.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.HashMap;
import java.util.List;

public class NewsListAdapter extends BaseAdapter {
	private static String TAG = "NewsListAdapter";
    private List<NewsItem> mData;
    private Context mContext;
    private int mResource;
    private LayoutInflater mInflater;
    private HashMap<String, String> lmap;
    private String contextName;
    private String searchStr ="";
    private BitmapUtils bitmapUtils;
    private AbImageDownloader mAbImageDownloader = null;
    /**
     * Twenty tag backgrounds, which are the ten drawables listed twice, indexed by a numeric tag
     * ID modulo 20; for example tag ID 23 gives index 3 and the top_tag3 background.
     */
    private final int[] colors = {R.drawable.top_tag0, R.drawable.top_tag1, R.drawable.top_tag2, R.drawable.top_tag3, R.drawable.top_tag4,
    							  R.drawable.top_tag5, R.drawable.top_tag6, R.drawable.top_tag7, R.drawable.top_tag8, R.drawable.top_tag9,
    							  R.drawable.top_tag0, R.drawable.top_tag1, R.drawable.top_tag2, R.drawable.top_tag3, R.drawable.top_tag4,
    							  R.drawable.top_tag5, R.drawable.top_tag6, R.drawable.top_tag7, R.drawable.top_tag8, R.drawable.top_tag9};

    /**
     * The context must be an Activity, because tag clicks cast it to one to start the Search
     * screen; searchStr keeps its empty default here.
     */
    public NewsListAdapter(Context context, List data, int resource) {
        mContext = context;
        mData = data;
        mResource = resource;
        // The class name is kept so that tag clicks can tell whether the adapter lives inside the
        // Search activity.
        contextName = context.getClass().getName();
        bitmapUtils  = new BitmapUtils(context); 
        lmap = new HashMap<String, String>();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mAbImageDownloader = new AbImageDownloader(mContext);
	    mAbImageDownloader.setWidth(100);
		mAbImageDownloader.setHeight(100);
		mAbImageDownloader.setType(1);
    }

    /**
     * Same setup as the first constructor, but it also stores the given search string.
     */
    public NewsListAdapter(Context context, List data, int resource, String search) {
        mContext = context;
        mData = data;
        searchStr = search;
        mResource = resource;
        contextName = context.getClass().getName();
        lmap = new HashMap<String, String>();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mAbImageDownloader = new AbImageDownloader(mContext);
	    mAbImageDownloader.setWidth(100);
		mAbImageDownloader.setHeight(100);
		mAbImageDownloader.setType(1);
    }
    
    public int getCount() {
        return mData.size();
    }

    public Object getItem(int position) {
        return mData.get(position); 
    }

    /**
     * The item ID is the list position itself, so it is not stable if the list changes.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A new row is inflated only when there is no recycled view; otherwise the holder saved in
        // the view's tag supplies the child views without further lookups.
        if (convertView == null) {
            convertView = mInflater.inflate(mResource, parent, false);
            holder = new ViewHolder();
			holder.itemsIcon = (ImageView) convertView.findViewById(R.id.news_img);
			holder.itemsTitle = (TextView) convertView.findViewById(R.id.news_title);
            holder.itemsText = (TextView) convertView.findViewById(R.id.news_content);
            holder.newsDate = (TextView) convertView.findViewById(R.id.news_date);
            holder.tagGroup = (LinearLayout) convertView.findViewById(R.id.iv_groupview);
            holder.tagLinear = (LinearLayout) convertView. findViewById(R.id.tagsList);
            holder.imageLinear =  (LinearLayout) convertView. findViewById(R.id.big_img);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final NewsItem obj = mData.get(position);
        
        String imageUrl = obj.getImageUrl();
        String title = obj.getTitle();
        // A title that is blank after trimming is replaced by the item's content.
        if (title.trim().length() == 0) {
        	title = obj.getContent();
        }
        
        // For view type 4 the arrows are chosen from the item's own title, not the substituted
        // text; a title that matches both keyword groups gets both arrows.
        if (obj.getViewType() == 4) {
        	if ( obj.getTitle().contains("上涨") || obj.getTitle().contains("上扬")  || obj.getTitle().contains("上调") ) {
        		title = title + " ↑";
        	}
        	if ( obj.getTitle().contains("下跌") || obj.getTitle().contains("下调")) {
        		title = title + " ↓";
        	}
        }
		
        // The pinned prefix is added before width conversion and HTML parsing, so any markup in
        // the title is rendered rather than shown as text.
        if (obj.getIsTop() != 0) {
        	holder.itemsTitle.setText(Html.fromHtml(Common.ToDBC("[置顶] " + title)));
        } else {
        	holder.itemsTitle.setText(Html.fromHtml(Common.ToDBC(title)));
        }

        // Colours are applied in order, so the last match wins: a pinned item is blue, otherwise a
        // red-flagged item is red, otherwise it is grey when read and black when unread.
        if (obj.getIsRead()) {
			holder.itemsTitle.setTextColor (Color.parseColor("#b5b5b5"));
		} else {
			holder.itemsTitle.setTextColor (Color.parseColor("#000000"));
		}
        
        if (obj.getIsRed() == 1){
			holder.itemsTitle.setTextColor(Color.parseColor("#e60012"));
		}
        
        if (obj.getIsRed() == 1){
        	holder.itemsTitle.setTextColor(Color.parseColor("#e60012"));
		}
        
        if (obj.getIsTop() != 0) {
        	holder.itemsTitle.setTextColor(Color.parseColor("#00479d"));
        }
		
		// Visibility is set in both branches because a recycled row may still be hidden or shown
		// from an earlier item.
		if (obj.getIntroduction().isEmpty() ) {
			holder.itemsText.setVisibility(View.GONE);
		} else {
			holder.itemsText.setVisibility(View.VISIBLE);
			holder.itemsText.setText(Html.fromHtml(Common.ToDBC(obj.getIntroduction())));	
		}
		
		// View type 1 never shows the introduction, even when one is present.
		if (obj.getViewType() == 1) {
			holder.itemsText.setVisibility(View.GONE);
		}
		
		holder.newsDate.setText(Common.ConvertDate(obj.getCreateTime(),"MM-dd HH:mm"));
		
		// Tags from the item this recycled row showed before are cleared before the new ones are
		// added.
		holder.tagGroup.removeAllViews();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0,0,10,0);
		// Only the first three tags are shown; later tags are looped over but skipped.
		for (int i = 0; i < obj.getTagList().size(); i++) {
			if (i < 3) {
				final String tagID = obj.getTagList().get(i).getTagID();
				final String tagName = obj.getTagList().get(i).getTagName();
				TextView tx = new TextView(mContext);
				tx.setOnClickListener(new TextView.OnClickListener() {
					@Override
					public void onClick(View p1) {
						Intent intent  = new Intent();
						intent.setClass(mContext, Search.class);
						intent.putExtra("type", "tag");
						intent.putExtra("viewtype", obj.getViewType());
						intent.putExtra("tagid", tagID);
						intent.putExtra("tagname", tagName);

						// Inside Search, a new Search activity is started and the current one
						// finished, so screens do not stack; elsewhere it is started for a result
						// with request code 0.
						if (contextName.equals("com.dorsalia.content.Search")) { // 搜索
							((Activity)mContext).startActivity(intent);
							((Activity)mContext).finish();
						} else { // 新闻列表
							((Activity)mContext).startActivityForResult(intent, 0);
						}
					}
				});

				// A tag with an empty name gets a listener but is never added to the row.
				if (tagName.length() > 0) {
					int _colorIndex = 0;
					// A non-numeric tag ID falls back to colour index 0.
					if (Common.isNumeric(tagID)) {
						_colorIndex = Integer.parseInt(tagID)%20;
					}
					Log.d("tagN", _colorIndex + ":" + tagName);
					int color = colors[_colorIndex];
					tx.setText(tagName);
					tx.setTextColor(Color.parseColor("#ffffff"));
					tx.setTextSize(12);
					tx.setSingleLine();
					tx.setPadding(5, 5, 5, 5);
					tx.setGravity(Gravity.CENTER);
					tx.setBackgroundResource(color);
					holder.tagGroup.addView(tx, lp);
				}
			}
		}
		
		// With no image URL the whole image block is hidden; otherwise it is made visible again,
		// since the row may be recycled, and the downloader loads the image into it.
		if (imageUrl.length() < 1) { // 没有图片
			holder.imageLinear.setVisibility(View.GONE);
		} else {
			holder.imageLinear.setVisibility(View.VISIBLE);
			holder.itemsIcon.setVisibility(View.VISIBLE);
			mAbImageDownloader.display(holder.itemsIcon, imageUrl);
		}

        return convertView;
    }

    static class ViewHolder {
		TextView itemsTitle;
        ImageView itemsIcon;
        TextView itemsText;
        ImageButton itemsBtn;
        TextView newsDate;
        LinearLayout tagGroup;
        LinearLayout tagLinear;
        LinearLayout imageLinear;
    }
}
