/*
 * Stand-in for AndBase's AbTitleBar (AndBase is served by no registry): the bar AbActivity puts
 * above the content of setAbContentView. The app only hides it, so it is an empty bar.
 */
package com.ab.view.titlebar;

import android.content.Context;
import android.widget.LinearLayout;

public class AbTitleBar extends LinearLayout {

	public AbTitleBar(Context context) {
		super(context);
	}
}
