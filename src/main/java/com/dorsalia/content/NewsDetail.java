/*
 * Shows one news item passed in the intent as "detail" and lets the user favourite it, share it
 * with a comment, open its tags in Search and view its images in BigImage. onCreate marks the item
 * read in the local database, asks the favourites service for its starred state, lays out tag
 * chips, loads the HTML body into a WebView and wires the buttons. Favourite and analytics
 * requests carry an MD5 of their exact query string; the analytics call reports status "0" on open
 * and "1" in finish(). The field favStatus links the initial check to later toggles, and fontSize
 * links the saved preference to the zoom buttons.
 */
package com.dorsalia.content;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebSettings.TextSize;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.dorsalia.model.NewsItem;
import com.dorsalia.newicis.Common;
import com.dorsalia.newicis.DatabaseHelper;
import com.dorsalia.newicis.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetail extends AbActivity {
    private TextView title;
    private TextView date;
    private TextView date2;
    private WebView content;
    private WebSettings settings;
    // 返回键
    private ImageView imageView;
    /**
     * Star icon; it shows top_bdd3 when favStatus is 1 and top_bdd2 after an unfavourite.
     */
    private ImageView collection;
    private ImageView textSizeAdd;
    private ImageView textSizeDecrease;
    private NewsItem item;
    private SharedPreferences sp;
    /**
     * Button zoom level, kept within 1 to 5 by the +/- handlers and mapped SMALLEST..LARGEST;
     * setFontSize later overwrites it from the saved setting.
     */
    private int fontSize = 3;
    /**
     * 1 when the server reports the item as favourited, otherwise 0; ChangeFavStatus picks
     * "delete" or "set" from it and flips it on success.
     */
    private int favStatus = 0;
    /**
     * Exit code selector: 100 makes both back paths return result 100, any other value returns
     * 200.
     */
    private int type;
    private int viewType;
    private MyApplication myGlobal;
    private ImageView s1;
    private ImageView s2;
    private String[] bigImage;
    private EditText edit_comment;
    private RelativeLayout lin_comment;
    private InputMethodManager imm;

    private AbHttpUtil mAbHttpUtil = null;

    // 标签背景色
    private final int[] colors = { R.drawable.top_tag0, R.drawable.top_tag1,
            R.drawable.top_tag2, R.drawable.top_tag3, R.drawable.top_tag4,
            R.drawable.top_tag5, R.drawable.top_tag6, R.drawable.top_tag7,
            R.drawable.top_tag8, R.drawable.top_tag9, R.drawable.top_tag0,
            R.drawable.top_tag1, R.drawable.top_tag2, R.drawable.top_tag3,
            R.drawable.top_tag4, R.drawable.top_tag5, R.drawable.top_tag6,
            R.drawable.top_tag7, R.drawable.top_tag8, R.drawable.top_tag9,

    };

    /**
     * Order matters here: item must be read from the intent before viewType, the read-marking SQL,
     * InitFavBtn and the tag layout use it, and settings must exist before setFontSize runs at the
     * end.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newsdetail);

        lin_comment = (RelativeLayout) findViewById(R.id.lin_comment);
        edit_comment = (EditText) findViewById(R.id.edit_comment);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mAbHttpUtil = AbHttpUtil.getInstance(NewsDetail.this);

        s1 = (ImageView) findViewById(R.id.detail_split1);
        s2 = (ImageView) findViewById(R.id.detail_split2);

        // type is read from the int extra "viewtype" only when a String extra "type" is present;
        // otherwise it stays 0.
        if (getIntent().getStringExtra("type") != null) {
            type = getIntent().getIntExtra("viewtype", 0);
        }

        myGlobal = (MyApplication) this.getApplication();
        // Preferences are per user, so the saved font size at the end of onCreate is read from
        // "Setting_<user>".
        sp = getSharedPreferences("Setting_" + myGlobal.getUserName(),
                Context.MODE_PRIVATE);

        item = (NewsItem) getIntent().getSerializableExtra("detail");
        title = (TextView) findViewById(R.id.detail_title);
        date = (TextView) findViewById(R.id.detail_date);
        date2 = (TextView) findViewById(R.id.detail_date2);
        content = (WebView) findViewById(R.id.detail_content);
        settings = content.getSettings();
        settings.setSupportZoom(true);
        imageView = (ImageView) findViewById(R.id.detail_return);
        collection = (ImageView) findViewById(R.id.collection);
        textSizeAdd = (ImageView) findViewById(R.id.textsize_add);
        textSizeDecrease = (ImageView) findViewById(R.id.textsize_jian);

        content.setBackgroundColor(Color.TRANSPARENT);// 设置背景色

        // viewType selects the content category; it goes into the content UPDATE, the tag search
        // intent and every server request.
        viewType = item.getViewType();
        if (viewType == 1) {// 不显示转发
            findViewById(R.id.share).setVisibility(View.GONE);
        }

        collection.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                if (favStatus == 1) {
                    ChangeFavStatus("delete");
                } else {
                    ChangeFavStatus("set");
                }
            }
        });

        // 标记已读状态
        DatabaseHelper
                .getInstance(this)
                .execSQL(
                        "UPDATE message SET IsRead=1 WHERE UserName=? AND MessageId=?",
                        new String[] { myGlobal.getUserName(), item.getId() });
        // viewType is concatenated into the SQL, while user name and message id are bound as
        // parameters.
        DatabaseHelper
                .getInstance(this)
                .execSQL(
                        "UPDATE content SET IsRead=1 WHERE ContentType="
                                + viewType
                                + " AND UserName=? AND MessageId=?",
                        new String[] { myGlobal.getUserName(), item.getId() });

        // 收藏按钮的初始化状态
        InitFavBtn();

        // 隐藏换行符
        if (item.getTitle().toString().isEmpty()) {
            // With an empty title the separators and the first date are hidden and date2 stays
            // visible; with a title only date2 is hidden.
            s1.setVisibility(View.GONE);
            s2.setVisibility(View.GONE);
            date.setVisibility(View.GONE);
        } else {
            date2.setVisibility(View.GONE);
        }
        // Separators are also hidden when there are no tags, even if a title exists.
        if (item.getTagList() == null || item.getTagList().size() == 0) {
            s1.setVisibility(View.GONE);
            s2.setVisibility(View.GONE);
        }

        title.setText(Html.fromHtml(item.getTitle()));

        // 添加标签
        final LinearLayout tagGroup = (LinearLayout) this
                .findViewById(R.id.detail_tags);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 10, 0);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp2.setMargins(0, 10, 0, 0);

        // Builds one chip per tag with a non-empty name; with a null or empty tag list the whole
        // tag area is hidden instead.
        if (item.getTagList() != null && item.getTagList().size() > 0) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);

            TextPaint paint = new TextPaint();
            paint.setTextSize(12f);
            Rect rect = new Rect();
            paint.getTextBounds("测", 0, 1, rect);

            final int tempWidth = rect.width() * 2;

            // Every chip goes into l; l2 and l3 are added empty with a 10 px top margin.
            LinearLayout l = new LinearLayout(this);
            LinearLayout l2 = new LinearLayout(this);
            LinearLayout l3 = new LinearLayout(this);

            for (int i = 0; i < item.getTagList().size(); i++) {
                // 标签文本
                final TextView tx = new TextView(this);
                final String tagName = item.getTagList().get(i).getTagName();
                final String tagID = item.getTagList().get(i).getTagID();
                int _colorIndex = 0;

                // Tags with an empty name get no chip and no click handler.
                if (tagName.length() > 0) {
                    // 判断字符是否是数字
                    if (Common.isNumeric(tagID)) {
                        // Numeric tag ids pick a background by id mod 20, e.g. id 23 gives index
                        // 3, top_tag3; non-numeric ids use index 0. The colors array has 20
                        // entries, so the index stays inside it for non-negative ids.
                        _colorIndex = Integer.parseInt(tagID) % 20;
                    }

                    Log.d("tagN", _colorIndex + ":" + tagName);

                    tx.setText(tagName);
                    tx.setTextColor(Color.parseColor("#ffffff"));
                    tx.setTextSize(12f);
                    tx.setSingleLine();
                    tx.setPadding(5, 5, 5, 5);
                    tx.setGravity(Gravity.CENTER);
                    tx.setBackgroundResource(colors[_colorIndex]);

                    l.addView(tx, lp);

                    tx.setOnClickListener(new OnClickListener() {
                        public void onClick(View arg0) {
                            Log.d("APPLOG", viewType + "");
                            Intent intent = new Intent();
                            intent.setClass(NewsDetail.this, Search.class);
                            intent.putExtra("type", "tag");
                            intent.putExtra("viewtype", viewType);
                            intent.putExtra("tagid", tagID);
                            intent.putExtra("tagname", tagName);
                            // Opens Search in tag mode for this tag and content type; the request
                            // code 0 result is not handled here.
                            startActivityForResult(intent, 0);
                        }
                    });
                }
            }
            tagGroup.addView(l);
            tagGroup.addView(l2, lp2);
            tagGroup.addView(l3, lp2);
        } else {
            tagGroup.setVisibility(View.GONE);
        }

        // ========================================处理正文内容========================================
        SharedPreferences sp = getSharedPreferences("temp", Context.MODE_PRIVATE);
        // Body HTML left in the "temp" preferences takes priority over the item's own content, and
        // it is cleared right after so the next detail screen falls back to its item.
        String html = sp.getString("content", "");
        if (html.isEmpty()) {
            html = item.getContent();
        } else {
            Editor ed = sp.edit();
            ed.putString("content", "");
            ed.commit();
        }

        String imageStr = getImgStr(html);

        // 添加 Copyright 信息
        html = html
                + "<div style=\"text-align:right\"><img width=\"60px\" src=\"file:///android_asset/copy_logo.png\" /></div>";

        date.setText(Common.ConvertDate(item.getCreateTime()));
        date2.setText(Common.ConvertDate(item.getCreateTime()));
        // A null base URL with inline HTML; the appended logo points at the app's assets.
        content.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);

        if (!imageStr.isEmpty()) {
            // The list is built again from the HTML with the logo added; the logo is a file URL,
            // so it does not match the http pattern and the list is the same as imageStr.
            bigImage = getImgStr(html).split(",");
            Log.d("APPLOG", bigImage.length + "");

            TextView btn_viewBigImage = (TextView) findViewById(R.id.btn_viewBigImage);
            // The big-image button is made visible only when at least one URL was found; the click
            // handler passes the URL array to BigImage.
            if (bigImage.length > 0) {
                btn_viewBigImage.setVisibility(View.VISIBLE);
            }
            btn_viewBigImage.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    Intent it = new Intent(NewsDetail.this, BigImage.class);
                    it.putExtra("imglist", bigImage);
                    startActivity(it);
                }
            });
        }

        // 判断是否有转发权限
        if (!myGlobal.getPermission("qiyequan")) {
            // Without the "qiyequan" permission the share button is hidden and gets no listener.
            findViewById(R.id.share).setVisibility(View.GONE);
        } else {
            findViewById(R.id.share).setOnClickListener(new OnClickListener() {
                public void onClick(View arg0) {
                    // Share only opens the comment panel; sending happens through the send button
                    // or the keyboard send action.
                    lin_comment.setVisibility(View.VISIBLE);
                    edit_comment.setFocusableInTouchMode(true);
                    edit_comment.requestFocus();
                }
            });
        }

        // 编辑框失去焦点隐藏键盘
        edit_comment
                .setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
                    public void onFocusChange(View v, boolean hasFocus) {
                        // The keyboard is toggled on every focus change; losing focus also makes
                        // the field unfocusable and hides the comment panel.
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        if (!hasFocus) {
                            edit_comment.setFocusableInTouchMode(false);
                            edit_comment.setFocusable(false);
                            lin_comment.setVisibility(View.GONE);
                        }
                    }
                });

        // return默认操作
        edit_comment
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                            KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_SEND) {
                            share();
                        }
                        // Returning false lets the default editor action run after share().
                        return false;
                    }
                });
        findViewById(R.id.btn_send).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                share();
            }
        });

        // 放大字体按键
        textSizeAdd.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                // Clamped at 5, so repeated presses stay on LARGEST; e.g. 4 → 5 → 5.
                fontSize++;
                if (fontSize > 5) {
                    fontSize = 5;
                }

                switch (fontSize) {
                case 1:
                    settings.setTextSize(TextSize.SMALLEST);
                    break;
                case 2:
                    settings.setTextSize(TextSize.SMALLER);
                    break;
                case 3:
                    settings.setTextSize(TextSize.NORMAL);
                    break;
                case 4:
                    settings.setTextSize(TextSize.LARGER);
                    break;
                case 5:
                    settings.setTextSize(TextSize.LARGEST);
                    break;
                }
            }
        });
        // 缩小字体按键
        textSizeDecrease.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                // Clamped at 1, so repeated presses stay on SMALLEST; e.g. 2 → 1 → 1.
                fontSize--;
                if (fontSize < 1) {
                    fontSize = 1;
                }
                switch (fontSize) {
                case 1:
                    settings.setTextSize(TextSize.SMALLEST);
                    break;
                case 2:
                    settings.setTextSize(TextSize.SMALLER);
                    break;
                case 3:
                    settings.setTextSize(TextSize.NORMAL);
                    break;
                case 4:
                    settings.setTextSize(TextSize.LARGER);
                    break;
                case 5:
                    settings.setTextSize(TextSize.LARGEST);
                    break;
                }
            }
        });
        // 返回按键
        imageView.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                // Same result codes as the hardware back key in onKeyDown; finish() then sends the
                // "1" analytics event.
                if (type == 100) {
                    Log.d("APPLOG", "需要更新收藏夹列表！");
                    setResult(100);
                } else {
                    setResult(200);
                }
                finish();
            }
        });
        // Saved level defaults to 2, which maps to NORMAL and button level 3.
        setFontSize(this.sp.getInt("fontsize", 2));
        analyticsContent("0");
    }

    /**
     * The panel is closed before validation, so an empty comment shows a toast and the panel stays
     * hidden.
     */
    private void share() {
        edit_comment.setFocusableInTouchMode(false);
        edit_comment.setFocusable(false);
        lin_comment.setVisibility(View.GONE);

        if (edit_comment.getText().toString().trim().length() == 0) {
            showToast("请输入评论内容!");
        } else {
            shareAction();
        }
    }

    /**
     * Posts the comment with user, message id, content type and text as query parameters.
     */
    private void shareAction() {
        String urlString = "http://appinterface.example:8002/GetShareInfo.ashx";

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("UserName", myGlobal.getUserName());
        params.addQueryStringParameter("act", "AddShare");
        params.addQueryStringParameter("MessageId", item.getId());
        params.addQueryStringParameter("Type", String.valueOf(viewType));
        params.addQueryStringParameter("Content", edit_comment.getText()
                .toString());

        // 发送HTTP请求
        HttpUtils http = new HttpUtils();
        // Response JSON field Result: above 0 means shared and clears the text, -2 means already
        // shared; any other value and network failures give no message.
        http.send(HttpRequest.HttpMethod.POST, urlString, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onLoading(long total, long current,
                            boolean isUploading) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            int result = (new JSONObject(responseInfo.result))
                                    .getInt("Result");
                            if (result > 0) {
                                showToast("分享成功");
                                // 清空
                                edit_comment.setText("");
                            } else if (result == -2) {
                                showToast("您已经分享过这篇文章了");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {

                    }
                });
    }

    /**
     * Reports a view event for this item; "0" is sent from onCreate and "1" from finish().
     */
    private void analyticsContent(String status) {
        String urlString = getResources().getString(R.string.analytics_content);
        String Param = "PlatformId=" + item.getPlatformId() + "&ItemId="
                + item.getItemId() + "&ColumnId=" + item.getColumnId()
                + "&MessageId=" + item.getId() + "&Status=" + status + "&Type="
                + viewType + "&UserName=" + myGlobal.getUserName();
        // The MD5 covers the exact Param string, and the same string follows it in the URL, so
        // changing parameter order or content changes the digest.
        urlString += "?MD5=" + Common.GetMD5Str(Param) + "&" + Param.toString();

        // The progress dialog wraps the request; failures show the error message as a toast.
        mAbHttpUtil.get(urlString, new AbStringHttpResponseListener() {
            @Override
            public void onSuccess(int statusCode, String content) {
                Log.d("APPLOG", content);
            }

            @Override
            public void onFailure(int statusCode, String content,
                    Throwable error) {
                showToast(error.getMessage());

            }

            @Override
            public void onStart() {
                showProgressDialog();
            }

            @Override
            public void onFinish() {
                removeProgressDialog();
            }
        });
    }

    /**
     * Maps the saved level 1–3 to SMALLER, NORMAL or LARGER; other values leave the WebView size
     * as is. The button level is the saved level plus one so the +/- switch lines up, e.g. saved 3
     * gives button level 4, both LARGER.
     */
    private void setFontSize(int fontSize) {
        // 按键的字号等级比保存的字号大1
        this.fontSize = fontSize + 1;
        switch (fontSize) {
        case 1:
            settings.setTextSize(TextSize.SMALLER);
            break;
        case 2:
            settings.setTextSize(TextSize.NORMAL);
            break;
        case 3:
            settings.setTextSize(TextSize.LARGER);
            break;
        }
    }

    /**
     * opera is "set" or "delete"; the query is signed the same way as analyticsContent.
     */
    private void ChangeFavStatus(String opera) {
        String urlString = getResources().getString(R.string.fav_list);
        String Param = "ContentID=" + item.getId() + "&Operation=" + opera
                + "&Type=" + viewType + "&UserName=" + myGlobal.getUserName();
        urlString += "?MD5=" + Common.GetMD5Str(Param) + "&" + Param.toString();
        Log.i("tag", urlString);

        mAbHttpUtil.get(urlString, new AbStringHttpResponseListener() {
            public void onSuccess(int statusCode, String content) {
                Log.d("APPLOG", content);
                // The response body is only logged; on any success callback the icon and favStatus
                // flip based on the previous favStatus.
                if (favStatus == 1) {
                    collection.setImageDrawable(getResources().getDrawable(
                            R.drawable.top_bdd2));
                    favStatus = 0;
                } else {
                    showToast("收藏成功!");
                    collection.setImageDrawable(getResources().getDrawable(
                            R.drawable.top_bdd3));
                    favStatus = 1;
                }
            }

            @Override
            public void onFailure(int statusCode, String content,
                    Throwable error) {
                showToast(error.getMessage());
            }

            @Override
            public void onStart() {
                showProgressDialog();
            }

            @Override
            public void onFinish() {
                removeProgressDialog();
            }
        });
    }

    // 初始化收藏星星
    private void InitFavBtn() {
        // 判断有无网络状态
        if (Common.detect(this)) {
            // Operation IsExits asks whether this user already favourited the item; the reply's
            // Result becomes favStatus.
            String urlString = getResources().getString(R.string.fav_list);
            String Param = "ContentID=" + item.getId()
                    + "&Operation=IsExits&Type=" + viewType + "&UserName="
                    + myGlobal.getUserName();
            urlString += "?MD5=" + Common.GetMD5Str(Param) + "&"
                    + Param.toString();

            mAbHttpUtil.get(urlString, new AbStringHttpResponseListener() {
                public void onSuccess(int statusCode, String content) {
                    Log.d("APPLOG", content);
                    try {
                        JSONObject obj = new JSONObject(content);
                        // Only 1 changes the icon; other values keep the default star, and a JSON
                        // error leaves favStatus at 0.
                        favStatus = obj.getInt("Result");
                        if (favStatus == 1) {
                            collection.setImageDrawable(getResources()
                                    .getDrawable(R.drawable.top_bdd3));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, String content,
                        Throwable error) {
                    showToast(error.getMessage());
                }

                @Override
                public void onStart() {
                    showProgressDialog();
                }

                @Override
                public void onFinish() {
                    removeProgressDialog();
                }
            });
        } else {
            // When Common.detect returns false the star is hidden but keeps its layout space.
            collection.setVisibility(View.INVISIBLE);
        }
    }

    // 提取接口内容下的所有图片
    private String getImgStr(String htmlStr) {
        String img = "";
        Pattern p_image;
        Matcher m_image;
        // Matches http URLs made of letters, digits, dots, colons, slashes and hyphens that end in
        // jpg, bmp, gif or png, in any letter case; https URLs do not match.
        String regEx_img = "http://[a-z0-9.:/\\-]+\\.(jpg|bmp|gif|png)";
        p_image = Pattern.compile(regEx_img, Pattern.CASE_INSENSITIVE);
        m_image = p_image.matcher(htmlStr);
        // Each match is prefixed with a comma, e.g. two matches give ",u1,u2", and the leading
        // comma is then removed to give "u1,u2"; with no match the result is an empty string.
        while (m_image.find()) {
            img = img + "," + m_image.group();
        }
        if (img.indexOf(",") >= 0) {
            img = img.substring(1);
        }
        return img;
    }

    /**
     * Every exit path, the return button and the back key, runs through here, so the "1" analytics
     * event is sent before the activity closes.
     */
    @Override
    public void finish() {
        analyticsContent("1");
        super.finish();
    }

    /**
     * Back is consumed here so the result code is set first; other keys use the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (type == 100) {
                Log.d("APPLOG", "需要更新收藏夹列表！");
                setResult(100);
            } else {
                setResult(200);
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
