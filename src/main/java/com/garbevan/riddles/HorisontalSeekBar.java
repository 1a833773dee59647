/*
 * A plain SeekBar subclass with no added behaviour, only the constructor that layout inflation
 * uses.
 */
package com.garbevan.riddles;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The age dialog's seek bar.
 */
public class HorisontalSeekBar extends SeekBar {

	public HorisontalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
