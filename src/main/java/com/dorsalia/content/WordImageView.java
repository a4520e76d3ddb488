/*
 * An ImageView that draws its content description as centred white text over whatever image it
 * shows, shrinking the text when it would not fit the width.
 */
package com.dorsalia.content;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 占位图:缺图的按钮在自己的形状上画出它的文字(contentDescription),随按钮一同显示、隐藏和点击
 */
public class WordImageView extends ImageView {
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WordImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		String word = getContentDescription().toString();
		// 14sp,放不下时缩小到按钮宽度的九成
		paint.setTextSize(Math.min(14 * getResources().getDisplayMetrics().scaledDensity,
				getWidth() * 0.9f / word.length()));
		// The baseline (height − ascent − descent) / 2 centres the glyphs vertically because
		// ascent is negative; an empty description makes the width limit infinite, so 14sp is
		// used.
		canvas.drawText(word, getWidth() / 2f,
				(getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
	}
}
