/*
 * Runs a combined sign-in and trial-registration screen whose four panels, login_div_1 to
 * login_div_4, are swapped by visibility. Sign-in goes from LoginAction to a GET on login_url and
 * then to StartLogin, which stores the account in the local login table, in application state and
 * in preferences, then opens NavActivity. Registration first requests an SMS code (validCode, with
 * a 180-second countdown) and checks it locally. It then gathers the company name and picks from
 * server-fed dialogs chained as industry, then categories (InitItemList, InitListView), then
 * columns (InitColumnList), with services loaded on their own; RegAction sends them all. Each
 * request carries a value from Common.GetMD5Str over its parameter string, and dialog picks live
 * in shared fields that later steps read.
 */
package com.dorsalia.content;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.task.AbTaskPool;
import com.dorsalia.newicis.Common;
import com.dorsalia.newicis.DatabaseHelper;
import com.dorsalia.newicis.R;
import com.flurry.android.FlurryAgent;
import com.kevin.NavActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends AbActivity; showToast, showToastInThread, showDialog, showDialog2 and the
 * progress-dialog helpers used below are inherited, since this class does not define them.
 */
public class Login extends AbActivity {
	/**
	 * Shared client for the SMS, industry, registration and login requests; the timeout RegAction
	 * sets on it stays in place for later calls through this field.
	 */
	private AbHttpUtil mAbHttpUtil = null;
	private TextView register_step_2_btn;
	private EditText register_valicode;
	private AbTaskPool mAbTaskQueue = null;
	private TextView register_get_validcode;
	/**
	 * Code from the last SMS reply. It is null until a reply arrives, and because
	 * equalsIgnoreCase(null) returns false, step 2 cannot be passed before then.
	 */
	private String validCode = null;
	private EditText register_mobile;
	/**
	 * Seconds left before another SMS code may be requested; runnable counts it down and puts it
	 * back to 180 when it reaches zero.
	 */
	private int recLen = 180;
	Handler handler = new Handler();
	/**
	 * Posted once on a status 0 reply, then reposts itself every second. The first tick shows 179.
	 * The tick that brings recLen to 0 restores the label and button and ends the chain, about 180
	 * seconds after the send.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			recLen--;
			if (recLen > 0) {
				register_get_validcode.setText("剩余:" + recLen + "秒");
				handler.postDelayed(this, 1000);
			} else {
				recLen = 180;
				register_get_validcode.setText("发送验证码");
				register_get_validcode.setEnabled(true);
			}
		}
	};
	private TextView register_complete;
	private TextView register_job;
	private TextView register_service;
	private ImageView register_mobile_close;
	private ImageView register_validcode_close;
	private EditText register_company;
	private ImageView register_company_close;
	private TextView register_item;
	private TextView register_column;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	/**
	 * PlatformId of the chosen industry, sent by InitItemList. selectJobName is the shown name,
	 * which RegAction checks for null and sends as Platform.
	 */
	private int selectJobID;
	private String selectJobName;
	/**
	 * Platform array kept so the single-choice listener can map the tapped index back to its
	 * PlatformId.
	 */
	private JSONArray jobList;
	/**
	 * Checked-state array for the category dialog. InitListView hands it to the builder and writes
	 * to it when enforcing the three-pick cap, so a rebuilt dialog keeps the earlier ticks.
	 * Same-named locals in the other loaders shadow it.
	 */
	private boolean[] arrayJobSelected;
	/**
	 * Ids ticked in the column, category and service dialogs. Each list is replaced when its
	 * dialog is rebuilt, and RegAction requires all three to be non-empty.
	 */
	private ArrayList<String> selectColumnList;
	private ArrayList<String> selectItemList;
	private ArrayList<String> selectServiceList;
	private LinearLayout login_div_2;
	private LinearLayout login_div_3;
	private LinearLayout login_div_1;
	private ImageView new_login_tab_2;
	private ImageView new_login_tab_1;
	private TextView register_complete_tips;
	private TextView login_btn;
	private EditText login_mobile;
	private EditText login_password;
	private ImageView close_btn1;
	private ImageView close_btn2;
	private MyApplication myGlobal;
	private ImageView tel_btn;
	private LinearLayout login_div_4;
	private TextView register_btn;
	/**
	 * Built once their data arrives and shown from the row click listeners, which read these
	 * fields at click time, so a rebuilt dialog takes the old one's place.
	 */
	private AlertDialog itemDialog;
	private AlertDialog columnDialog;
	private AlertDialog jobDialog;
	private AlertDialog serviceDialog;
	/**
	 * Trimmed login input captured by LoginAction and read by its success callback to pass to
	 * StartLogin.
	 */
	private String _userName;
	private String _password;

	/**
	 * The Flurry session opened here is closed in onStop, so events such as the Login click fall
	 * inside a session bound to the visible activity.
	 */
	@Override
	protected void onStart() {
		super.onStart();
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
		setContentView(R.layout.login);
		// 初始化任务队列
		mAbTaskQueue = AbTaskPool.getInstance();
		// The "Setting" preferences hold lastloginname, which StartLogin writes and which is used
		// just below to prefill the mobile field.
		sp = getSharedPreferences("Setting", MODE_PRIVATE);

		editor = sp.edit();
		myGlobal = (MyApplication) getApplication();
		mAbHttpUtil = AbHttpUtil.getInstance(this);

		// login
		close_btn1 = (ImageView) findViewById(R.id.login_mobile_close);
		close_btn2 = (ImageView) findViewById(R.id.login_password_close);

		login_btn = (TextView) findViewById(R.id.login_btn);
		tel_btn = (ImageView) findViewById(R.id.call_phone);

		login_mobile = (EditText) findViewById(R.id.login_mobile);
		login_password = (EditText) findViewById(R.id.login_password);
		login_mobile.setText(sp.getString("lastloginname", ""));
		register_column = (TextView) findViewById(R.id.register_column);
		register_complete_tips = (TextView) findViewById(R.id.register_complete_tips);
		register_complete = (TextView) findViewById(R.id.register_complete);
		register_item = (TextView) findViewById(R.id.register_item);
		login_div_4 = (LinearLayout) findViewById(R.id.login_div_4);

		register_btn = (TextView) findViewById(R.id.register_btn);
		// Submits the final registration panel; RegAction checks every field before anything is
		// sent.
		register_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RegAction();
			}
		});

		// Asks for confirmation first, because ACTION_CALL places the call to
		// R.string.login_call_number directly, without a dialer screen in between.
		tel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogInterface.OnClickListener mOkOnClickListener = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						int requestCode = 0;
						// 用intent启动拨打电话
						Intent intent = new Intent(Intent.ACTION_CALL,
								Uri.parse("tel:"
										+ getResources().getString(
												R.string.login_call_number)));
						startActivityForResult(intent, requestCode);
					}
				};
				showDialog2("提示", "您是否要拨打此号码?", mOkOnClickListener);

			}
		});
		close_btn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				login_mobile.setText("");
			}
		});
		close_btn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				login_password.setText("");
			}
		});
		// Any IME action on the password field, such as Done, starts login; returning false lets
		// the default handling run as well.
		login_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				LoginAction();
				return false;
			}
		});

		login_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("Login");
				LoginAction();
			}

		});
		// Shows the clear icon only while the field has text. INVISIBLE keeps its layout space so
		// the row does not shift. The password, company, mobile and code fields below repeat this
		// pattern.
		login_mobile.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String content = login_mobile.getText().toString();
				if (content.length() > 0) {
					close_btn1.setVisibility(View.VISIBLE);
				} else {
					close_btn1.setVisibility(View.INVISIBLE);
				}

			}
		});
		login_password.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String content = login_password.getText().toString();
				if (content.length() > 0) {
					close_btn2.setVisibility(View.VISIBLE);
				} else {
					close_btn2.setVisibility(View.INVISIBLE);
				}

			}
		});

		// register
		register_company_close = (ImageView) findViewById(R.id.register_company_close);
		register_company = (EditText) findViewById(R.id.register_company);
		register_company.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String content = register_company.getText().toString();
				if (content.length() > 0) {
					register_company_close.setVisibility(View.VISIBLE);
				} else {
					register_company_close.setVisibility(View.INVISIBLE);
				}
			}
		});

		register_company_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				register_company.setText("");
			}
		});

		login_div_1 = (LinearLayout) findViewById(R.id.login_div_1);
		login_div_2 = (LinearLayout) findViewById(R.id.login_div_2);

		new_login_tab_1 = (ImageView) findViewById(R.id.new_login_tab_1);
		new_login_tab_2 = (ImageView) findViewById(R.id.new_login_tab_2);
		// Tab 1 shows the login panel. The listener reads login_div_3, which is assigned later in
		// onCreate, but clicks can only arrive after onCreate returns, so it is set by then.
		// RegAction replaces this listener after a registration reply.
		new_login_tab_1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new_login_tab_2.setImageDrawable(getResources().getDrawable(
						R.drawable.new_login_2s));
				new_login_tab_1.setImageDrawable(getResources().getDrawable(
						R.drawable.new_login_1sc));

				login_div_2.setVisibility(View.GONE);
				login_div_3.setVisibility(View.GONE);
				login_div_4.setVisibility(View.GONE);
				login_div_1.setVisibility(View.VISIBLE);
			}
		});
		// Tab 2 always reopens registration at its first panel (mobile and code), hiding the
		// company and completion panels even if the user had reached them.
		new_login_tab_2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new_login_tab_2.setImageDrawable(getResources().getDrawable(
						R.drawable.new_login_2sc));
				new_login_tab_1.setImageDrawable(getResources().getDrawable(
						R.drawable.new_login_1s));

				login_div_1.setVisibility(View.GONE);
				login_div_3.setVisibility(View.GONE);
				login_div_4.setVisibility(View.GONE);
				login_div_2.setVisibility(View.VISIBLE);
			}
		});

		register_valicode = (EditText) findViewById(R.id.register_valicode);
		register_mobile = (EditText) findViewById(R.id.register_mobile);
		register_mobile_close = (ImageView) findViewById(R.id.register_mobile_close);
		register_validcode_close = (ImageView) findViewById(R.id.register_valicode_close);

		register_mobile.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String content = register_mobile.getText().toString();
				if (content.length() > 0) {
					register_mobile_close.setVisibility(View.VISIBLE);
				} else {
					register_mobile_close.setVisibility(View.INVISIBLE);
				}
			}
		});

		register_valicode.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String content = register_valicode.getText().toString();
				if (content.length() > 0) {
					register_validcode_close.setVisibility(View.VISIBLE);
				} else {
					register_validcode_close.setVisibility(View.INVISIBLE);
				}
			}
		});

		register_mobile_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				register_mobile.setText("");
			}
		});

		register_validcode_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				register_valicode.setText("");
			}
		});

		login_div_3 = (LinearLayout) findViewById(R.id.login_div_3);
		register_step_2_btn = (TextView) findViewById(R.id.register_step_2_btn);
		// The typed code must match validCode from the last SMS reply, ignoring case. On a match
		// the keyboard is toggled away and the company panel replaces panel 2; otherwise a toast
		// reports the wrong code.
		register_step_2_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (register_valicode.getText().toString()
						.equalsIgnoreCase(validCode)) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

					login_div_2.setVisibility(View.GONE);
					login_div_4.setVisibility(View.GONE);
					login_div_3.setVisibility(View.VISIBLE);
				} else {
					showToast("验证码错误！");
				}
			}
		});

		// The completion text says the password is the mobile number, so both login fields are
		// filled with the trimmed number and login runs at once.
		register_complete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String userName = register_mobile.getText().toString().trim();
				login_mobile.setText(userName);
				login_password.setText(userName);
				LoginAction();
			}
		});

		register_get_validcode = (TextView) findViewById(R.id.register_get_validcode);
		register_get_validcode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Only a non-empty mobile is needed here; format checks are left to the server,
				// which reports a bad format as status 4.
				if (register_mobile.getText() != null
						&& register_mobile.getText().length() != 0) {

					String urlString = getResources().getString(
							R.string.register_sms_url);

					// Example: for mobile 12345 the URL becomes register_sms_url + "?MD5=" +
					// GetMD5Str("mobile=12345") + "&mobile=12345". The digest covers exactly the
					// string appended after it.
					String Param = "mobile="
							+ register_mobile.getText().toString();
					urlString += "?MD5=" + Common.GetMD5Str(Param) + "&"
							+ Param.toString();

					mAbHttpUtil.get(urlString,

					new AbStringHttpResponseListener() {
						// 获取数据成功会调用这里
							@Override
							public void onSuccess(int statusCode, String content) {
								Log.d("HANQIU", content);
								try {
									JSONObject obj = new JSONObject(content);
									// validCode is stored before the status is read, so it holds
									// whatever VaildCode came back even for a failing status.
									// Statuses 1 to 5 show their message and restore the button.
									// Status 0 starts the countdown and keeps the button disabled
									// until runnable enables it again.
									int status = obj.getInt("Status");
									validCode = obj.getString("VaildCode");
									switch (status) {
									case 5:
										showToast("用户账号已存在！");
										register_get_validcode.setText("发送验证码");
										register_get_validcode.setEnabled(true);
										break;
									case 4:
										showToast("手机号码格式错误！");
										register_get_validcode.setText("发送验证码");
										register_get_validcode.setEnabled(true);
										break;
									case 3:
										showToast("用户申请试阅过多");
										register_get_validcode.setText("发送验证码");
										register_get_validcode.setEnabled(true);
										break;
									case 2:
										showToast("用户账号异常");
										register_get_validcode.setText("发送验证码");
										register_get_validcode.setEnabled(true);
										break;
									case 1:
										showToast("短信发送异常");
										register_get_validcode.setText("发送验证码");
										register_get_validcode.setEnabled(true);
										break;
									case 0:
										showToast("验证码已发送，请查收!");
										handler.postDelayed(runnable, 1000);
										break;
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							// 开始执行前
							@Override
							public void onStart() {
								register_get_validcode.setText("请稍后...");
								register_get_validcode.setEnabled(false);
							}

							// 失败，调用
							@Override
							public void onFailure(int statusCode,
									String content, Throwable error) {
								showToast(error.getMessage());
								register_get_validcode.setText("发送验证码");
								register_get_validcode.setEnabled(true);
							}

							// 完成后调用，失败，成功
							@Override
							public void onFinish() {

							}
						});
				} else {
					showToast("请输入您的手机号！");
				}
			}
		});
		// Both loaders start at creation: the industry list feeds the category and column chain,
		// while the service list stands alone.
		InitJobSelect();
		InitServiceList();
	}

	/**
	 * Fetches service types with the xUtils client, sending op and md5 as query parameters, and
	 * builds a multi-choice dialog. Ticked ServiceTypeID values collect in selectServiceList. The
	 * register_service_select row gets its click listener only after this reply parses.
	 */
	private void InitServiceList() {
		String Param = "op=GetRegistServiceType";
		String MD5 = Common.GetMD5Str(Param);
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("md5", MD5);
		params.addQueryStringParameter("op", "GetRegistServiceType");
		Log.d("HANQIU", getResources().getString(R.string.register_job_url)
				+ "?MD5=" + MD5 + "&" + Param);
		http.send(HttpRequest.HttpMethod.GET, getResources().getString(
				R.string.register_job_url), params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					final JSONArray arr = new JSONArray(responseInfo.result);
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							Login.this);
					String[] arrayJob = new String[arr.length()];
					final boolean[] arrayJobSelected = new boolean[arr.length()];

					try {
						for (int j = 0; j < arr.length(); j++) {
							arrayJob[j] = arr.getJSONObject(j).getString(
									"ServiceTypeName");
							arrayJobSelected[j] = false;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// A fresh list for each load. The dialog's checked array starts all false, so
					// the list and the ticks begin in step.
					selectServiceList = new ArrayList<String>();
					selectServiceList.clear();
					alertDialog.setTitle("选择服务");
					alertDialog.setMultiChoiceItems(arrayJob, arrayJobSelected,
							new DialogInterface.OnMultiChoiceClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which, boolean isChecked) {
									try {
										if (isChecked) {
											selectServiceList.add(arr
													.getJSONObject(which)
													.getString("ServiceTypeID"));
										} else {
											// Unticking removes the entry equal to that row's
											// ServiceTypeID, compared ignoring case.
											for (int i = 0; i < selectServiceList
													.size(); i++) {
												if (selectServiceList.get(i)
														.equalsIgnoreCase(
																arr.getJSONObject(
																		which)
																		.getString(
																				"ServiceTypeID"))) {
													selectServiceList.remove(i);
												}
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});

					// Confirm only updates the row label: black "已选择" when something is ticked,
					// grey placeholder text when nothing is.
					alertDialog.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									if (selectServiceList.size() > 0) {
										register_service.setText("已选择");
										register_service.setTextColor(Color
												.parseColor("#000000"));
									} else {
										register_service.setText("选择服务");
										register_service.setTextColor(Color
												.parseColor("#afafaf"));

									}
									Log.i("HANQIU", selectServiceList.toString());
								}
							});
					serviceDialog = alertDialog.create();
					register_service = (TextView) findViewById(R.id.register_service);
					findViewById(R.id.register_service_select)
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									serviceDialog.show();
								}
							});

				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

	/**
	 * Builds the category dialog over the shared arrayJobSelected array, with at most three picks.
	 * Confirming with at least one pick calls InitColumnList, so the column choices follow the
	 * current categories. Confirming with none only resets the label.
	 */
	private AlertDialog InitListView(String[] arrayJob, final JSONArray arr) {
		android.app.AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				this);
		alertDialog.setTitle("选择品类(最多3个)");

		alertDialog.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (selectItemList.size() > 0) {
							InitColumnList();
							register_item.setText("已选择");
							register_item.setTextColor(Color
									.parseColor("#000000"));
						} else {
							register_item.setText("选择品类");
							register_item.setTextColor(Color
									.parseColor("#afafaf"));

						}
						Log.i("HANQIU", selectItemList.toString());
					}
				});

		for (int i = 0; i < arrayJobSelected.length; i++) {
			Log.d("arrayJobSelected[i]", arrayJobSelected[i] + "");
		}
		alertDialog.setMultiChoiceItems(arrayJob, arrayJobSelected,
				new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which,
							boolean isChecked) {
						try {
							if (isChecked) {

								// On a fourth tick the box is already shown checked. So the entry
								// is reset in arrayJobSelected, and the dialog is cancelled and
								// rebuilt from the same arrays. The row listener reads itemDialog,
								// so the next tap opens the rebuilt dialog with the three kept
								// picks, and columns are reloaded for those three.
								if (selectItemList.size() < 3) {
									arrayJobSelected[which] = true;
									selectItemList.add(arr.getJSONObject(which)
											.getString("ServiceId"));
								} else {
									showToast("最多只能选择3个品类！");
									arrayJobSelected[which] = false;
									itemDialog.cancel();
									itemDialog = InitListView(arrayJob, arr);
									InitColumnList();
									register_item.setText("已选择");
									register_item.setTextColor(Color
											.parseColor("#000000"));

								}

							} else {
								for (int i = 0; i < selectItemList.size(); i++) {
									if (selectItemList
											.get(i)
											.equalsIgnoreCase(
													arr.getJSONObject(which)
															.getString(
																	"ServiceId"))) {
										selectItemList.remove(i);
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
		return alertDialog.create();
	}

	/**
	 * Runs on each industry pick. It resets the category label, requests items for selectJobID,
	 * and rebuilds arrayJobSelected, selectItemList and itemDialog from the reply, which drops
	 * earlier category picks. Example: PlatformId 7 is signed as "op=GetRegistItem&PlatformId=7",
	 * and the same values go out as query parameters.
	 */
	private void InitItemList() {
		register_item.setText("选择品类");
		register_item.setTextColor(Color.parseColor("#afafaf"));
		String Param = "op=GetRegistItem&PlatformId=" + selectJobID;
		String MD5 = Common.GetMD5Str(Param);
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("md5", MD5);
		params.addQueryStringParameter("op", "GetRegistItem");
		params.addQueryStringParameter("PlatformId", selectJobID + "");
		Log.d("HANQIU", getResources().getString(R.string.register_job_url)
				+ "?MD5=" + MD5 + "&" + Param);
		http.send(HttpRequest.HttpMethod.GET, getResources().getString(
				R.string.register_job_url), params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					Log.d("HANQIU", responseInfo.result);
					final JSONArray arr = new JSONArray(responseInfo.result);
					arrayJobSelected = null;

					String[] arrayJob = new String[arr.length()];
					arrayJobSelected = new boolean[arr.length()];
					try {
						for (int j = 0; j < arr.length(); j++) {
							arrayJob[j] = arr.getJSONObject(j).getString(
									"ServiceName");
							arrayJobSelected[j] = false;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					selectItemList = new ArrayList<String>();
					selectItemList.clear();

					itemDialog = InitListView(arrayJob, arr);

					// Wired here, once the dialog exists. The listener reads itemDialog at click
					// time, so whatever InitListView last built is what gets shown.
					findViewById(R.id.register_item_select)
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									itemDialog.show();
								}
							});
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

	/**
	 * Joins the picked category ids with commas, so ids 3, 8 and 12 give ItemId=3,8,12, and asks
	 * for their columns. The label first resets to its grey placeholder. A reply of exactly "{}"
	 * (ignoring case) means no columns, and the earlier dialog and selectColumnList are left as
	 * they were.
	 */
	private void InitColumnList() {
		register_column.setText("选择品目");
		register_column.setTextColor(Color.parseColor("#afafaf"));
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < selectItemList.size(); i++) {
			sb.append(selectItemList.get(i));
			if (i < selectItemList.size() - 1) {
				sb.append(",");
			}
		}
		sb.toString();
		String Param = "op=GetRegistColumn&ItemId=" + sb.toString();
		String MD5 = Common.GetMD5Str(Param);
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("md5", MD5);
		params.addQueryStringParameter("op", "GetRegistColumn");
		params.addQueryStringParameter("ItemId", sb.toString());
		Log.d("HANQIU", getResources().getString(R.string.register_job_url)
				+ "?MD5=" + MD5 + "&" + Param);
		http.send(HttpRequest.HttpMethod.GET, getResources().getString(
				R.string.register_job_url), params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					Log.d("HANQIU", responseInfo.result);
					if (!responseInfo.result.equalsIgnoreCase("{}")) {
						final JSONArray arr = new JSONArray(responseInfo.result);
						android.app.AlertDialog.Builder alertDialog = new AlertDialog.Builder(
								Login.this);
						String[] arrayJob = new String[arr.length()];

						final boolean[] arrayJobSelected = new boolean[arr
								.length()];

						try {
							for (int j = 0; j < arr.length(); j++) {
								arrayJob[j] = arr.getJSONObject(j).getString(
										"ProductName");
								arrayJobSelected[j] = false;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// Replaced only when a non-empty reply arrives. ProductId values of ticked
						// rows collect here for RegAction's ColumnIds.
						selectColumnList = new ArrayList<String>();
						selectColumnList.clear();
						alertDialog.setTitle("选择品目");
						alertDialog
								.setMultiChoiceItems(
										arrayJob,
										arrayJobSelected,
										new DialogInterface.OnMultiChoiceClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which, boolean isChecked) {

												try {
													if (isChecked) {
														selectColumnList
																.add(arr.getJSONObject(
																		which)
																		.getString(
																				"ProductId"));
													} else {
														for (int i = 0; i < selectColumnList
																.size(); i++) {
															if (selectColumnList
																	.get(i)
																	.equalsIgnoreCase(
																			arr.getJSONObject(
																					which)
																					.getString(
																							"ProductId"))) {
																selectColumnList
																		.remove(i);
															}
														}
													}
												} catch (JSONException e) {
													e.printStackTrace();
												}

											}
										});

						alertDialog.setPositiveButton("确认",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										if (selectColumnList.size() > 0) {
											register_column.setText("已选择");
											register_column.setTextColor(Color
													.parseColor("#000000"));
										} else {
											register_column.setText("选择品目");
											register_column.setTextColor(Color
													.parseColor("#afafaf"));

										}
										Log.i("HANQIU",
												selectColumnList.toString());
									}
								});
						columnDialog = alertDialog.create();

						findViewById(R.id.register_column_select)
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										columnDialog.show();

									}
								});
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
	 * Loads industries through AbHttpUtil, with the digest in the URL, then builds a single-choice
	 * dialog with nothing preselected (-1). The row gets its click listener only after this reply
	 * parses.
	 */
	private void InitJobSelect() {
		String urlString = getResources().getString(R.string.register_job_url);
		String Param = "op=GetPlatformType";
		urlString += "?MD5=" + Common.GetMD5Str(Param) + "&"
				+ Param.toString();
		mAbHttpUtil.get(urlString,

		new AbStringHttpResponseListener() {
			// 获取数据成功会调用这里
				@Override
				public void onSuccess(int statusCode, String content) {
					Log.d("HANQIU", content);
					try {
						jobList = new JSONArray(content);
						String[] arrayJob = new String[jobList.length()];
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(
								Login.this);
						boolean[] arrayJobSelected = new boolean[jobList
								.length()];

						try {
							for (int j = 0; j < jobList.length(); j++) {
								arrayJob[j] = jobList.getJSONObject(j)
										.getString("PlatformName");
								arrayJobSelected[j] = false;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						alertDialog.setTitle("所在行业");
						// Picking a row stores its name and PlatformId, starts InitItemList for
						// that platform, shows the name on the row and closes the dialog. Picking
						// again later restarts the category chain.
						alertDialog.setSingleChoiceItems(arrayJob, -1,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										selectJobName = arrayJob[whichButton];
										try {
											selectJobID = jobList
													.getJSONObject(whichButton)
													.getInt("PlatformId");
										} catch (JSONException e) {
											e.printStackTrace();
										}
										Log.i("HANQIU", "" + selectJobID);
										InitItemList();

										register_job.setText(selectJobName);
										register_job.setTextColor(Color
												.parseColor("#000000"));
										jobDialog.dismiss();
									}
								});
						jobDialog = alertDialog.create();
						register_job = (TextView) findViewById(R.id.register_job);
						findViewById(R.id.register_job_select)
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										jobDialog.show();
									}
								});
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// 开始执行前
				@Override
				public void onStart() {

				}

				// 失败，调用
				@Override
				public void onFailure(int statusCode, String content,
						Throwable error) {
					showToast(error.getMessage());
				}

				// 完成后调用，失败，成功
				@Override
				public void onFinish() {

				}
			});
	}

	/**
	 * Checks in a fixed order (company, industry, services, categories, columns) and stops at the
	 * first gap with a toast, so one message shows per tap. Services and columns are sent as
	 * comma-joined ids. Category ids are not sent; they only decided which columns were offered.
	 */
	private void RegAction() {
		if (register_company.getText().toString().length() == 0) {
			showToast("请输入公司名称！");
		} else {
			if (selectJobName == null) {
				showToast("请选择所在行业！");
			} else {
				if (selectServiceList == null || selectServiceList.size() == 0) {
					showToast("请选择服务！");
				} else {
					if (selectItemList == null || selectItemList.size() == 0) {
						showToast("请选择品类！");
					} else {
						if (selectColumnList == null || selectColumnList.size() == 0) {
							showToast("请选择品目！");
						} else {
							StringBuffer sb = new StringBuffer();
							for (int i = 0; i < selectServiceList.size(); i++) {
								sb.append(selectServiceList.get(i));
								if (i < selectServiceList.size() - 1) {
									sb.append(",");
								}
							}
							String serviceList = sb.toString();

							sb = new StringBuffer();

							for (int i = 0; i < selectColumnList.size(); i++) {
								sb.append(selectColumnList.get(i));
								if (i < selectColumnList.size() - 1) {
									sb.append(",");
								}
							}
							String ColumnIds = sb.toString();
							String urlString = getResources().getString(
									R.string.register_url);
							// Free-text values are escaped with Uri.encode, while the id lists are
							// appended as they are. The digest is taken over this exact string, so
							// any change to keys, order or encoding changes the digest as well.
							String Param = "moblie="
									+ Uri.encode(register_mobile.getText().toString())
									+ "&Platform=" + Uri.encode(selectJobName)
									+ "&company="
									+ Uri.encode(register_company.getText().toString())
									+ "&ServiceType=" + serviceList
									+ "&ColumnIds=" + ColumnIds;
							urlString += "?MD5=" + Common.GetMD5Str(Param)
									+ "&" + Param.toString();
							// Sets the timeout on the shared client before this call; it stays set
							// for later requests made through mAbHttpUtil.
							mAbHttpUtil.setTimeout(30);
							mAbHttpUtil.get(urlString,
									new AbStringHttpResponseListener() {
										// 获取数据成功会调用这里
										@Override
										public void onSuccess(int statusCode,
												String content) {
											Log.d("HANQIU", content);
											try {
												JSONObject tt = new JSONObject(
														content);
												boolean result = tt
														.getBoolean("result");
												// On success the completion panel replaces the
												// company panel, with text that names the mobile
												// number as the password; register_complete then
												// logs in with that number.
												if (result) {
													register_complete_tips
															.setText("已为您免费开通72小时试用权限\n"
																	+ "您的登录密码为您的手机号:"
																	+ register_mobile
																			.getText()
																			.toString()
																	+ "\n"
																	+ "登录后可进入到  \"设置\" 修改您的密码。");
													login_div_3
															.setVisibility(View.GONE);
													login_div_4
															.setVisibility(View.VISIBLE);
												} else {
													showToast("注册失败，请拨打下方联系电话！");
												}
											} catch (JSONException e) {
												e.printStackTrace();
											} finally {
												// Runs in finally, so after any reply that reaches
												// onSuccess, even a rejected or unparsable one, tab
												// 1 relaunches a fresh Login and finishes this one,
												// dropping all registration state.
												new_login_tab_1
														.setOnClickListener(new View.OnClickListener() {

															@Override
															public void onClick(
																	View v) {
																startActivity(new Intent(
																		Login.this,
																		Login.class));
																finish();
															}
														});
											}
										}

										// 开始执行前
										@Override
										public void onStart() {
											// The progress dialog brackets the request: shown here
											// and removed in onFinish, which runs after both
											// success and failure.
											showProgressDialog();
										}

										// 失败，调用
										@Override
										public void onFailure(int statusCode,
												String content, Throwable error) {
											showToast(error.getMessage());
										}

										// 完成后调用，失败，成功
										@Override
										public void onFinish() {
											removeProgressDialog();
										}
									});
						}
					}
				}
			}

		}
	}

	/**
	 * Checks connectivity with Common.detect, then a non-empty user name, then a non-empty
	 * password, then sends the request. Trimmed values are kept in _userName and _password, and
	 * the trimmed name is written back to the field.
	 */
	private void LoginAction() {
		_userName = login_mobile.getText().toString().trim();
		_password = login_password.getText().toString().trim();
		if (!Common.detect(this)) {
			// 给出提示
			DialogInterface.OnClickListener mOkOnClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent;
					// Before Honeycomb the wireless settings screen is opened by its explicit
					// component name; later versions open the general settings screen.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
						intent = new Intent();
						intent.setClassName("com.android.settings",
								"com.android.settings.WirelessSettings");
					} else {
						intent = new Intent(Settings.ACTION_SETTINGS);
					}
					// 启动intent
					startActivityForResult(intent, 0);
				}

			};
			showDialog("提示", "当前未连接到网络，是否进行设置?", mOkOnClickListener);
		} else {
			login_mobile.setText(_userName);
			// The checks run on trimmed values, so input of spaces only counts as empty.
			if (_userName.isEmpty()) {
				showToast("请输入用户名！");
			} else {
				if (_password.isEmpty()) {
					showToast("请输入密码！");
				} else {
					TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

					String urlString = getResources().getString(
							R.string.login_url);
					AbRequestParams params = new AbRequestParams();
					params.put("UserName", _userName);
					params.put("Password", _password);
					// DeviceNo joins the telephony device id with the user name, so one phone
					// gives a different value for each account; reply "3" reports that the device
					// count is full.
					params.put("DeviceNo", tm.getDeviceId() + _userName);
					params.put("D_type", "Android");
					// The digest is taken over the parameter string of params. The URL carries
					// only the digest, and params is passed to get() on its own.
					urlString += "?MD5=" + Common.GetMD5Str(params.getParamString())
							+ "&";
					// 10秒内无响应时提示用户网络较慢
					final Timer senderTimer = new Timer();
					// First run comes after 10 seconds, and the task cancels the timer itself, so
					// the hint shows at most once. showToastInThread is used because TimerTask
					// runs off the UI thread. onSuccess cancels the timer when the reply comes
					// first.
					senderTimer.schedule(new TimerTask() {

						@Override
						public void run() {
							showToastInThread("网络状况不佳,请耐心等待!");
							senderTimer.cancel();
						}
					}, 10000, 60000000);

					mAbHttpUtil.get(urlString, params,
							new AbStringHttpResponseListener() {
								// 获取数据成功会调用这里
								@Override
								public void onSuccess(int statusCode, String content) {
									senderTimer.cancel();
									try {
										Log.i("tag", content);
										JSONObject tt = new JSONObject(
												content);

										// Result "0" means success: UserInfo.IsCompanyGroup equal
										// to 1 grants the "qiyequan" permission, any other value
										// revokes it, and StartLogin follows. Codes "1" to "4" map
										// to toasts; other codes show nothing.
										if (tt.getString("result")
												.equalsIgnoreCase("0")) {
											if (tt.getJSONObject("UserInfo").getInt("IsCompanyGroup") == 1) {
												myGlobal.setPermission("qiyequan", true);
											} else {
												myGlobal.setPermission("qiyequan", false);
											}

											StartLogin(_userName, _password);
										} else {
											if (tt.getString("result")
													.equalsIgnoreCase("1")) {
												showToast("账号错误，请检查是否输入正确!");
											}
											if (tt.getString("result")
													.equalsIgnoreCase("2")) {
												showToast("密码错误，请检查是否输入正确!");
											}
											if (tt.getString("result")
													.equalsIgnoreCase("3")) {
												showToast("设备数已满，请点击登陆页上的400电话联系客服人员。");
											}
											if (tt.getString("result")
													.equalsIgnoreCase("4")) {
												showToast("网络异常(004)");
											}
										}

									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

								// 开始执行前
								@Override
								public void onStart() {
									showProgressDialog();
								}

								// 失败，调用
								@Override
								public void onFailure(int statusCode, String content,
										Throwable error) {
									showToast(error.getMessage());
								}

								// 完成后调用，失败，成功
								@Override
								public void onFinish() {
									removeProgressDialog();
								}
							});
				}
			}
		}
	}

	/**
	 * Deletes every row of the local login table before inserting the new pair, so the table holds
	 * only the latest account. Application state is then set, push is started, lastloginname is
	 * saved for the next prefill and NavActivity opens; finish() takes this screen off the back
	 * stack.
	 */
	private void StartLogin(String userName, String password) {
		String sql = "delete from login";
		DatabaseHelper.getInstance(this).execSQL(sql);

		ContentValues cv = new ContentValues();
		cv.put("username", userName);
		cv.put("password", password);
		DatabaseHelper.getInstance(this).insert("login", null, cv);

		//设置登录状态
		MyApplication myGlobal = (MyApplication) getApplication();
		myGlobal.setUserName(userName);
		myGlobal.setUserPassword(password);
		myGlobal.setLoginStatus(true);

		//推送启动
		myGlobal.StartPush();

		editor.putString("lastloginname", userName);
		// commit() writes synchronously, so the name is stored before this activity finishes.
		editor.commit();

		Intent intent = new Intent(Login.this, NavActivity.class);
		startActivity(intent);
		finish();
	}
}
