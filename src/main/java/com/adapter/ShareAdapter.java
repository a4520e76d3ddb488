/*
 * Binds a list of shared-message JSON objects to rows, each showing the sharer, the message title
 * and type, the share text and an inline list of comments. Title taps open the detail screen. The
 * comment icon hands the share to the owning activity. Delete links show only when the signed-in
 * name matches an author, and go through a confirm dialog and a POST. The server's Result code
 * decides whether the activity removes the row or comment, or a toast is shown.
 */
package com.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsalia.content.MyApplication;
import com.dorsalia.content.NewsDetail;
import com.dorsalia.model.NewsItem;
import com.dorsalia.newicis.R;
import com.kevin.QiyeQuanActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareAdapter extends BaseAdapter {
	/**
	 * Backing list read by position in every adapter method; the adapter never changes it.
	 */
	private List<JSONObject> data;
	/**
	 * Typed as the concrete activity because rows call its ShowComment, ShowLoading, HideLoading
	 * and DeleteView.
	 */
	private QiyeQuanActivity context;
	/**
	 * Signed-in name; matched as a substring against share and comment authors to decide which
	 * delete links appear.
	 */
	private String userName;
	private LayoutInflater inflater;
	private MyApplication application;

	public ShareAdapter(List<JSONObject> _data, QiyeQuanActivity _context,
			String _userName) {
		data = _data;
		context = _context;
		userName = _userName;
		inflater = LayoutInflater.from(_context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever items before it are removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final JSONObject item = data.get(position);
		// 缺少的字段按空对待
		JSONObject message = new JSONObject();
		JSONArray comment = new JSONArray();
		String contentUser = "";
		// Fields are read in order and the first missing one aborts the rest, so a missing
		// ShareUser also leaves Message and Comment at their empty defaults even if present.
		try {
			JSONObject shareuser = item.getJSONObject("ShareUser");
			contentUser = shareuser.getString("UserName");
			message = item.getJSONObject("Message");
			comment = item.getJSONArray("Comment");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		final ViewHolder contentHolder;
		// Recycled rows reuse the holder stored in the tag, so every view below must be fully
		// reset on each bind, including listeners and visibility.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.qiyequan_item, null);

			contentHolder = new ViewHolder();
			contentHolder.tx_user = (TextView) convertView
					.findViewById(R.id.tx_user);
			contentHolder.tx_title = (TextView) convertView
					.findViewById(R.id.tx_title);
			contentHolder.tx_share_date = (TextView) convertView
					.findViewById(R.id.tx_share_date);
			contentHolder.tx_delete = (TextView) convertView
					.findViewById(R.id.tx_delete);
			contentHolder.lin_pinglun = (LinearLayout) convertView
					.findViewById(R.id.lin_pinglun);
			contentHolder.splitView = convertView.findViewById(R.id.splitView);
			contentHolder.im_pinglun = (ImageView) convertView
					.findViewById(R.id.im_pinglun);
			contentHolder.tx_content_type = (TextView) convertView
					.findViewById(R.id.tx_content_type);
			contentHolder.tx_count = (TextView) convertView
					.findViewById(R.id.tx_count);
			contentHolder.tx_share_content = (TextView) convertView
					.findViewById(R.id.tx_share_content);

			convertView.setTag(contentHolder);
		} else {
			contentHolder = (ViewHolder) convertView.getTag();
		}

		// A missing field here skips every later assignment in this block, leaving those views as
		// they were when the row was last bound.
		try {
			contentHolder.tx_user.setText(contentUser);
			contentHolder.tx_title.setText(message.getString("Title"));
			contentHolder.tx_share_date
					.setText(item.getString("CreateTime"));
			contentHolder.tx_content_type.setText(getContentType(message
					.getInt("type")));
			contentHolder.tx_count.setText(String.valueOf(comment.length()));
			contentHolder.tx_share_content.setText(item
					.getString("ShareContent"));

			// message is reassigned above, so it needs this final copy to be captured by the click
			// listener.
			final JSONObject finalMessage = message;

			contentHolder.tx_title.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent();

					NewsItem item = null;
					// If any field the detail item needs is absent, the tap does nothing beyond
					// logging.
					try {
						intent.putExtra("viewtype",
								finalMessage.getInt("type"));
						item = new NewsItem(finalMessage
								.getString("MessageId"), finalMessage
								.getString("Title"), finalMessage
								.getString("Content"), finalMessage
								.getString("Image"), finalMessage
								.getString("UpLastTime"), finalMessage
								.getString("Introduction"), null, finalMessage
								.getInt("type"), false, finalMessage
								.getString("PlatformId"), "", "");

					} catch (JSONException e) {
						e.printStackTrace();
						return;
					}

					SharedPreferences sp = context.getSharedPreferences("temp",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor ed = sp.edit();
					// 过长的正文放入 SharedPreferences，避免通过 Intent 传递
					if (item.getContent().length() > 2000) {
						ed.putString("content", item.getContent());
						ed.commit();
						item.setContent("");
					} else {
						ed.putString("content", "");
						ed.commit();
					}

					intent.putExtra("detail", item);
					intent.setClass(context, NewsDetail.class);
					context.startActivityForResult(intent, 0);

				}
			});
			// Clears comment rows left from the previous item this recycled row displayed.
			contentHolder.lin_pinglun.removeAllViews();
			if (comment.length() > 0) {
				for (int i = 0; i < comment.length(); i++) {
					final JSONObject obj = comment.getJSONObject(i);
					// Each comment gets a freshly inflated view, so its delete link needs no reset
					// and can simply be hidden or wired.
					View view = inflater.inflate(R.layout.pinglun_item, null);
					TextView tx_pl_user = (TextView) view
							.findViewById(R.id.tx_pl_user);
					TextView tx_pl_content = (TextView) view
							.findViewById(R.id.tx_pl_content);
					TextView tx_pl_date = (TextView) view
							.findViewById(R.id.tx_pl_date);
					final TextView tx_delete_pl = (TextView) view
							.findViewById(R.id.tx_delete_pl);
					tx_pl_user.setText(obj.getJSONObject("User").getString(
							"UserName")
							+ ":");
					tx_pl_content.setText(obj.getString("CommentContent"));
					tx_pl_date.setText(obj.getString("CommentTime"));
					// Only comments whose author name contains the signed-in name keep a working
					// delete link.
					if (obj.getJSONObject("User").getString("UserName")
							.contains(userName)) {
						// The loop index is copied because the listener can only capture final
						// locals; it tells DeleteView which comment to drop.
						final int finalI = i;
						tx_delete_pl.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								RequestParams params = new RequestParams();
								params.addQueryStringParameter("UserName",
										userName);
								params.addQueryStringParameter("act",
										"RemoveComment");
								try {
									params.addQueryStringParameter("CommentId",
											obj.getString("CommentId"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
								delete(params, position, finalI);
							}
						});
					} else {
						tx_delete_pl.setVisibility(View.GONE);
					}

					contentHolder.lin_pinglun.addView(view);
				}
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		contentHolder.im_pinglun.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Passes the share id and row position so the activity can add a comment to
					// this item.
					context.ShowComment(item.getString("ShareId"), position);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		// Visibility is set in both branches because a recycled row may have shown the link for
		// another user.
		if (contentUser.contains(userName)) {
			contentHolder.tx_delete.setVisibility(View.VISIBLE);
			contentHolder.tx_delete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					RequestParams params = new RequestParams();
					params.addQueryStringParameter("UserName", userName);
					params.addQueryStringParameter("act", "RemoveShare");
					try {
						params.addQueryStringParameter("MessageId", item
								.getJSONObject("Message").getString("MessageId"));
						params.addQueryStringParameter("ShareId",
								item.getString("ShareId"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Fixed value sent with every share removal.
					params.addQueryStringParameter("Type", "2");

					// A comment index of -1 tells DeleteView to remove the whole share rather than
					// one comment.
					delete(params, position, -1);

				}
			});
		} else {
			contentHolder.tx_delete.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Builds the request only after confirmation. The params come fully prepared from the caller,
	 * and position with commentIndex are passed back unchanged on success.
	 */
	private void delete(final RequestParams params, final int position,
			final int commentIndex) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("确认删除吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.ShowLoading();
						String urlString = "http://appinterface.example:8002/GetShareInfo.ashx";
						HttpUtils http = new HttpUtils();

						http.send(HttpRequest.HttpMethod.POST, urlString,
								params, new RequestCallBack<String>() {

									@Override
									public void onStart() {

									}

									@Override
									public void onLoading(long total,
											long current, boolean isUploading) {

									}

									@Override
									public void onSuccess(
											ResponseInfo<String> responseInfo) {
										try {
											int result = new JSONObject(
													responseInfo.result)
													.getInt("Result");
											// Any positive Result counts as success. -3 gets its
											// own message, and every other value, including zero,
											// shows the generic failure toast.
											if (result > 0) {
												context.DeleteView(position,
														commentIndex);
											} else {
												if (result == -3) {
													Toast.makeText(
															context,
															"此用户不能删除自己分享的信息",
															Toast.LENGTH_SHORT)
															.show();
												} else {
													Toast.makeText(context,
															"删除失败",
															Toast.LENGTH_SHORT)
															.show();
												}

											}

										} catch (JSONException e) {
											e.printStackTrace();
										} finally {
											// In finally so the loading indicator is hidden even
											// when the response is not valid JSON.
											context.HideLoading();
										}
									}

									@Override
									public void onFailure(HttpException error,
											String msg) {
										// Transport failures also hide the indicator, matching the
										// success path, and leave the list untouched.
										context.HideLoading();
										Toast.makeText(context, "删除失败",
												Toast.LENGTH_SHORT).show();
									}
								});
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	// 将消息类型编号转换为栏目名称，未知类型返回空字符串
	private String getContentType(int type) {
		String ctype = "";
		switch (type) {
		case 2:
			ctype = "国际瞭望";
			break;
		case 3:
			ctype = "今日头条";
			break;
		case 6:
			ctype = "北辰观点";
			break;
		case 8:
			ctype = "行情报道";
			break;
		case 9:
			ctype = "利润分析";
			break;
		case 11:
			ctype = "供需板块";
			break;
		case 12:
			ctype = "综合资讯";
			break;
		case 13:
			ctype = "北辰指数";
			break;
		default:
			break;
		}

		return ctype;
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	private static class ViewHolder {
		public ImageView im_pinglun;
		LinearLayout lin_pinglun;
		public TextView tx_count;

		public TextView tx_user;
		public TextView tx_title;
		public TextView tx_share_content;
		public TextView tx_share_date;
		public TextView tx_content_type;
		public TextView tx_delete;
		public View splitView;
	}

}
