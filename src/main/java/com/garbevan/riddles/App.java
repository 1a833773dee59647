package com.garbevan.riddles;

import android.app.Application;
import android.view.View;

public class App extends Application {

	/**
	 * Drops the background drawable of a closing screen's root view.
	 */
	public void unloadBackground(View view) {
		if (view != null)
			view.setBackground(null);
	}
}
