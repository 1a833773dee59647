package com.garbevan.riddles;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * A cell of a promo row whose width follows its height.
 */
public class SquareLayoutHorisontal extends LinearLayout {

	public SquareLayoutHorisontal(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, heightMeasureSpec);
	}
}
