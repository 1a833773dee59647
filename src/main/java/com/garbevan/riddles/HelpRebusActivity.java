/*
 * Shows the rebus explanation and a localized play button, then either starts the rebus game or
 * goes back to the game picker. Each exit finishes this screen before starting the next one.
 * inProgress blocks a second tap or back press during the transition. The screen runs full screen
 * with the system bars hidden.
 */
package com.garbevan.riddles;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Explains rebuses before the first one, then starts the rebus game; back returns to the picker.
 */
public class HelpRebusActivity extends AppCompatActivity {

	/**
	 * Set by the first exit and never cleared, since the screen finishes right after.
	 */
	private Boolean inProgress = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_rebus);

		// In sticky immersive mode the bars stay hidden and only appear briefly after a swipe from
		// the edge.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
				| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN);

		// The callback is registered with this activity as lifecycle owner, so it is removed
		// automatically when the activity is destroyed.
		AddBackClickCallback();

		boolean russian = Constant.GetLanguage(this) == Constant.Languages.Russian;
		AutoResizeTextView text = (AutoResizeTextView) findViewById(R.id.help_rebus_text);
		if (text != null) {
			if (russian)
				text.setTextAutoSize("Ребус - это слово, зашифрованное в картинках, буквах и цифрах. Например, \"7Я\" читается как \"семья\". Разгадайте картинку и соберите ответ из букв внизу экрана.");
			else
				text.setTextAutoSize("A rebus hides a word in pictures, letters and numbers. For example, \"B 4\" reads as \"before\". Solve the picture and spell the answer with the letters at the bottom of the screen.");
		}
		ImageButton playBtn = (ImageButton) findViewById(R.id.help_rebus_play);
		if (playBtn != null)
			playBtn.setImageResource(russian ? R.drawable.states_play_btn : R.drawable.states_play_btn_eng);
	}

	public void StartGameClick(View view) {
		if (inProgress) return;
		Constant.playSound(this, "button_click");
		inProgress = true;
		finish();

		Intent intent = new Intent(this, GameActivity.class);
		// The game type is passed as the enum name string.
		intent.putExtra("gameType", Constant.gameType.rebusi.name());
		startActivity(intent);
		overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
	}

	private void AddBackClickCallback() {
		OnBackPressedCallback callback = new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				if (inProgress) return;
				Constant.playSound(HelpRebusActivity.this, "button_click");
				inProgress = true;
				finish();
				startActivity(new Intent(HelpRebusActivity.this, ChooseActivity.class));
				overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
			}
		};
		getOnBackPressedDispatcher().addCallback(this, callback);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the header background and any progress dialog opened by this screen; exceptions
		// are swallowed so teardown always finishes.
		try {
			((App) getApplication()).unloadBackground(findViewById(R.id.help_rebus_head));
			Constant.onDestroy(this);
		}
		catch (Exception ignored) {}
	}
}
