/*
 * Stand-in for AndBase's AbActivity (AndBase is served by no registry): setAbContentView puts
 * the layout under an AbTitleBar; toasts, progress dialogs and confirm dialogs. The progress
 * dialog and toast calls may come from any thread.
 */
package com.ab.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ab.view.titlebar.AbTitleBar;

public class AbActivity extends Activity {

	public ViewGroup.LayoutParams layoutParamsFW = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	private AbTitleBar mAbTitleBar;
	private ProgressDialog mProgressDialog;

	public void setAbContentView(int layoutResID) {
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		mAbTitleBar = new AbTitleBar(this);
		root.addView(mAbTitleBar, layoutParamsFW);
		root.addView(getLayoutInflater().inflate(layoutResID, root, false),
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(root);
	}

	public AbTitleBar getTitleBar() {
		return mAbTitleBar;
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void showToastInThread(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showToast(text);
			}
		});
	}

	public void showProgressDialog() {
		showProgressDialog("正在加载...");
	}

	// a spinner without text
	public void showProgressDialog2() {
		showProgressDialog(null);
	}

	public void showProgressDialog(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mProgressDialog == null) {
					mProgressDialog = new ProgressDialog(AbActivity.this);
					mProgressDialog.setCanceledOnTouchOutside(false);
				}
				mProgressDialog.setMessage(message);
				if (!isFinishing()) {
					mProgressDialog.show();
				}
			}
		});
	}

	public void removeProgressDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}
		});
	}

	public void showDialog(String title, String message, DialogInterface.OnClickListener mOkOnClickListener) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton("确认", mOkOnClickListener)
				.setNegativeButton("取消", null).show();
	}

	public void showDialog2(String title, String message, DialogInterface.OnClickListener mOkOnClickListener) {
		showDialog(title, message, mOkOnClickListener);
	}
}
