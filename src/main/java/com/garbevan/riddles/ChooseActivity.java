/*
 * Shows the game-type selection screen in immersive fullscreen, with each category picture clipped
 * by the share of its questions still left and a header of coins and points. onCreate reads an
 * optional "showMessage" extra to pop up an all-levels-done dialog, lays out the rows by language
 * (the cubraya row only for Russian), and reads question totals through DbAdapter to set the clip
 * levels. Every Start* handler and the back callback share the inProgress flag, so only the first
 * tap finishes this activity and opens the next screen. onDestroy releases the header background
 * through App.
 */
package com.garbevan.riddles;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.appodeal.ads.Appodeal;

public class ChooseActivity extends AppCompatActivity {
	
	/**
	 * Set by the first Start* call; later taps and back presses return early, so only one
	 * transition ever starts from this screen.
	 */
	private Boolean inProgress = false;
	/**
	 * Stays false unless the launching intent carries a true "showMessage" extra.
	 */
	private Boolean showMessage = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose);
		
		// Sticky immersive mode hides both system bars; a swipe shows them only briefly.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
				| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN);
		
		
		// Extras are null when the activity is started without any; a missing key reads as false.
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			showMessage = extras.getBoolean("showMessage");
		}

		AddBackClickCallback();
		// Both banner placements are hidden while this screen is shown.
		Appodeal.hide(this, Appodeal.BANNER);
		Appodeal.hide(this, Appodeal.BANNER_BOTTOM);
		
		if(showMessage) {
			ShowInfoMessage();
		}
		
		TakeDensity();
		PrepareInterface();
		// With zero deltas and no sound this only refreshes the header with the stored totals.
		UpdateHeaderCount(0,0, false);
		
		DbAdapter dbAdapter = new DbAdapter(this);
		dbAdapter.open();
		Constant.Languages lang = Constant.GetLanguage(this);
		int zTotal = dbAdapter.GetTotalQuestionCount(Constant.gameType.zagadki, lang);
		int rTotal = dbAdapter.GetTotalQuestionCount(Constant.gameType.rebusi, lang);
		int sTotal = dbAdapter.GetTotalQuestionCount(Constant.gameType.sharadi, lang);
		// Cubraya is always counted in Russian, whatever the current language.
		int cTotal = dbAdapter.GetTotalQuestionCount(Constant.gameType.cubraya, Constant.Languages.Russian);
		dbAdapter.close();
		
		// Clip level (0..10000) shows the share of levels still left to play
		ImageButton bZagadki = (ImageButton) findViewById(R.id.zagadki_clip);
		if( bZagadki!= null){
			// The button's drawable must be a ClipDrawable, or this cast throws.
			ClipDrawable zagadkiClip = (ClipDrawable)(bZagadki.getDrawable());
			int value = 10000;
			if(zTotal != 0){
				// Questions left, counting the current one: with zTotal 50 and level 11, levels =
				// 50 - 10 = 40, so value = (int)(10000 * 0.8) = 8000. With no questions the
				// picture stays full at 10000.
				int levels = zTotal - (Constant.GetLevel(this, Constant.gameType.zagadki, lang) -1);
				value = (int)(10000F  * ((float) levels / (float)zTotal));
			}
			zagadkiClip.setLevel(value);
		}
		
		ImageButton bSharadi = (ImageButton) findViewById(R.id.sharadi_clip);
		if( bSharadi != null){
			ClipDrawable sharadiClip = (ClipDrawable)(bSharadi.getDrawable());
			int value = 10000;
			if(sTotal != 0){
				int levels = sTotal - (Constant.GetLevel(this, Constant.gameType.sharadi, lang) -1);
				value = (int)(10000F  * ((float) levels / (float)sTotal));
			}
			sharadiClip.setLevel(value);
		}
		
		ImageButton bRebusi = (ImageButton) findViewById(R.id.rebusi_clip);
		if( bRebusi != null){
			ClipDrawable rebusiClip = (ClipDrawable)(bRebusi.getDrawable());
			int value = 10000;
			if(rTotal != 0){
				int levels = rTotal - (Constant.GetLevel(this, Constant.gameType.rebusi, lang) -1);
				value = (int)(10000F  * ((float) levels / (float)rTotal));
			}
			rebusiClip.setLevel(value);
		}
		
		// Only Russian sets this clip, matching PrepareInterface, which hides the cubraya row
		// otherwise.
		if(lang == Constant.Languages.Russian){
			ImageButton bCubraya = (ImageButton) findViewById(R.id.cubraya_clip);
			if( bCubraya != null){
				ClipDrawable cubrayaClip = (ClipDrawable)(bCubraya.getDrawable());
				int value = 10000;
				if(cTotal != 0){
					int levels = cTotal - (Constant.GetLevel(this, Constant.gameType.cubraya, Constant.Languages.Russian) -1);
					value = (int)(10000F  * ((float) levels / (float)cTotal));
				}
				cubrayaClip.setLevel(value);
			}
		}		
	}	
	
	/**
	 * FLAG_NOT_FOCUSABLE is set before the dialog shows, so showing it does not take focus and
	 * bring back the system bars; the caller clears the flag after show().
	 */
	private void UpdateDialogWindow(Window window){
		if(window != null){
			window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
					| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN);
		}
	}
	
	private void PrepareInterface(){
		Constant.Languages lang = Constant.GetLanguage(this);
		// Height 0 lets the weight decide each row's share: 2.2 when a fourth row (cubraya) is
		// visible, 2.9 when only three rows remain.
		LinearLayout.LayoutParams layoutParam1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0, 2.2f);
		LinearLayout.LayoutParams layoutParam2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0, 2.9f);
		
		LinearLayout zLinear = (LinearLayout) findViewById(R.id.zagadki_linear);
		LinearLayout rLinear = (LinearLayout) findViewById(R.id.rebusi_linear);
		LinearLayout sLinear = (LinearLayout) findViewById(R.id.sharady_linear);
		LinearLayout cLinear = (LinearLayout) findViewById(R.id.cubraya_linear);
		
		if(lang == Constant.Languages.Russian){
			if(cLinear != null) cLinear.setVisibility(View.VISIBLE);
			if(zLinear != null) zLinear.setLayoutParams(layoutParam1);
			if(rLinear != null) rLinear.setLayoutParams(layoutParam1);
			if(sLinear != null) sLinear.setLayoutParams(layoutParam1);
		}
		else{
			if(cLinear != null) cLinear.setVisibility(View.GONE);
			if(zLinear != null) zLinear.setLayoutParams(layoutParam2);
			if(rLinear != null) rLinear.setLayoutParams(layoutParam2);
			if(sLinear != null) sLinear.setLayoutParams(layoutParam2);
		}
		
		// Any language other than Russian gets the _eng header pictures.
		ImageView zHead = (ImageView) findViewById(R.id.choose_zagadki_text);
		ImageView rHead = (ImageView) findViewById(R.id.choose_rebusi_text);
		ImageView sHead = (ImageView) findViewById(R.id.choose_sharady_text);
		
		if(zHead != null){
			if(lang == Constant.Languages.Russian){
				zHead.setImageResource(R.drawable.zagadki_choose);
			}
			else{
				zHead.setImageResource(R.drawable.zagadki_choose_eng);
			}
		}
		
		if(rHead != null){
			if(lang == Constant.Languages.Russian){
				rHead.setImageResource(R.drawable.rebusy_choose);
			}
			else{
				rHead.setImageResource(R.drawable.rebusy_choose_eng);
			}
		}
		
		if(sHead != null){
			if(lang == Constant.Languages.Russian){
				sHead.setImageResource(R.drawable.sharady_choose);
			}
			else{
				sHead.setImageResource(R.drawable.sharady_choose_eng);
			}
		}
	}
	
	private void TakeDensity()
	{
		// The flag lives in Constant, so the scale is computed once and reused by later screens.
		if(!Constant.densityTaked){
			Constant.densityTaked = true;
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// Screen height in pixels over 580: a 1740-pixel-tall screen gives 3.0.
			Constant.startDensity = metrics.heightPixels / 580f;
		}
	}		
	
	public void ShowInfoMessage(){
        // A title-less dialog in the promo style that tells the player all levels are done; its
        // text is chosen by language.
        Dialog dialog = new Dialog(this,R.style.cust_dialog_promo);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.info_dialog);
		Window window = dialog.getWindow();
		UpdateDialogWindow(window);

        ImageButton dialogButton = (ImageButton) dialog.findViewById(R.id.dialogButtonInfo);
        AutoResizeTextView tv = (AutoResizeTextView) dialog.findViewById(R.id.InfoTextView);
		if(tv != null){
			if(Constant.GetLanguage(this) == Constant.Languages.Russian)
				tv.setTextAutoSize("\u0412\u044b \u043f\u0440\u043e\u0448\u043b\u0438 \u0432\u0441\u0435 \u0434\u043e\u0441\u0442\u0443\u043f\u043d\u044b\u0435 \u0443\u0440\u043e\u0432\u043d\u0438. \u041d\u043e \u043d\u0435 \u0443\u043d\u044b\u0432\u0430\u0439\u0442\u0435, \u0441\u043a\u043e\u0440\u043e \u043f\u043e\u044f\u0432\u044f\u0442\u0441\u044f \u043d\u043e\u0432\u044b\u0435!");
			else
				tv.setTextAutoSize("You have completed all available levels. Don\u2019t lose heart, though, \u2013 new levels are coming soon!");
		}
        // The dialog's only button just closes it.
        dialogButton.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
		// Cleared after show() so the dialog can take focus and input from now on.
		if(window != null){
			window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		}
	}
	
	/**
	 * Shows the values that Constant.AddCoinsCount and AddPointsCount return for the given deltas;
	 * the spaces pad the two counters apart.
	 */
	private void UpdateHeaderCount(int newCoins, int newPoints, Boolean playSound){
		if(playSound) Constant.playSound(this, "coin");
		int coins = Constant.AddCoinsCount(this, newCoins);
		AutoResizeTextView tvCoins = (AutoResizeTextView) findViewById(R.id.choose_coins);
		if(tvCoins != null){
			tvCoins.setTextAutoSize(coins + " ");
		}

		int points = Constant.AddPointsCount(this, newPoints);
		AutoResizeTextView tvPoints = (AutoResizeTextView) findViewById(R.id.choose_points);
		if( tvPoints != null){
			tvPoints.setTextAutoSize(" " + points);
		}
	}
	
	public void StartZagadkiActivity(View view)
	{
		// Ignores repeated taps once a transition has begun.
		if(inProgress) return;
		Constant.playSound(this, "button_click");
		inProgress = true;
		
		Intent intent = new Intent(this, GameActivity.class);
		// Finishing removes this screen from the back stack, so leaving the game does not return
		// here.
		finish();
		// The game type travels as the enum's name string.
		intent.putExtra("gameType", Constant.gameType.zagadki.name());
		startActivity(intent);
		// Applies the custom enter and exit animations to this switch.
		overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
	}
	
	public void StartCubrayaActivity(View view)
	{
		if(inProgress) return;
		Constant.playSound(this, "button_click");
		inProgress = true;
		
		Intent intent = new Intent(this, GameActivity.class);
		finish();
		intent.putExtra("gameType", Constant.gameType.cubraya.name());
		startActivity(intent);
		overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
	}
	
	public void StartRebusiActivity(View view)
	{
		if(inProgress) return;
		Constant.playSound(this, "button_click");
		inProgress = true;
		finish();
		
		Intent intent;
		// A last id of 0 for rebuses in the current language sends the player to the rebus help
		// screen first; the gameType extra is passed either way.
		if(Constant.GetLastId(this, Constant.gameType.rebusi , Constant.GetLanguage(this)) == 0){
			intent = new Intent(this, HelpRebusActivity.class);
		}
		else{
			intent = new Intent(this, GameActivity.class);
		}	
		
		intent.putExtra("gameType", Constant.gameType.rebusi.name());
		startActivity(intent);
		overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
	}
	
	public void StartSharadiActivity(View view)
	{
		if(inProgress) return;
		Constant.playSound(this, "button_click");
		inProgress = true;
		finish();
		
		Intent intent = new Intent(this, GameActivity.class);
		intent.putExtra("gameType", Constant.gameType.sharadi.name());
		startActivity(intent);
		overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);		
	}
	
	/**
	 * Reached from the back callback; it returns to the start screen under the same inProgress
	 * guard.
	 */
	public void StartStartActivity()
	{
		if(inProgress) return;
		Constant.playSound(this, "button_click");
		inProgress = true;
		finish();
		
		startActivity(new Intent(this, StartActivity.class));
		overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
	}

	private void AddBackClickCallback() {
		// Created enabled, so it takes every back press and the default finish never runs.
		OnBackPressedCallback callback = new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				StartStartActivity();
			}
		};
		// Tied to this activity's lifecycle through the owner argument.
		getOnBackPressedDispatcher().addCallback(this, callback);

	}
	
	@Override
	public void onStart() 
	{
	    super.onStart();

	}
	@Override
	public void onResume() 
	{
		super.onResume();

	}
	@Override
	public void onStop() 
	{
	    super.onStop();
	}	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any exception during teardown is swallowed, so a failed unload or Constant.onDestroy
		// cannot crash the destroy step.
		try{
			((App)getApplication()).unloadBackground(findViewById(R.id.choose_head));		
			Constant.onDestroy(this);
		}
		catch(Exception ignored){}
		
	}
}
