package com.garbevan.riddles;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView whose text shrinks until it fits the view.
 */
public class AutoResizeTextView extends TextView {
	/**
	 * The largest text size in pixels; 0 until set, then the layout's size is taken.
	 */
	private float maxTextSize = 0;

	public AutoResizeTextView(Context context) {
		super(context);
	}

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Sets the largest size the text may take: size x density pixels.
	 */
	public void setTextSizeFull(float size, float density) {
		maxTextSize = size * density;
		fitText();
	}

	/**
	 * Sets the text, spans included, and shrinks it to fit.
	 */
	public void setTextAutoSize(CharSequence text) {
		setText(text);
		fitText();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitText();
	}

	private void fitText() {
		if (maxTextSize == 0)
			maxTextSize = getTextSize();
		int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
		int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
		float size = maxTextSize;
		if (width > 0 && height > 0) {
			TextPaint paint = new TextPaint(getPaint());
			CharSequence text = getText();
			while (size > 1) {
				paint.setTextSize(size);
				StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
						getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
				if (layout.getHeight() <= height)
					break;
				size -= 1;
			}
		}
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
}
