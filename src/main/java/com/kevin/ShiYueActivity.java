/*
 * Shows ten feature items, marks each as held or not held through application.getPermission, and
 * lets the user tick the items not yet held and submit a request for them. The hasCheck flags hold
 * the tick state. initClick toggles them one checkbox at a time, and the select-all row sets or
 * clears them all at once. The submit row turns the ticked items that are still not held into a
 * comma-separated list of numeric codes and sends it, with the user name, in a GET query that also
 * carries a digest of those parameters. On success it commits one boolean per requested item to
 * the "ShiYue" preferences, and on the next visit those booleans make a review label visible
 * beside each requested item that is still not held.
 */
package com.kevin;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsalia.newicis.Common;
import com.dorsalia.newicis.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Every listener is an anonymous inner class that reads and writes this activity's fields
 * directly. The flags below are therefore shared by the checkbox toggles, the select-all row and
 * the submit row.
 */
public class ShiYueActivity extends BaseActivity {

    /**
     * Private preferences file "ShiYue" that holds one boolean per requested item, keyed by short
     * names such as "gngj" or "qqlw". initView reads it to decide which review labels to show, and
     * it is only written through editor.
     */
    private SharedPreferences shiyue_sp;
    /**
     * Collects the item flags staged during a submit. Nothing reaches the file until commit in
     * onSuccess, and onFailure swaps in a fresh editor so the staged puts are dropped.
     */
    private SharedPreferences.Editor editor;
    private List<QuanXianModel> model = new ArrayList<QuanXianModel>();
    /**
     * One tick flag per item, reached by initClick through indexes 0 to 9 in the order hasCheck_1
     * to hasCheck_10. The submit handler maps them, in that order, to request codes 1, 7, 10, 8,
     * 9, 13, 11, 12, 6 and 2, so a flag's number is not its code.
     */
    boolean hasCheck_1 = false;
    boolean hasCheck_2 = false;
    boolean hasCheck_3 = false;
    boolean hasCheck_4 = false;
    boolean hasCheck_5 = false;
    boolean hasCheck_6 = false;
    boolean hasCheck_7 = false;
    boolean hasCheck_8 = false;
    boolean hasCheck_9 = false;
    boolean hasCheck_10 = false;
    /**
     * Tracks only the select-all row's own state. It flips on each tap of that row, and taps on
     * single checkboxes leave it unchanged.
     */
    boolean selectAll = false;
    /**
     * Rebuilt from empty on every submit tap. It holds codes each followed by a comma, and the
     * last comma is trimmed before sending.
     */
    String itemTypList = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shi_yue);
        // Opened before initView runs, because initView reads the stored flags to decide which
        // review labels to make visible.
        shiyue_sp = getSharedPreferences("ShiYue", Activity.MODE_PRIVATE);
        editor = shiyue_sp.edit();
        Intent intent = getIntent();
        model = (List<QuanXianModel>) intent.getSerializableExtra("list");

        // Must run after setContentView, since every lookup inside initView goes through
        // findViewById on the inflated layout.
        initView();
    }

    //增加点击监听
    private void initClick(final int _id, final int _index) {
        ((ImageView) findViewById(_id)).setOnClickListener(new View.OnClickListener() {
            // Each tap flips the flag chosen by _index and swaps the image between
            // R.drawable.dagou (ticked) and R.drawable.white (unticked), which keeps that box's
            // image and flag in step.
            @Override
            public void onClick(View view) {
                // Example: initClick(R.id.ck_gngj, 1) lands in case 1. The first tap sets
                // hasCheck_2 true and shows dagou, and the second tap sets it false and shows
                // white again.
                switch (_index) {
                    case 0:
                        if (!hasCheck_1) {
                            ((ImageView) findViewById(_id)).setImageResource(R.drawable.dagou);
                            hasCheck_1 = true;
                        } else {
                            ((ImageView) findViewById(_id)).setImageResource(R.drawable.white);
                            hasCheck_1 = false;
                        }
                        break;
                    case 1:
                        if (!hasCheck_2) {
                            ((ImageView) findViewById(_id)).setImageResource(R.drawable.dagou);
                            hasCheck_2 = true;
                        } else {
                            ((ImageView) findViewById(_id)).setImageResource(R.drawable.white);
                            hasCheck_2 = false;
                        }
                        break;
                    case 2:
                        if (!hasCheck_3) {
                            ((ImageView) findViewById(_id)).setImageResource(R.drawable.dagou);
                            hasCheck_3 = true;
                        } else {
                            ((ImageView) findViewById(_id)).setImageResource(R.drawable.white);
                            hasCheck_3 = false;
                        }
                        break;
                    case 3:
                        if (!hasCheck_4) {
                            ((ImageView) findViewById(_id)).setImageResource(R.drawable.dagou);
                            hasCheck_4 = true;
                        } else {
                            ((ImageView) findViewById(_id)).setImageResource(R.drawable.white);
                            hasCheck_4 = false;
                        }
                        break;
                    case 4:
                        if (!hasCheck_5) {
                            ((ImageView) findViewById(_id)).setImageResource(R.drawable.dagou);
                            hasCheck_5 = true;
                        } else {
                            ((ImageView) findViewById(_id)).setImageResource(R.drawable.white);
                            hasCheck_5 = false;
                        }
                        break;
                    case 5:
                        if (!hasCheck_6) {
                            ((ImageView) findViewById(_id)).setImageResource(R.drawable.dagou);
                            hasCheck_6 = true;
                        } else {
                            ((ImageView) findViewById(_id)).setImageResource(R.drawable.white);
                            hasCheck_6 = false;
                        }
                        break;
                    case 6:
                        if (!hasCheck_7) {
                            ((ImageView) findViewById(_id)).setImageResource(R.drawable.dagou);
                            hasCheck_7 = true;
                        } else {
                            ((ImageView) findViewById(_id)).setImageResource(R.drawable.white);
                            hasCheck_7 = false;
                        }
                        break;
                    case 7:
                        if (!hasCheck_8) {
                            ((ImageView) findViewById(_id)).setImageResource(R.drawable.dagou);
                            hasCheck_8 = true;
                        } else {
                            ((ImageView) findViewById(_id)).setImageResource(R.drawable.white);
                            hasCheck_8 = false;
                        }
                        break;
                    case 8:
                        if (!hasCheck_9) {
                            ((ImageView) findViewById(_id)).setImageResource(R.drawable.dagou);
                            hasCheck_9 = true;
                        } else {
                            ((ImageView) findViewById(_id)).setImageResource(R.drawable.white);
                            hasCheck_9 = false;
                        }
                        break;
                    case 9:
                        if (!hasCheck_10) {
                            ((ImageView) findViewById(_id)).setImageResource(R.drawable.dagou);
                            hasCheck_10 = true;
                        } else {
                            ((ImageView) findViewById(_id)).setImageResource(R.drawable.white);
                            hasCheck_10 = false;
                        }
                        break;
                    // An _index outside 0 to 9 reaches here, and the tap changes neither a flag
                    // nor the image.
                    default:
                        break;
                }
            }
        });
    }

    //获取控件
    private void initView() {

        // Each "view all" link switches its matching description TextView from single-line to
        // multi-line so the full text shows. Nothing here switches it back, so later taps have no
        // further visible effect. Nine pairs are wired, tx_view_all_1 to tx_view_all_9.
        findViewById(R.id.tx_view_all_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((TextView)findViewById(R.id.tx_dec_1)).setSingleLine(false);
            }
        });
        findViewById(R.id.tx_view_all_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((TextView)findViewById(R.id.tx_dec_2)).setSingleLine(false);
            }
        });
        findViewById(R.id.tx_view_all_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((TextView)findViewById(R.id.tx_dec_3)).setSingleLine(false);
            }
        });
        findViewById(R.id.tx_view_all_4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((TextView)findViewById(R.id.tx_dec_4)).setSingleLine(false);
            }
        });
        findViewById(R.id.tx_view_all_5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((TextView)findViewById(R.id.tx_dec_5)).setSingleLine(false);
            }
        });
        findViewById(R.id.tx_view_all_6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((TextView)findViewById(R.id.tx_dec_6)).setSingleLine(false);
            }
        });
        findViewById(R.id.tx_view_all_7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((TextView)findViewById(R.id.tx_dec_7)).setSingleLine(false);
            }
        });
        findViewById(R.id.tx_view_all_8).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((TextView)findViewById(R.id.tx_dec_8)).setSingleLine(false);
            }
        });
        findViewById(R.id.tx_view_all_9).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((TextView)findViewById(R.id.tx_dec_9)).setSingleLine(false);
            }
        });

        // The back control just finishes the activity. The ticks live only in fields and are not
        // kept.
        findViewById(R.id.detail_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Builds the request from the current ticks and skips any item whose permission
        // application.getPermission already reports. For each item it does send, it stages that
        // item's preference flag on editor. Items are visited in the fixed order below, so the
        // order of codes in the list follows this order and not the screen layout.
        findViewById(R.id.lin_shiyue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cleared first so that codes from an earlier tap, including one whose request
                // failed, are not carried into this request.
                itemTypList = "";
                if (hasCheck_1) {
                    // The permission is checked again here because the select-all row sets every
                    // flag, including those of held items whose checkboxes are hidden. This check
                    // keeps those codes out of the request and keeps their flags from being
                    // staged.
                    if (!application.getPermission("1")) {
                        itemTypList += "1,";
                        editor.putBoolean("xx", true);
                    }
                }
                if (hasCheck_2) {
                    if (!application.getPermission("7")) {
                        itemTypList += "7,";
                        editor.putBoolean("gngj", true);
                    }
                }
                if (hasCheck_3) {
                    if (!application.getPermission("10")) {
                        itemTypList += "10,";
                        editor.putBoolean("gjgj", true);
                    }
                }
                if (hasCheck_4) {
                    if (!application.getPermission("8")) {
                        itemTypList += "8,";
                        editor.putBoolean("hqbd", true);
                    }
                }
                if (hasCheck_5) {
                    if (!application.getPermission("9")) {
                        itemTypList += "9,";
                        editor.putBoolean("lrfx", true);
                    }
                }
                if (hasCheck_6) {
                    if (!application.getPermission("13")) {
                        itemTypList += "13,";
                        editor.putBoolean("axszs", true);
                    }
                }
                if (hasCheck_7) {
                    if (!application.getPermission("11")) {
                        itemTypList += "11,";
                        editor.putBoolean("gxbk", true);
                    }
                }
                if (hasCheck_8) {
                    if (!application.getPermission("12")) {
                        itemTypList += "12,";
                        editor.putBoolean("zhzx", true);
                    }
                }
                if (hasCheck_9) {
                    if (!application.getPermission("6")) {
                        itemTypList += "6,";
                        editor.putBoolean("axsgd", true);
                    }
                }
                if (hasCheck_10) {
                    if (!application.getPermission("2")) {
                        itemTypList += "2,";
                        editor.putBoolean("qqlw", true);
                    }
                }
                // Empty means either nothing was ticked or every ticked item is already held. In
                // that case only a toast is shown, no request goes out, and no editor puts were
                // made.
                if (itemTypList.length() == 0) {
                    ShowToast(getResources().getString(R.string.tips));
                } else {
                    // Drops the trailing comma. For example, ticks on hasCheck_1 and hasCheck_3
                    // with neither "1" nor "10" held give "1,10," and then "1,10". Every appended
                    // code ends in a comma, so the string is at least two characters long here.
                    itemTypList = itemTypList.substring(0, itemTypList.length() - 1);
                    // The loading indicator shown here is hidden again in both onSuccess and
                    // onFailure.
                    ShowLoading();
                    String urlString = "http://api.example:8002/SetItem.ashx";
                    StringBuilder Param = new StringBuilder();
                    // Only the user name is percent-encoded with Uri.encode. The code list goes in
                    // as built, and it contains only digits and commas.
                    Param.append("UserName=" + Uri.encode(application.getUserName()) + "&");
                    Param.append("ItemTypList=" + itemTypList);
                    // The MD5 field is Common.GetMD5Str of exactly the parameter string that is
                    // then appended after it, so both come from the same Param text. Continuing
                    // the example, the query reads MD5, then UserName with the encoded name, then
                    // ItemTypList=1,10.
                    urlString = urlString + "?MD5=" + Common.GetMD5Str(Param.toString()) + "&" + Param.toString();
                    Log.d("urlString", urlString);
                    // Sent as a GET through the shared http client. The outcome is handled only in
                    // the two callbacks below.
                    http.send(HttpRequest.HttpMethod.GET, urlString, new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            // The response body is only logged and not parsed, so any success
                            // callback counts as an accepted request and leads to the commit
                            // below.
                            Log.d("lilei", responseInfo.result);
                            HideLoading();
                            // 提交成功后才记为审核中
                            editor.commit();
                            // After the commit, the toast is shown and finish closes the screen.
                            // When the screen is opened again, the committed flags make the review
                            // labels of the requested items visible.
                            ShowToast(getResources().getString(R.string.sub_ok));
                            finish();
                        }

                        // On failure nothing is written to the file. Because the staged flags are
                        // dropped, no review label appears later for items whose request did not
                        // go through.
                        @Override
                        public void onFailure(HttpException e, String s) {
                            HideLoading();
                            // 丢弃未提交的审核标记
                            editor = shiyue_sp.edit();
                            // Shows the failure message string passed to the callback. The ticks
                            // stay set, so tapping submit again rebuilds the same request.
                            ShowToast(s);
                        }
                    });
                }
            }
        });

        // Toggles every checkbox image and all ten flags together, driven by selectAll. This
        // includes ck_xx and the checkboxes hidden for held items.
        findViewById(R.id.lin_selectAll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When selectAll is false, im_All and the ten ck_ views get R.drawable.dagou.
                // Otherwise they all get R.drawable.white.
                if (!selectAll) {
                    ((ImageView) findViewById(R.id.im_All)).setImageResource(R.drawable.dagou);
                    ((ImageView) findViewById(R.id.ck_gngj)).setImageResource(R.drawable.dagou);
                    ((ImageView) findViewById(R.id.ck_gjgj)).setImageResource(R.drawable.dagou);
                    ((ImageView) findViewById(R.id.ck_hqbd)).setImageResource(R.drawable.dagou);
                    ((ImageView) findViewById(R.id.ck_lrfx)).setImageResource(R.drawable.dagou);
                    ((ImageView) findViewById(R.id.ck_axszs)).setImageResource(R.drawable.dagou);
                    ((ImageView) findViewById(R.id.ck_gxbk)).setImageResource(R.drawable.dagou);
                    ((ImageView) findViewById(R.id.ck_zhzx)).setImageResource(R.drawable.dagou);
                    ((ImageView) findViewById(R.id.ck_axsgd)).setImageResource(R.drawable.dagou);
                    ((ImageView) findViewById(R.id.ck_qqlw)).setImageResource(R.drawable.dagou);
                    ((ImageView) findViewById(R.id.ck_xx)).setImageResource(R.drawable.dagou);
                    // Flags are set for every item regardless of permission. The submit handler
                    // later filters out the items that are already held.
                    hasCheck_1 = true;
                    hasCheck_2 = true;
                    hasCheck_3 = true;
                    hasCheck_4 = true;
                    hasCheck_5 = true;
                    hasCheck_6 = true;
                    hasCheck_7 = true;
                    hasCheck_8 = true;
                    hasCheck_9 = true;
                    hasCheck_10 = true;
                    selectAll = true;
                } else {
                    ((ImageView) findViewById(R.id.im_All)).setImageResource(R.drawable.white);
                    ((ImageView) findViewById(R.id.ck_gngj)).setImageResource(R.drawable.white);
                    ((ImageView) findViewById(R.id.ck_gjgj)).setImageResource(R.drawable.white);
                    ((ImageView) findViewById(R.id.ck_hqbd)).setImageResource(R.drawable.white);
                    ((ImageView) findViewById(R.id.ck_lrfx)).setImageResource(R.drawable.white);
                    ((ImageView) findViewById(R.id.ck_axszs)).setImageResource(R.drawable.white);
                    ((ImageView) findViewById(R.id.ck_gxbk)).setImageResource(R.drawable.white);
                    ((ImageView) findViewById(R.id.ck_zhzx)).setImageResource(R.drawable.white);
                    ((ImageView) findViewById(R.id.ck_axsgd)).setImageResource(R.drawable.white);
                    ((ImageView) findViewById(R.id.ck_qqlw)).setImageResource(R.drawable.white);
                    ((ImageView) findViewById(R.id.ck_xx)).setImageResource(R.drawable.white);
                    hasCheck_1 = false;
                    hasCheck_2 = false;
                    hasCheck_3 = false;
                    hasCheck_4 = false;
                    hasCheck_5 = false;
                    hasCheck_6 = false;
                    hasCheck_7 = false;
                    hasCheck_8 = false;
                    hasCheck_9 = false;
                    hasCheck_10 = false;
                    // From here on, every checkbox image reads unticked, matching the cleared
                    // flags. The next tap on this row ticks them all again.
                    selectAll = false;
                }
            }
        });


        // Every item block below follows one pattern. If application.getPermission reports the
        // code, the name is drawn in "#0076c8", the coloured icon is used and the checkbox is
        // hidden, so there is nothing to tick. Otherwise the name is drawn in "#747474", the grey
        // icon is used and the checkbox is wired through initClick with the item's index. Here
        // code "7" pairs with index 1, hasCheck_2 and flag "gngj".
        if (application.getPermission("7")) {
            ((TextView) findViewById(R.id.tx_gngj)).setTextColor(Color.parseColor("#0076c8"));
            ((ImageView) findViewById(R.id.im_gngj)).setImageResource(R.drawable.nm2);
            ((ImageView) findViewById(R.id.ck_gngj)).setVisibility(View.GONE);
        } else {
            // The stored flag is only consulted for items that are not held. Once the permission
            // is held, the branch above ignores the flag, and this code does not make the review
            // label visible even though the flag is still in the file.
            if (shiyue_sp.getBoolean("gngj", false)) {
                findViewById(R.id.tx_sh_gngj).setVisibility(View.VISIBLE);
            }
            ((TextView) findViewById(R.id.tx_gngj)).setTextColor(Color.parseColor("#747474"));
            ((ImageView) findViewById(R.id.im_gngj)).setImageResource(R.drawable.nm2_gray);
            // Wiring happens only in this branch, so a held item's checkbox gets no listener and
            // can only be set by the select-all row.
            initClick(R.id.ck_gngj, 1);
        }
        // Code "10", index 2, hasCheck_3 and flag "gjgj", following the same pattern.
        if (application.getPermission("10")) {
            ((TextView) findViewById(R.id.tx_gjgj)).setTextColor(Color.parseColor("#0076c8"));
            ((ImageView) findViewById(R.id.im_gjgj)).setImageResource(R.drawable.nm3);
            ((ImageView) findViewById(R.id.ck_gjgj)).setVisibility(View.GONE);
        } else {
            if (shiyue_sp.getBoolean("gjgj", false)) {
                findViewById(R.id.tx_sh_gjgj).setVisibility(View.VISIBLE);
            }
            ((TextView) findViewById(R.id.tx_gjgj)).setTextColor(Color.parseColor("#747474"));
            ((ImageView) findViewById(R.id.im_gjgj)).setImageResource(R.drawable.nm3_gray);
            initClick(R.id.ck_gjgj, 2);
        }
        // Code "8", index 3, hasCheck_4 and flag "hqbd".
        if (application.getPermission("8")) {
            ((TextView) findViewById(R.id.tx_hqbd)).setTextColor(Color.parseColor("#0076c8"));
            ((ImageView) findViewById(R.id.im_hqbd)).setImageResource(R.drawable.nm4);
            ((ImageView) findViewById(R.id.ck_hqbd)).setVisibility(View.GONE);
        } else {
            if (shiyue_sp.getBoolean("hqbd", false)) {
                findViewById(R.id.tx_sh_hqbd).setVisibility(View.VISIBLE);
            }
            ((TextView) findViewById(R.id.tx_hqbd)).setTextColor(Color.parseColor("#747474"));
            ((ImageView) findViewById(R.id.im_hqbd)).setImageResource(R.drawable.nm4_gray);
            initClick(R.id.ck_hqbd, 3);
        }
        // Code "9", index 4, hasCheck_5 and flag "lrfx".
        if (application.getPermission("9")) {
            ((TextView) findViewById(R.id.tx_lrfx)).setTextColor(Color.parseColor("#0076c8"));
            ((ImageView) findViewById(R.id.im_lrfx)).setImageResource(R.drawable.nm5);
            ((ImageView) findViewById(R.id.ck_lrfx)).setVisibility(View.GONE);
        } else {
            if (shiyue_sp.getBoolean("lrfx", false)) {
                findViewById(R.id.tx_sh_lrfx).setVisibility(View.VISIBLE);
            }
            ((TextView) findViewById(R.id.tx_lrfx)).setTextColor(Color.parseColor("#747474"));
            ((ImageView) findViewById(R.id.im_lrfx)).setImageResource(R.drawable.nm5_gray);
            initClick(R.id.ck_lrfx, 4);
        }
        // Code "13", index 5, hasCheck_6 and flag "axszs".
        if (application.getPermission("13")) {
            ((TextView) findViewById(R.id.tx_axszs)).setTextColor(Color.parseColor("#0076c8"));
            ((ImageView) findViewById(R.id.im_axszs)).setImageResource(R.drawable.nm6);
            ((ImageView) findViewById(R.id.ck_axszs)).setVisibility(View.GONE);
        } else {
            if (shiyue_sp.getBoolean("axszs", false)) {
                findViewById(R.id.tx_sh_axszs).setVisibility(View.VISIBLE);
            }
            ((TextView) findViewById(R.id.tx_axszs)).setTextColor(Color.parseColor("#747474"));
            ((ImageView) findViewById(R.id.im_axszs)).setImageResource(R.drawable.nm6_gray);
            initClick(R.id.ck_axszs, 5);
        }
        // Code "11", index 6, hasCheck_7 and flag "gxbk".
        if (application.getPermission("11")) {
            ((TextView) findViewById(R.id.tx_gxbk)).setTextColor(Color.parseColor("#0076c8"));
            ((ImageView) findViewById(R.id.im_gxbk)).setImageResource(R.drawable.nm7);
            ((ImageView) findViewById(R.id.ck_gxbk)).setVisibility(View.GONE);
        } else {
            if (shiyue_sp.getBoolean("gxbk", false)) {
                findViewById(R.id.tx_sh_gxbk).setVisibility(View.VISIBLE);
            }
            ((TextView) findViewById(R.id.tx_gxbk)).setTextColor(Color.parseColor("#747474"));
            ((ImageView) findViewById(R.id.im_gxbk)).setImageResource(R.drawable.nm7_gray);
            initClick(R.id.ck_gxbk, 6);
        }
        // Code "12", index 7, hasCheck_8 and flag "zhzx".
        if (application.getPermission("12")) {
            ((TextView) findViewById(R.id.tx_zhzx)).setTextColor(Color.parseColor("#0076c8"));
            ((ImageView) findViewById(R.id.im_zhzx)).setImageResource(R.drawable.nm8);
            ((ImageView) findViewById(R.id.ck_zhzx)).setVisibility(View.GONE);
        } else {
            if (shiyue_sp.getBoolean("zhzx", false)) {
                findViewById(R.id.tx_sh_zhzx).setVisibility(View.VISIBLE);
            }
            ((TextView) findViewById(R.id.tx_zhzx)).setTextColor(Color.parseColor("#747474"));
            ((ImageView) findViewById(R.id.im_zhzx)).setImageResource(R.drawable.nm8_gray);
            initClick(R.id.ck_zhzx, 7);
        }
        // Code "6", index 8, hasCheck_9 and flag "axsgd". Its icons are nm10 and nm10_gray rather
        // than the next number in sequence.
        if (application.getPermission("6")) {
            ((TextView) findViewById(R.id.tx_axsgd)).setTextColor(Color.parseColor("#0076c8"));
            ((ImageView) findViewById(R.id.im_axsgd)).setImageResource(R.drawable.nm10);
            ((ImageView) findViewById(R.id.ck_axsgd)).setVisibility(View.GONE);
        } else {
            if (shiyue_sp.getBoolean("axsgd", false)) {
                findViewById(R.id.tx_sh_axsgd).setVisibility(View.VISIBLE);
            }
            ((TextView) findViewById(R.id.tx_axsgd)).setTextColor(Color.parseColor("#747474"));
            ((ImageView) findViewById(R.id.im_axsgd)).setImageResource(R.drawable.nm10_gray);
            initClick(R.id.ck_axsgd, 8);
        }
        // Code "2", index 9, hasCheck_10 and flag "qqlw", with icons nm11 and nm11_gray.
        if (application.getPermission("2")) {
            ((TextView) findViewById(R.id.tx_qqlw)).setTextColor(Color.parseColor("#0076c8"));
            ((ImageView) findViewById(R.id.im_qqlw)).setImageResource(R.drawable.nm11);
            ((ImageView) findViewById(R.id.ck_qqlw)).setVisibility(View.GONE);
        } else {
            if (shiyue_sp.getBoolean("qqlw", false)) {
                findViewById(R.id.tx_sh_qqlw).setVisibility(View.VISIBLE);
            }
            ((TextView) findViewById(R.id.tx_qqlw)).setTextColor(Color.parseColor("#747474"));
            ((ImageView) findViewById(R.id.im_qqlw)).setImageResource(R.drawable.nm11_gray);
            initClick(R.id.ck_qqlw, 9);
        }
        // Item "1" gets only its checkbox handled here. Unlike the blocks above, it has no name
        // colour, no icon and no review-label lookup, although the submit handler still stages its
        // "xx" flag.
        if (application.getPermission("1")) {
            ((ImageView) findViewById(R.id.ck_xx)).setVisibility(View.GONE);
        } else {
            // Index 0 drives hasCheck_1, which the submit handler maps to code "1".
            initClick(R.id.ck_xx, 0);
        }
    }
}
