/*
 * Runs the settings screen: each row either opens another screen or runs an action here, and some
 * rows are hidden unless MyApplication.getPermission grants their code. Clearing the cache and
 * logging out both ask for confirmation through showDialog and then delete rows through
 * DatabaseHelper. Checking for a new version calls a server, compares the returned version with
 * the installed versionName, and on confirmation runs a task-pool job that downloads the APK and
 * reports progress in a notification. The fields apkURL, notif and manager are shared between the
 * version-check callback and that download job, so the callback must set them before the job runs.
 */
package com.dorsalia.content;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.task.AbTaskPool;
import com.dorsalia.newicis.Common;
import com.dorsalia.newicis.DatabaseHelper;
import com.dorsalia.newicis.R;
import com.flurry.android.FlurryAgent;
import com.kevin.NavActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingMenuList2 extends AbActivity {
	private MyApplication myGlobal;
	/**
	 * Download address taken from the "URL" field of the version-check response; the download task
	 * reads it.
	 */
	private String apkURL;
	private RelativeLayout clearTemp, edit_password, logout, menu_about,
			menu_checkEdition, feedback, menu_distraction;
	/**
	 * Created in the update-confirm handler just before the download task runs; the task only
	 * updates and re-posts this notification through manager.
	 */
	private Notification notif;
	private NotificationManager manager;
	/**
	 * Byte count of the most recent read in the download loop, stored in a field rather than a
	 * local.
	 */
	private int len;
	private AbHttpUtil mAbHttpUtil = null;
	// 任务池
	private AbTaskPool mAbTaskPool = null;
	/**
	 * dialog shows the "checking" and "up to date" images; dialog2 offers the update. InitDialog
	 * and InitDialog2 make both non-cancelable, so only the click handlers below can close them.
	 */
	private Dialog dialog, dialog2;
	// 用于记录用户的权限
	private SharedPreferences sp;

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with onEndSession in onStop so each visible period of the screen is one analytics
		// session.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_menu_list2);
		myGlobal = (MyApplication) getApplicationContext();
		// 获取权限
		sp = getSharedPreferences("Permission", MODE_PRIVATE);

		// 返回按钮
		findViewById(R.id.detail_return).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		// 字体大小
		findViewById(R.id.menu_fontSetting).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SettingMenuList2.this,
								FontSettingActivity.class);
						startActivity(intent);
					}
				});

		// 当前版本
		findViewById(R.id.menu_viewversion).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SettingMenuList2.this,
								ViewVersionActivity.class);
						startActivity(intent);
					}
				});

		// 免责声明
		findViewById(R.id.menu_mianze).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SettingMenuList2.this,
								MianzeActivity.class);
						startActivity(intent);
					}
				});

		final RelativeLayout jrtt = (RelativeLayout) this
				.findViewById(R.id.jrtt);
		// 验证权限
		if (!myGlobal.getPermission("3")) {
			jrtt.setVisibility(View.GONE);
		} else {
			jrtt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					OpenTypeSelect(3);
				}
			});
		}

		// 行情播报
		final RelativeLayout priceType = (RelativeLayout) this
				.findViewById(R.id.hqbd);
		// 验证权限
		if (!myGlobal.getPermission("8")) {
			priceType.setVisibility(View.GONE);
		} else {
			priceType.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					OpenTypeSelect(8);
				}
			});
		}

		final RelativeLayout lrfx = (RelativeLayout) this
				.findViewById(R.id.lrfx);
		// 验证权限
		if (!myGlobal.getPermission("9")) {
			lrfx.setVisibility(View.GONE);
		} else {
			lrfx.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					OpenTypeSelect(9);
				}
			});
		}

		final RelativeLayout gxbk = (RelativeLayout) this
				.findViewById(R.id.gxbk);
		// 验证权限
		if (!myGlobal.getPermission("11")) {
			gxbk.setVisibility(View.GONE);
		} else {
			gxbk.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					OpenTypeSelect(11);
				}
			});
		}

		// 综合资讯
		final RelativeLayout zhzx = (RelativeLayout) this
				.findViewById(R.id.zhzx);
		// 验证权限
		if (!myGlobal.getPermission("12")) {
			zhzx.setVisibility(View.GONE);
		} else {
			zhzx.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					OpenTypeSelect(12);
				}
			});
		}

		final RelativeLayout xx = (RelativeLayout) this.findViewById(R.id.xx);
		// 验证权限
		if (!myGlobal.getPermission("1")) {
			xx.setVisibility(View.GONE);
		} else {
			xx.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					OpenTypeSelect(1);
				}
			});
		}

		final RelativeLayout axsgd = (RelativeLayout) this
				.findViewById(R.id.axsgd);
		if (!myGlobal.getPermission("6")) {
			axsgd.setVisibility(View.GONE);
		} else {
			axsgd.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					OpenTypeSelect(6);
				}
			});
		}

		// The task pool, HTTP helper and both dialogs must exist before the version-check click
		// handler runs, because its callbacks use all of them.
		mAbTaskPool = AbTaskPool.getInstance();
		myGlobal = (MyApplication) getApplication();
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		InitDialog(R.layout.activity_dialog);
		InitDialog2(R.layout.dialog_newedition);

		// 关于
		menu_about = (RelativeLayout) this.findViewById(R.id.menu_about);
		menu_about.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingMenuList2.this,
						AboutICIS.class);
				startActivity(intent);
			}
		});

		// 清空缓存
		clearTemp = (RelativeLayout) this.findViewById(R.id.clearTemp);
		clearTemp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The delete runs only after the user confirms in the dialog opened by showDialog.
				DialogInterface.OnClickListener mOkOnClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 转义单引号,避免拼接SQL出错
						String userName = String.valueOf(myGlobal.getUserName())
								.replace("'", "''");
						String sql = "delete from content where username='"
								+ userName + "'";
						DatabaseHelper.getInstance(SettingMenuList2.this)
								.execSQL(sql);
						showToast("缓存已清除");
					}
				};

				showDialog("提示", "您是否确认要清空缓存?", mOkOnClickListener);
			}
		});

		// 修改密码
		edit_password = (RelativeLayout) this.findViewById(R.id.edit_password);
		edit_password.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingMenuList2.this,
						EditPassword.class);
				startActivity(intent);
			}
		});

		// 退出
		logout = (RelativeLayout) this.findViewById(R.id.logout);
		logout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogInterface.OnClickListener mOkOnClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The logout analytics request is only queued here; the rest of this
						// handler runs without waiting for its response.
						analyticsLogout();
						// 清除用户权限
						myGlobal.clearSharePreferences("Permission");
						myGlobal.clearSharePreferences("UnRead");
						myGlobal.clearSharePreferences("Quanxian");
						myGlobal.clearSharePreferences("Global");
						myGlobal.clearSharePreferences("ShiYue");
						// 关闭推送
						myGlobal.StopPush();

						// 清除本地用户账号(清除数据库表login的所有数据)
						String sql = "delete from login";
						// Removes every row of login, not only the current user's, so the next
						// start has no stored account.
						DatabaseHelper.getInstance(SettingMenuList2.this)
								.execSQL(sql);

						Intent intent = new Intent(SettingMenuList2.this,
								Login.class);
						startActivity(intent);
						// Closes the activity held in NavActivity.instance as well as this one, so
						// that back from Login does not return into the logged-in screens.
						NavActivity.instance.finish();
						finish();
					}
				};
				showDialog("提示", "您是否确认要退出?", mOkOnClickListener);
			}
		});

		// 问题反馈
		feedback = (RelativeLayout) this.findViewById(R.id.feedback);
		feedback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingMenuList2.this,
						Feedback.class);
				startActivity(intent);
			}
		});

		// 专注阅读
		menu_distraction = (RelativeLayout) this
				.findViewById(R.id.menu_distraction);
		menu_distraction.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingMenuList2.this,
						DistractionFree.class);
				startActivity(intent);
			}
		});

		// 下载新版本
		final AbTaskItem item1 = new AbTaskItem();
		item1.listener = new AbTaskListener() {
			@Override
			public void update() {

			}

			@Override
			public void get() {

				// Any earlier icis.apk is removed so the new download starts from an empty file.
				File file = new File(Environment.getExternalStorageDirectory()
						+ "/icis.apk");
				if (file.exists()) {
					file.delete();
				}
				try {
					URL url = new URL(apkURL);
					URLConnection con = url.openConnection();
					// getContentLength returns -1 when the server does not send a length; percent
					// then stays 0 and no progress update is posted.
					int contentLength = con.getContentLength();
					int hasRead = 0;
					int lastPercent = 0;
					InputStream is = con.getInputStream();
					byte[] bs = new byte[1024];
					OutputStream os = new FileOutputStream(file);
					while ((len = is.read(bs)) != -1) {
						os.write(bs, 0, len);
						hasRead += len;
						// Example: contentLength 2,000,000 and hasRead 100,000 gives
						// 100,000*100/2,000,000 = 5. The long multiplier keeps hasRead*100 from
						// overflowing int for large files.
						int percent = contentLength > 0 ? (int) (hasRead * 100L / contentLength) : 0;
						// 判断是否间隔为5且为新的百分比
						if (percent % 5 == 0 && lastPercent != percent) {
							Log.i("percent", percent + "");
							notif.contentView.setTextViewText(
									R.id.content_view_text1, percent + "%");
							notif.contentView.setProgressBar(
									R.id.content_view_progress, 100, percent,
									false);
							manager.notify(0, notif);
							lastPercent = percent;
						}
						// Once the bytes read reach the reported length, the notification gets an
						// install intent for the downloaded file and auto-cancels when tapped.
						if (percent == 100) {
							Intent i2 = new Intent(Intent.ACTION_VIEW);
							String filePath = Environment
									.getExternalStorageDirectory()
									+ "/"
									+ file.getName();
							i2.setDataAndType(
									Uri.parse("file://" + filePath),
									"application/vnd.android.package-archive");
							PendingIntent pIntent = PendingIntent.getActivity(
									SettingMenuList2.this, 0, i2, 0);
							notif.contentIntent = pIntent;
							notif.contentView.setTextViewText(
									R.id.content_view_text1, "下载完成,点击安装!");
							notif.contentView.setProgressBar(
									R.id.content_view_progress, 100, 100, false);
							// 设置通知栏状态
							notif.flags = Notification.FLAG_AUTO_CANCEL;
							manager.notify(0, notif);
						}
					}
					os.close();
					is.close();
				} catch (Exception e) {
					// On any exception the stack trace is printed and the notification keeps the
					// last progress it showed.
					e.printStackTrace();
				}
			}
		};
		// 检查新版本
		menu_checkEdition = (RelativeLayout) this
				.findViewById(R.id.menu_checkEdition);
		menu_checkEdition.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Common.detect is checked first; when it fails only a toast is shown and no
				// request is sent.
				if (!Common.detect(SettingMenuList2.this)) {
					showToast("请检查您的网络!");
				} else {

					// The query becomes ?MD5=<GetMD5Str of
					// "VesionFlag=Android">&VesionFlag=Android appended to the check_edition URL.
					String urlString = getResources().getString(
							R.string.check_edition);
					StringBuilder sb = new StringBuilder();
					sb.append("VesionFlag=Android");
					urlString = urlString + "?MD5="
							+ Common.GetMD5Str(sb.toString()) + "&"
							+ sb.toString();
					Log.i("tag",urlString);
					mAbHttpUtil.get(urlString,
							new AbStringHttpResponseListener() {
								@Override
								public void onSuccess(int statusCode,
										String content) {
									// The response must be JSON with string fields "Vesion" and
									// "URL"; a missing field throws JSONException and is handled
									// below.
									try {
										Log.i("content", content);
										PackageManager packageManager = getPackageManager();
										PackageInfo packInfo = packageManager
												.getPackageInfo(
														getPackageName(), 0);
										String version = packInfo.versionName;
										Log.i("oldversion", ""
												+ Float.parseFloat(version));
										JSONObject returnJson = new JSONObject(
												content);
										String newVersion = returnJson
												.getString("Vesion");
										apkURL = returnJson.getString("URL");
										Log.i("newversion", ""
												+ Float.parseFloat(newVersion));
										// 是否为新版本
										if (Float.parseFloat(version) < Float
												.parseFloat(newVersion)) {
											dialog.cancel();
											dialog2.show();
											ImageView d_confirm = (ImageView) dialog2
													.findViewById(R.id.dialog_confirm);
											ImageView d_cancel = (ImageView) dialog2
													.findViewById(R.id.dialog_cancel);
											d_confirm
													.setOnClickListener(new View.OnClickListener() {

														@Override
														public void onClick(
																View v) {
															dialog2.cancel();
															// manager and notif are assigned here before the
															// task runs, because the download loop reads both
															// fields.
															manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
															notif = new Notification();
															notif.icon = com.ab.R.drawable.ic_launcher;
															notif.tickerText = "下载更新";
															notif.contentView = new RemoteViews(
																	getPackageName(),
																	R.layout.content_view);
															// 通知的PendingIntent
															Intent i = new Intent(
																	Intent.ACTION_VIEW);
															String filePath = Environment
																	.getExternalStorageDirectory()
																	+ "/";
															i.setDataAndType(
																	Uri.parse("file://"
																			+ filePath),
																	"application/vnd.android.package-archive");
															PendingIntent pIntent = PendingIntent
																	.getActivity(
																			SettingMenuList2.this,
																			0, i,
																			0);
															notif.contentIntent = pIntent;
															notif.flags = Notification.FLAG_AUTO_CANCEL;
															notif.contentIntent
																	.cancel();
															manager.notify(0,
																	notif);
															// Starts the download job in the background so the
															// read loop does not block the UI thread.
															mAbTaskPool
																	.execute(item1);
														}
													});
											d_cancel.setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													dialog2.cancel();
												}
											});

										} else {
											// Up to date: the same dialog switches to the "is new"
											// image and closes only when that image is tapped.
											ImageView dialogImg = (ImageView) dialog
													.findViewById(R.id.dialog_Image);
											dialogImg
													.setImageDrawable(getResources()
															.getDrawable(
																	R.drawable.isnew));
											dialogImg
													.setOnClickListener(new View.OnClickListener() {

														@Override
														public void onClick(
																View v) {
															dialog.cancel();
														}
													});
										}
									} catch (JSONException e) {
										e.printStackTrace();
										// A malformed response closes the checking dialog and
										// shows the parser's message; a NameNotFoundException only
										// prints its stack trace.
										dialog.cancel();
										showToast(e.getMessage());
									} catch (PackageManager.NameNotFoundException e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onFailure(int statusCode,
										String content, Throwable error) {
									// Network or server failure closes the checking dialog and
									// shows the error message.
									dialog.cancel();
									showToast(error.getMessage());
								}

								@Override
								public void onStart() {
									// The request's start opens the non-cancelable checking dialog
									// with its progress image; onSuccess or onFailure closes or
									// changes it.
									dialog.show();
									ImageView dialogImg = (ImageView) dialog
											.findViewById(R.id.dialog_Image);
									dialogImg
											.setImageDrawable(getResources()
													.getDrawable(
															R.drawable.check_copy2));
								}

								@Override
								public void onFinish() {

								}

							});
				}
			}
		});
	}

	/**
	 * 统计用户退出
	 */
	private void analyticsLogout() {
		// Builds the URL as analytics_logout?MD5=<GetMD5Str of Param>&UserName=<name>, and shows a
		// progress dialog from onStart until onFinish.
		String urlString = this.getResources().getString(
				R.string.analytics_logout);
		String Param = "UserName=" + myGlobal.getUserName();
		urlString = urlString + "?MD5=" + Common.GetMD5Str(Param) + "&"
				+ Param.toString();
		mAbHttpUtil.get(urlString, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				Log.d("SettingLog", content);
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
	 * Type 1 opens MessageItemType and every other type opens ItemType; both receive the number in
	 * the "type" extra.
	 */
	private void OpenTypeSelect(int type) {
		Intent intent;
		if (type == 1) {
			intent = new Intent(this, MessageItemType.class);
			intent.putExtra("type", type);
		} else {
			intent = new Intent(this, ItemType.class);
			intent.putExtra("type", type);
		}
		startActivity(intent);
	}

	/**
	 * The dialog can be closed neither by touching outside it nor by the back key, only through
	 * code that calls cancel.
	 */
	private void InitDialog(int layoutID) {
		dialog = new Dialog(this, R.style.popupDialog);
		dialog.setContentView(layoutID);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
	}

	private void InitDialog2(int layoutID) {
		dialog2 = new Dialog(this, R.style.popupDialog);
		dialog2.setContentView(layoutID);
		dialog2.setCanceledOnTouchOutside(false);
		dialog2.setCancelable(false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes this screen and returns true so the key is consumed here; other keys go to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
