/*
 * Stand-in for the SlidingMenu library bundled with AndBase (served by no registry): attached
 * to an activity's content, it holds that content and the menu layout, and shows the menu over
 * the content (leaving the behind offset of the content in sight) or hides it. It draws no
 * shadow or fade and does not slide by touch.
 */
package com.ab.view.slidingmenu;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int TOUCHMODE_NONE = 2;
	public static final int SLIDING_CONTENT = 1;

	private View mMenu;
	private int mBehindOffset;

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setMode(int mode) {
	}

	public void setTouchModeAbove(int mode) {
	}

	public void setShadowWidthRes(int resId) {
	}

	public void setShadowDrawable(int resId) {
	}

	public void setFadeDegree(float degree) {
	}

	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
	}

	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		View above = content.getChildAt(0);
		content.removeView(above);
		addView(above, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int res) {
		mMenu = LayoutInflater.from(getContext()).inflate(res, this, false);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.rightMargin = mBehindOffset;
		mMenu.setVisibility(GONE);
		addView(mMenu, params);
	}

	public boolean isMenuShowing() {
		return mMenu.getVisibility() == VISIBLE;
	}

	public void showMenu() {
		mMenu.setVisibility(VISIBLE);
	}

	public void showContent() {
		mMenu.setVisibility(GONE);
	}
}
