/*
 * Runs the main menu of a riddle game. onCreate migrates stored progress, grants start-up and gift
 * diamonds, and starts optional prompts and loads. It then runs a chain of checks, language first,
 * then age, then ad consent, and that chain ends in Constant.InitAdvert. Each dialog is built from
 * its own layout and passed to UpdateDialogWindow before show(), and each caller clears
 * FLAG_NOT_FOCUSABLE right after show(). The promo list comes from the server into the static
 * Constant.adverts and is drawn by UpdateAdvertList. The server address is resolved in the
 * background by LoadLink. Most persistent state lives in Constant and the default
 * SharedPreferences; the activity's own fields only guard overlays, double taps and one-time stub
 * inflation.
 */
package com.garbevan.riddles;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.amazonaws.auth.CognitoCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.dynamodbv2.model.ScanRequest;
import com.amazonaws.services.dynamodbv2.model.ScanResult;
import com.appodeal.ads.Appodeal;
import com.appodeal.consent.ConsentForm;
import com.appodeal.consent.ConsentInfoUpdateCallback;
import com.appodeal.consent.ConsentManager;
import com.appodeal.consent.ConsentManagerError;
import com.appodeal.consent.ConsentStatus;
import com.appodeal.consent.ConsentUpdateRequestParameters;
import com.appodeal.consent.OnConsentFormDismissedListener;
import com.appodeal.consent.OnConsentFormLoadFailureListener;
import com.appodeal.consent.OnConsentFormLoadSuccessListener;

import java.util.ArrayList;
import java.util.Collections;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@SuppressWarnings("ALL")
public class StartActivity extends AppCompatActivity {
    /**
     * Set by StartChooseActivity just before it finishes this activity. Once it is true, the back
     * callback, AskExit, GoToLeaders and further play taps return at once, so ChooseActivity
     * cannot be started twice and no exit prompt opens over a finishing screen.
     */
    private Boolean inProgress = false;
    /**
     * Taken from the launching intent's "showMessage" extra. When true, onCreate opens the
     * all-levels-completed message. If the intent has no extras, the value stays false.
     */
    private Boolean showMessage = false;
    /**
     * Created in onCreate. GoToLeaders and onActivityResult both call into it, so it must be set
     * before either can run.
     */
    CustomPlayService playService;
    /**
     * First created in onCreate and then replaced by ServerLoaded once the server address is
     * resolved. LoadAdvertNew and WriteToUsClick read the field when they are called, so each
     * request uses whichever instance is current at that moment.
     */
    RestService restService;
    /**
     * True while the achievements overlay is showing. The back callback reads it to close the
     * overlay instead of asking to exit.
     */
    boolean isAchivDialogOpen = false;
    /**
     * Guards the achievements ViewStub. A ViewStub can be inflated only once, because inflating
     * removes it from the view tree.
     */
    boolean achivInflated = false;
    /**
     * Time of the last accepted share tap, from SystemClock.elapsedRealtime. ShareFriends uses it
     * to ignore taps that come less than 2000 ms apart.
     */
    private long mLastClickTime = 0;
    /**
     * Set true when the promo overlay is shown and false when its close button is tapped.
     */
    Boolean promoDialogOpen = false;
    /**
     * Guards the promo ViewStub the same way achivInflated guards the achievements stub.
     */
    Boolean promoInflated = false;

    /**
     * Prepares the screen, then runs migrations, rewards, the rate prompt, the notification
     * request and the promo and server loads. The language → age → consent chain starts last,
     * after the menu views have their language-specific images and the achievement button is
     * updated.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built before any network call can happen. LoadLink may swap it for a new instance later
        // through ServerLoaded.
        restService = new RestService();
        setContentView(R.layout.activity_start);
        // Hides the status and navigation bars and lays content out under them. With
        // IMMERSIVE_STICKY, a swipe shows the bars only for a short time. UpdateDialogWindow sets
        // the same flags on each dialog window, so a dialog does not bring the bars back.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            showMessage = bundle.getBoolean("showMessage");
        }
        // Registered early so that back presses during the start-up dialogs already go through the
        // inProgress and overlay checks.
        AddBackClickCallback();
        // Banners stay hidden on this menu, whether they were shown by an earlier screen or not.
        Appodeal.hide(this, Appodeal.BANNER);
        Appodeal.hide(this, Appodeal.BANNER_BOTTOM);

        // Must run before any dialog that passes Constant.startDensity to setTextSizeFull, because
        // that value is only computed here.
        TakeDensity();
        // A message opened here can appear under the language or age dialogs that
        // CheckOnSelectedLanguage opens later in this method.
        if (showMessage)
            ShowInfoMessage();

        // Sets the play button image, the group button visibility and the promo header text for
        // the current language before any dialog appears.
        PrepareInterface();
        playService = new CustomPlayService();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(StartActivity.this);
        SharedPreferences.Editor ed = pref.edit();
        // One-time migration. It resets the saved position keys and rebuilds the level
        // achievements from the progress already stored.
        if (Constant.FirstStartVer8(this)) {
            // Only three game types get their last_saved_id reset; cubraya is not reset here but
            // is included in the achievement rebuild below.
            ed.putLong("last_saved_id" + Constant.gameType.zagadki.name(), 0);
            ed.putLong("last_saved_id" + Constant.gameType.rebusi.name(), 0);
            ed.putLong("last_saved_id" + Constant.gameType.sharadi.name(), 0);
            ed.commit();
            // The count passed on is one less than GetLevel's value. For example, a stored level
            // of 101 gives 100, which the 100-level achievement then receives. The same count goes
            // to all three thresholds, and only the Russian language slot is rebuilt.
            int levelNum = Constant.GetLevel(this, Constant.gameType.zagadki, Constant.Languages.Russian) - 1;
            Constant.AddAchivLevel100(this, levelNum, Constant.Languages.Russian);
            Constant.AddAchivLevel300(this, levelNum, Constant.Languages.Russian);
            Constant.AddAchivLevel800(this, levelNum, Constant.Languages.Russian);

            levelNum = Constant.GetLevel(this, Constant.gameType.rebusi, Constant.Languages.Russian) - 1;
            Constant.AddAchivLevel100(this, levelNum, Constant.Languages.Russian);
            Constant.AddAchivLevel300(this, levelNum, Constant.Languages.Russian);
            Constant.AddAchivLevel800(this, levelNum, Constant.Languages.Russian);

            levelNum = Constant.GetLevel(this, Constant.gameType.sharadi, Constant.Languages.Russian) - 1;
            Constant.AddAchivLevel100(this, levelNum, Constant.Languages.Russian);
            Constant.AddAchivLevel300(this, levelNum, Constant.Languages.Russian);
            Constant.AddAchivLevel800(this, levelNum, Constant.Languages.Russian);

            levelNum = Constant.GetLevel(this, Constant.gameType.cubraya, Constant.Languages.Russian) - 1;
            Constant.AddAchivLevel100(this, levelNum, Constant.Languages.Russian);
            Constant.AddAchivLevel300(this, levelNum, Constant.Languages.Russian);
            Constant.AddAchivLevel800(this, levelNum, Constant.Languages.Russian);

            // The group achievement is rebuilt only when GetJoinGroup already reports membership.
            if (Constant.GetJoinGroup(this))
                Constant.AddAchivVkGroup(this);
        }
        // Defaults to 0 when the key is missing. AskRate's "later" button writes 0 back, so the
        // count has to reach 20 again before the next prompt.
        int rateCount = pref.getInt("rate_count", 0);

        // The rate prompt needs all of these: Constant.isSamsung false, a connection, checkPrefer
        // true, a zagadki level of at least 20 in the current language, and rate_count of at least
        // 20. For example, level 25 with rate_count 19 shows nothing.
        if (!Constant.isSamsung) {
            // isOnline comes first, so when offline, checkPrefer is never called and codeVersion
            // is not updated on that start.
            if (isOnline() && checkPrefer()) {
                if (Constant.GetLevel(this, Constant.gameType.zagadki, Constant.GetLanguage(this)) >= 20) {
                    if (rateCount >= 20) AskRate();
                }
            }
        }
        // Grants 50 diamonds on the first start, in addition to any pending gift handled below.
        if (Constant.FirstStart(this)) {
            Constant.AddCoinsCount(this, 50);
        }

        // Asks for notification permission only when Constant.isFromGame is set.
        if (Constant.isFromGame) askNotificationPermission();

        if (!Constant.isSamsung) {
            // Uses the cached static promo list if one exists, or requests it from the server.
            LoadAdvertNew();
        }

        // On the first start under this policy check, consent is marked accepted before the age
        // and consent chain runs.
        if (Constant.IsFirstStartVer1042Policy(this))
            Constant.SetConsentAccept(this, true);
        // Constant.ServerLoaded is static, so the server lookup runs at most once per process
        // after it succeeds or falls back. An offline start leaves the flag false, and the next
        // onCreate tries again.
        if (!Constant.ServerLoaded)
            LoadLink();
        Constant.Languages lang = Constant.GetLanguage(this);
        int giftSize = Constant.GetGiftSize(this);
        // A pending gift is announced, added to the balance and then set to 0. The order matters:
        // because the gift is set to 0 only after it is added, it is granted once and not again on
        // the next start.
        if (giftSize > 0) {
            Constant.playSound(this, "coin");
            if (lang == Constant.Languages.Russian)
                Toast.makeText(this, "Вы получили " + giftSize + " алмазов", Toast.LENGTH_SHORT).show();
            else Toast.makeText(this, "Your reward is " + giftSize + " diamonds. Welcome back!", Toast.LENGTH_SHORT).show();
            Constant.AddCoinsCount(this, giftSize);
            Constant.SetGiftSize(this, 0);
        }
        // Picks the alert or plain image for the achievements button, depending on whether any
        // reward can be collected.
        UpdateAchivBtn();
        // Starts the language → age → consent chain, which ends by initialising ads.
        CheckOnSelectedLanguage();
    }

    /**
     * Computes a scale factor from the screen height against a 580-pixel reference. For example, a
     * 1160-pixel-tall display gives 2.0. Dialogs pass this value to setTextSizeFull.
     */
    private void TakeDensity() {
        // Constant.densityTaked is static, so the value is measured once per process and reused by
        // later instances of this activity.
        if (!Constant.densityTaked) {
            Constant.densityTaked = true;
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            Constant.startDensity = metrics.heightPixels / 580f;
        }
    }

    /**
     * Asks the player to type a confirmation word and, if it matches, erases the default
     * preferences and restarts the activity. The view argument is not used, so SettingsClick calls
     * this with null.
     */
    public void ShowResetDialog(View view) {
        final Dialog dialog = new Dialog(StartActivity.this, R.style.cust_dialog_promo);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_reset_game);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        UpdateDialogWindow(window);
        final LinearLayout backLinear = (LinearLayout) dialog.findViewById(R.id.dialog_reset_back);
        final Constant.Languages lang = Constant.GetLanguage(StartActivity.this);
        AutoResizeTextView headerTxt = (AutoResizeTextView) dialog.findViewById(R.id.dialog_reset_header);
        if (headerTxt != null) {
            // Sets the base text size of 18 together with the startDensity scale, before the long
            // text is applied and auto-sized.
            headerTxt.setTextSizeFull(18f, Constant.startDensity);
            if (lang == Constant.Languages.Russian)
                headerTxt.setTextAutoSize("Данная функция позволит вам обнулить игру. Вы потеряете весь сохраненный прогресс, зато сможете заново начать разгадывать уровни. Чтобы подтвердить, введите в поле ниже слово \"сброс\" и нажмите кнопку \"Подтвердить\".");
            if (lang == Constant.Languages.English)
                headerTxt.setTextAutoSize("This feature will allow you to reset the game. You will lose all your saved progress, but you will be able to start solving the levels again. To confirm, enter the word \"reset\" in the field below and click the \"Confirm\" button.");
        }
        ImageButton confirmBtn = (ImageButton) dialog.findViewById(R.id.dialog_reset_confirm_btn);
        if (confirmBtn != null) {
            if (lang == Constant.Languages.Russian)
                confirmBtn.setImageResource(R.drawable.states_dialog_confirm);
            else confirmBtn.setImageResource(R.drawable.states_dialog_confirm_eng);
            // Checks the typed word, hides the keyboard, clears the stored data and rebuilds the
            // screen. The word is checked before anything is cleared.
            confirmBtn.setOnClickListener(view1 -> {
                Constant.playSound(StartActivity.this, "button_click");
                EditText resetEditText = (EditText) dialog.findViewById(R.id.dialog_reset_edittext);
                String editText;
                if (resetEditText != null)
                    editText = resetEditText.getText().toString().toUpperCase();
                else
                    editText = "";
                if (lang == Constant.Languages.Russian && !editText.equals("СБРОС")) {
                    Constant.ShowInfoMessage(StartActivity.this, "Вы ввели некорректное слово для сброса");
                    return;
                }
                if (lang == Constant.Languages.English && !editText.equals("RESET")) {
                    Constant.ShowInfoMessage(StartActivity.this, "You entered the wrong word to reset");
                    return;
                }
                // The keyboard is hidden while the field still has a window token, before the
                // dialog is dismissed.
                if (resetEditText != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null)
                        imm.hideSoftInputFromWindow(resetEditText.getWindowToken(), 0);
                }
                Constant.createAndShowProgress(this);
                // This click handler already runs on the UI thread, where runOnUiThread runs the
                // action at once. So the progress indicator is shown and closed within the same
                // call.
                runOnUiThread(() -> {
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
                    SharedPreferences.Editor spe = sp.edit();
                    // commit() writes the empty preferences synchronously, so the activity rebuilt
                    // by recreate() reads an empty store. The keys this class writes, such as
                    // rate_count, isAsked, codeVersion and the last_saved_id keys, are removed
                    // along with the rest of the file.
                    spe.clear().commit();
                    Constant.closeProgress(StartActivity.this);
                    if (lang == Constant.Languages.Russian)
                        Toast.makeText(StartActivity.this, "Сброс осуществлен", Toast.LENGTH_SHORT).show();
                    if (lang == Constant.Languages.English)
                        Toast.makeText(StartActivity.this, "The game has been successfully reset", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    // recreate() runs onCreate again on a new instance, so the start-up flow
                    // repeats against the cleared preferences.
                    recreate();
                });
            });
        }

        ImageButton closeBtn = (ImageButton) dialog.findViewById(R.id.dialog_reset_close_btn);
        if (closeBtn != null) {
            if (lang == Constant.Languages.Russian)
                closeBtn.setImageResource(R.drawable.states_close_btn);
            else closeBtn.setImageResource(R.drawable.states_close_btn_eng);
            closeBtn.setOnClickListener(view1 -> {
                Constant.playSound(StartActivity.this, "button_click");
                dialog.cancel();
            });
        }
        // show() comes before clearFlags, because UpdateDialogWindow made the window non-focusable
        // for the show. After show(), the window can take keyboard focus for the confirmation
        // field.
        dialog.show();
        if (window != null)
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // Fades in the dialog body after the window is shown.
        if (backLinear != null)
            Constant.AlphaComeAnimation(backLinear);
    }

    /**
     * Decides the language without asking when it can. If no start language is stored, the system
     * language is saved and the chain goes on to the age check. Only when the system language also
     * maps to NotDefined is the language dialog shown.
     */
    private void CheckOnSelectedLanguage() {
        Constant.Languages startLang = Constant.GetLanguageStart(this);
        if (startLang == Constant.Languages.NotDefined) {
            Constant.Languages lang = Constant.GetSystemLanguage();
            if (lang == Constant.Languages.NotDefined) {
                ShowLanguageDialog();
            } else {
                Constant.SetLang(this, lang);
                CheckOnAge();
            }
        } else {
            CheckOnAge();
        }
    }

    /**
     * Lets the player choose Russian or English. Both buttons close the dialog, save the choice,
     * refresh the language-dependent views only if the language changed, and then continue the
     * chain with CheckOnAge.
     */
    public void ShowLanguageDialog() {
        final Dialog dialog = new Dialog(StartActivity.this, R.style.cust_dialog_promo);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_select_language);
        // Back presses and outside taps cannot close it. The chain continues only through one of
        // the two buttons.
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        UpdateDialogWindow(window);
        final LinearLayout backLinear = (LinearLayout) dialog.findViewById(R.id.dialogLangBackLinear);
        // The language is read when the dialog opens. A tap on the language already in use skips
        // ChangeLanguageManipulation and goes straight to the age check.
        final Constant.Languages lang = Constant.GetLanguage(StartActivity.this);
        ImageButton ruBtn = (ImageButton) dialog.findViewById(R.id.dialog_language_russian_btn);
        if (ruBtn != null) {
            ruBtn.setOnClickListener(view -> {
                Constant.playSound(StartActivity.this, "button_click");
                dialog.cancel();
                Constant.SetLang(StartActivity.this, Constant.Languages.Russian);
                if (lang != Constant.Languages.Russian)
                    ChangeLanguageManipulation();
                CheckOnAge();
            });
        }
        ImageButton enBtn = (ImageButton) dialog.findViewById(R.id.dialog_language_english_btn);
        if (enBtn != null) {
            enBtn.setOnClickListener(view -> {
                Constant.playSound(StartActivity.this, "button_click");
                dialog.cancel();
                Constant.SetLang(StartActivity.this, Constant.Languages.English);
                if (lang != Constant.Languages.English)
                    ChangeLanguageManipulation();
                CheckOnAge();
            });
        }

        dialog.show();
        if (window != null)
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        if (backLinear != null)
            Constant.AlphaComeAnimation(backLinear);
    }

    /**
     * Drops the cached promo list and index, empties the visible list and asks the server again,
     * so the promo list of the new language is loaded and shown.
     */
    private void ChangeLanguageManipulation() {
        // Runs first so the menu images and header switch to the new language before the promo
        // list is rebuilt.
        PrepareInterface();
        Constant.adverts = null;
        Constant.promoId = -1;
        Constant.promoLoadedServer = false;
        // Constant.adverts is null at this point, so UpdateAdvertList removes every existing row.
        // The list stays empty until LoadAdvertNew gets a reply in the new language.
        runOnUiThread(this::UpdateAdvertList);
        // When Constant.isSamsung is true, no reload happens, and the list stays empty after a
        // language switch.
        if (!Constant.isSamsung)
            LoadAdvertNew();
    }

    /**
     * Sets the language-dependent menu views. It is called from onCreate and again after every
     * language switch.
     */
    private void PrepareInterface() {
        Constant.Languages lang = Constant.GetLanguage(StartActivity.this);
        ImageButton playBtn = (ImageButton) findViewById(R.id.start_playgame);
        if (playBtn != null) {
            if (lang == Constant.Languages.Russian)
                playBtn.setImageResource(R.drawable.states_play_btn);
            else playBtn.setImageResource(R.drawable.states_play_btn_eng);
        }
        ImageButton vkBtn = (ImageButton) findViewById(R.id.start_vk);
        if (vkBtn != null) {
            // The group button is hidden with INVISIBLE, not GONE, so it keeps its space and the
            // other menu buttons do not move when the language changes.
            if (lang == Constant.Languages.Russian)
                vkBtn.setVisibility(View.VISIBLE);
            else vkBtn.setVisibility(View.INVISIBLE);
        }
        AutoResizeTextView headerOurGames = (AutoResizeTextView) findViewById(R.id.start_ourgames_header);
        if (headerOurGames != null) {
            if (lang == Constant.Languages.Russian)
                headerOurGames.setTextAutoSize("Другие наши игры");
            else headerOurGames.setTextAutoSize("Our games");
        }
    }

    /**
     * An age of 0 means none has been chosen, so the age dialog opens. Otherwise, the consent step
     * runs directly.
     */
    private void CheckOnAge() {
        int age = Constant.GetSelectedAge(StartActivity.this);
        if (age == 0) {
            ShowAgeDialog();
        } else {
            AfterAgeEvent();
        }
    }

    /**
     * Has the player pick an age on a seek bar and accept the privacy policy through the confirm
     * button. It cannot be cancelled, so the chain continues only through the confirm button.
     */
    private void ShowAgeDialog() {
        final Dialog dialog = new Dialog(StartActivity.this, R.style.cust_dialog_promo);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_age);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        UpdateDialogWindow(window);
        final AutoResizeTextView dialogAgeCount = (AutoResizeTextView) dialog.findViewById(R.id.dialogAgeCount);
        final HorisontalSeekBar dialogAgeSeekBar = (HorisontalSeekBar) dialog.findViewById(R.id.dialogAgeSeekBar);
        final ImageButton dialogAgeConfirm = (ImageButton) dialog.findViewById(R.id.dialogAgeConfirm);
        AutoResizeTextView dialogAgeHeader = (AutoResizeTextView) dialog.findViewById(R.id.dialogAgeHeader);
        AutoResizeTextView hintTxt = (AutoResizeTextView) dialog.findViewById(R.id.dialogage_hint);
        final Constant.Languages lang = Constant.GetLanguage(StartActivity.this);
        // Like other dialogs, these texts get a base size scaled by Constant.startDensity before
        // auto-sizing.
        if (dialogAgeCount != null)
            dialogAgeCount.setTextSizeFull(45f, Constant.startDensity);
        if (dialogAgeHeader != null) {
            dialogAgeHeader.setTextSizeFull(30f, Constant.startDensity);
            String headerTxt = "Нам необходимо узнать ваш возраст для настройки игры. Сколько вам лет?";
            if (lang == Constant.Languages.English)
                headerTxt = "How old are you?";
            dialogAgeHeader.setTextAutoSize(headerTxt);
        }
        if (hintTxt != null) {
            if (lang == Constant.Languages.English)
                hintTxt.setVisibility(View.GONE);
            else hintTxt.setVisibility(View.VISIBLE);
        }
        if (dialogAgeSeekBar != null) {
            // The progress is set before the listener is attached, so this reset does not trigger
            // onProgressChanged.
            dialogAgeSeekBar.setProgress(0);
            dialogAgeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                    // Plays the click sound on every progress change, including each step while
                    // dragging.
                    Constant.playSound(StartActivity.this, "button_click");
                    String progressTxt = String.valueOf(progress);
                    // A progress of 60 is labelled "60+". The stored age is still the raw
                    // progress, so choosing "60+" saves 60.
                    if (progress == 60)
                        progressTxt = "60+";
                    if (dialogAgeCount != null)
                        dialogAgeCount.setTextAutoSize(progressTxt);
                    if (dialogAgeConfirm != null) {
                        // The confirm button is disabled while the bar is at 0, because 0 is the
                        // value CheckOnAge reads as "no age chosen".
                        if (progress == 0)
                            dialogAgeConfirm.setEnabled(false);
                        else dialogAgeConfirm.setEnabled(true);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }
        // The policy link depends on the language: English uses policyLinkEng, and any other
        // language uses policyLink.
        String policyLink = Constant.policyLink;
        if (lang == Constant.Languages.English)
            policyLink = Constant.policyLinkEng;
        String policyTxt = "Я прочитал (-а) и принимаю <a href='" + policyLink + "'>Политику конфиденциальности</a>";
        if (lang == Constant.Languages.English)
            policyTxt = "I have read and agree to the <a href='" + policyLink + "'>Privacy policy</a>";
        AutoResizeTextView dialogAgePolicy = (AutoResizeTextView) dialog.findViewById(R.id.dialogAgePolicy);
        if (dialogAgePolicy != null) {
            dialogAgePolicy.setTextSizeFull(20f, Constant.startDensity);
            dialogAgePolicy.setClickable(true);
            // Without LinkMovementMethod, the anchor in the HTML text would be drawn but would not
            // respond to taps.
            dialogAgePolicy.setMovementMethod(LinkMovementMethod.getInstance());

            // Html.fromHtml turns the anchor markup into a clickable link span, so only the policy
            // name becomes the link.
            dialogAgePolicy.setTextAutoSize(Html.fromHtml(policyTxt));
        }
        if (dialogAgeConfirm != null) {
            if (lang == Constant.Languages.Russian)
                dialogAgeConfirm.setImageResource(R.drawable.states_dialog_confirm);
            else dialogAgeConfirm.setImageResource(R.drawable.states_dialog_confirm_eng);
            dialogAgeConfirm.setOnClickListener(view -> {
                int selectedAge = 0;
                if (dialogAgeSeekBar != null)
                    selectedAge = dialogAgeSeekBar.getProgress();
                // A second guard against age 0, for the case where the button is still enabled
                // because the bar was never moved and the initial state comes from the layout.
                if (selectedAge == 0) return;
                Constant.playSound(StartActivity.this, "button_click");
                // The age is saved before AfterAgeEvent runs, because AfterAgeEvent reads it back
                // through GetSelectedAge.
                Constant.SetSelectedAge(StartActivity.this, selectedAge);
                AfterAgeEvent();
                dialog.cancel();
            });
        }
        dialog.show();
        if (window != null)
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Picks how ads start based on age and on whether consent was already asked. First pass for a
     * 16-year-old: consent is set to false and marked asked, and ads start without the consent
     * form. First pass for a 25-year-old: CheckOnGDPR runs. On later passes, anything happens only
     * while Constant.isStart is true.
     */
    private void AfterAgeEvent() {
        int age = Constant.GetSelectedAge(StartActivity.this);
        if (!Constant.GetConsentAsked(StartActivity.this)) {
            // Cleared on both first-time paths, so the else branch below does nothing until
            // Constant.isStart is set again.
            Constant.isStart = false;
            // Minors never reach the consent form. Their consent is saved as declined, and it is
            // marked asked so this branch is not taken again.
            if (age < 18) {
                Constant.SetConsentAccept(StartActivity.this, false);
                Constant.SetConsentAsked(StartActivity.this);
                Constant.InitAdvert(StartActivity.this);
                return;
            }
            // The adult path does not call SetConsentAsked here, so a later pass still enters this
            // first branch until something else marks consent as asked.
            CheckOnGDPR();
            return;
        } else {
            // This branch acts only while Constant.isStart is true, and it clears the flag at
            // once. Adults go through the consent check again, and minors go straight to
            // InitAdvert.
            if (Constant.isStart) {
                Constant.isStart = false;
                if (age >= 18) {
                    CheckOnGDPR();
                    return;
                }
                Constant.InitAdvert(StartActivity.this);
            }
        }
    }

    /**
     * Updates the consent status and shows the consent form when needed, then starts ads. Both the
     * success and failure paths end in InitAdvert, so ads start even if the consent request fails.
     */
    private void CheckOnGDPR() {
        // If the banner type is already initialised, the method returns and the consent request is
        // not repeated.
        if (Appodeal.isInitialized(Appodeal.BANNER)) return;
        // When offline, nothing happens, and InitAdvert is not called from this method.
        if (isOnline()) {
            Constant.createAndShowProgress(this);
            ConsentManager.requestConsentInfoUpdate(new ConsentUpdateRequestParameters(StartActivity.this, Constant.AppodealKey, true, "Appodeal", Appodeal.getVersion()), new ConsentInfoUpdateCallback() {
                @Override
                public void onUpdated() {
                    // Consent information updated
                    ConsentStatus status = ConsentManager.getStatus();
                    // The status is saved before the form so it is stored even if the form never
                    // reports back.
                    Constant.SetGdprStatus(StartActivity.this, status.getStatusName());
                    ConsentManager.loadAndShowConsentFormIfRequired(StartActivity.this, new OnConsentFormDismissedListener() {
                        @Override
                        public void onConsentFormDismissed(@Nullable ConsentManagerError error) {
                            ConsentStatus status = ConsentManager.getStatus();
                            // The status is read and saved again after dismissal, so the stored
                            // value reflects the player's answer. SettingsClick and
                            // ShowGdprForceDialog later read this value.
                            Constant.SetGdprStatus(StartActivity.this, status.getStatusName());
                            Constant.closeProgress(StartActivity.this);
                            Constant.InitAdvert(StartActivity.this);
                        }
                    });
                }

                @Override
                public void onFailed(ConsentManagerError consentManagerError) {
                    // Error with updating consent information
                    Constant.closeProgress(StartActivity.this);
                    // A failed update still closes the progress indicator and starts ads. Without
                    // the consent update, whatever status was stored earlier stays in place.
                    Constant.InitAdvert(StartActivity.this);
                }
            });
        }
    }

    /**
     * Reopens the consent form from settings. It runs only online and only when the stored status
     * is Obtained or Required, the statuses for which SettingsClick shows the button. Unlike
     * CheckOnGDPR, it loads and shows the form unconditionally. A failed load closes the progress
     * without calling InitAdvert.
     */
    private void ShowGdprForceDialog() {
        if (!isOnline())
            return;
        // SettingsClick opens this only for these two statuses, and the same check is repeated
        // here.
        ConsentStatus status = Constant.GetGdprStatus(StartActivity.this);
        if (status != ConsentStatus.Obtained && status != ConsentStatus.Required)
            return;
        Constant.createAndShowProgress(this);
        ConsentManager.requestConsentInfoUpdate(new ConsentUpdateRequestParameters(StartActivity.this, Constant.AppodealKey, true, "Appodeal", Appodeal.getVersion()), new ConsentInfoUpdateCallback() {
            @Override
            public void onUpdated() {
                ConsentStatus status = ConsentManager.getStatus();
                // Saved as soon as the update arrives, before the form loads, so a failed form
                // load still leaves a fresh status.
                Constant.SetGdprStatus(StartActivity.this, status.getStatusName());
                // Consent information updated
                ConsentManager.load(StartActivity.this, new OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                        consentForm.show(StartActivity.this, new OnConsentFormDismissedListener() {
                            @Override
                            public void onConsentFormDismissed(@Nullable ConsentManagerError error) {
                                // The progress indicator stays up for the whole time the form is
                                // loading and showing, and it is closed here once the form is
                                // dismissed.
                                Constant.closeProgress(StartActivity.this);
                                // Consent form dismissed
                                Constant.InitAdvert(StartActivity.this);
                            }
                        });
                    }
                }, new OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(ConsentManagerError consentManagerError) {
                        // A failed form load closes the progress indicator and ends the flow here.
                        Constant.closeProgress(StartActivity.this);
                        // Consent form loading failed
                    }
                });
            }

            @Override
            public void onFailed(ConsentManagerError consentManagerError) {
                // Error with updating consent information
                Constant.closeProgress(StartActivity.this);
            }
        });
    }

    /**
     * Resolves the server address once per process. The scan runs on a separate thread because
     * network calls are not allowed on the main thread. The "name" attribute of the first scanned
     * item becomes Constant.ServerLink. An empty table or any exception falls back to the link
     * of the riddles.server setting. DynamoDB scan order is unspecified, so with several items
     * any one of them may be picked.
     */
    private void LoadLink() {
        // When offline, the method returns without setting Constant.ServerLoaded, so the next
        // onCreate tries again.
        if (!isOnline()) return;
        // The credentials provider and the client are built on the calling thread. Only the scan
        // itself runs on the worker thread started below.
        CognitoCredentialsProvider credentialsProvider = new CognitoCredentialsProvider("YOUR_COGNITO_IDENTITY_POOL_ID", Regions.EU_CENTRAL_1);
        AmazonDynamoDBClient ddbClient = new AmazonDynamoDBClient(credentialsProvider);
        ddbClient.setRegion(Region.getRegion(Regions.EU_CENTRAL_1));
        Runnable runnable = () -> {
            try {
                ScanRequest scanRequest = new ScanRequest().withTableName("apps_server");
                ScanResult result = ddbClient.scan(scanRequest);
                // An empty table gives a count of 0, and the fallback link is used.
                if (result.getCount() == 0) {
                    Constant.ServerLink = Constant.FallbackServerLink();
                    ServerLoaded();
                    return;
                }
                // Uses the string value of the first item's "name" attribute. If that item has no
                // "name", get returns null, the getS call throws, and the catch below applies the
                // fallback.
                Constant.ServerLink = result.getItems().get(0).get("name").getS();
                ServerLoaded();
            } catch (Exception se) {
                Constant.ServerLink = Constant.FallbackServerLink();
                ServerLoaded();
                return;
            }
        };
        // The thread is started and not joined, so onCreate goes on at once. Requests made before
        // ServerLoaded runs use the restService created in onCreate.
        Thread workingThread = new Thread(runnable);
        workingThread.start();
    }

    /**
     * Runs on LoadLink's worker thread after Constant.ServerLink has been set. It replaces
     * restService with a new instance built after that assignment, and it sets the static flag
     * that stops later onCreate calls from repeating the lookup.
     */
    private void ServerLoaded() {
        restService = new RestService();
        Constant.ServerLoaded = true;
    }

    /**
     * Shows the alert image on the achievements button when CheckAchivAvailable reports a reward
     * that can be collected in the current language. Otherwise, it shows the plain image.
     */
    private void UpdateAchivBtn() {
        Boolean achivAvalilable = Constant.CheckAchivAvailable(this, Constant.GetLanguage(StartActivity.this));
        ImageButton startAchivBtn = (ImageButton) findViewById(R.id.start_achiv_local);
        if (startAchivBtn != null) {
            if (achivAvalilable)
                startAchivBtn.setImageResource(R.drawable.states_main_achiv_alarm_btn);
            else startAchivBtn.setImageResource(R.drawable.states_main_achiv_btn);
        }
    }

    /**
     * Opens the achievements overlay. It inflates the stub on the first call, fills in the texts
     * and reward buttons, and adjusts the layout for the player's language and adult status. A
     * null view skips the click sound.
     */
    public void ShowAchivments(View view) {
        if (view != null)
            Constant.playSound(this, "button_click");
        // The flag prevents a second inflate(). After the first inflate, the stub is gone from the
        // view tree, so findViewById would return null and inflate would fail.
        if (!achivInflated) {
            achivInflated = true;
            ViewStub stub = (ViewStub) findViewById(R.id.achiv_start_stub);
            stub.inflate();
        }
        // Looks up the root of the inflated layout by its own id, because the stub id no longer
        // resolves after inflation.
        LinearLayout achivDialog = (LinearLayout) findViewById(R.id.achivStartDialog);
        if (achivDialog != null) {
            Constant.AlphaComeAnimation(achivDialog);
            isAchivDialogOpen = true;
            boolean isAdult = Constant.IsAdult(StartActivity.this);
            Constant.Languages lang = Constant.GetLanguage(StartActivity.this);
            AutoResizeTextView achivHeader = (AutoResizeTextView) achivDialog.findViewById(R.id.achivments_header);
            if (achivHeader != null) {
                if (lang == Constant.Languages.Russian)
                    achivHeader.setTextAutoSize("Достижения");
                else achivHeader.setTextAutoSize("Achievements");
            }
            PrepareAchivTexts(achivDialog);
            PrepareAchivBtns(achivDialog);
            // The collect hint is shown only when a reward is available and only while
            // MessageAchivShowed returns false for the current language.
            if (Constant.CheckAchivAvailable(this, lang)) {
                if (!Constant.MessageAchivShowed(StartActivity.this, lang)) {
                    if (lang == Constant.Languages.Russian)
                        ShowInfoMessage("Нажмите на алмазы, чтобы собрать награду за достижение");
                    else
                        ShowInfoMessage("Click on the diamonds to collect the achievement reward");
                }
            }
            LinearLayout achivVideoLinear = (LinearLayout) achivDialog.findViewById(R.id.dialog_achiv_video_linear);
            FrameLayout achivVideoFrame = (FrameLayout) achivDialog.findViewById(R.id.dialog_achiv_video_frame);
            if (achivVideoLinear != null && achivVideoFrame != null) {
                // The video achievement row is shown only to adults.
                if (isAdult) {
                    achivVideoLinear.setVisibility(View.VISIBLE);
                    achivVideoFrame.setVisibility(View.VISIBLE);
                } else {
                    achivVideoLinear.setVisibility(View.GONE);
                    achivVideoFrame.setVisibility(View.GONE);
                }
            }
            LinearLayout achivGroupLinear = (LinearLayout) findViewById(R.id.achiv_group_linear);
            if (achivGroupLinear != null) {
                if (lang == Constant.Languages.Russian)
                    achivGroupLinear.setVisibility(View.VISIBLE);
                else achivGroupLinear.setVisibility(View.GONE);
            }
            LinearLayout achivPanelLinear = (LinearLayout) findViewById(R.id.dialog_achiv_panel);
            if (achivPanelLinear != null) {
                // Each optional row adds 1.2 to the weight sum: Russian adult 8.2, Russian minor
                // 7, English adult 7, English minor 5.8. Without this change, hidden rows would
                // leave blank space.
                if (lang == Constant.Languages.Russian) {
                    if (isAdult)
                        achivPanelLinear.setWeightSum(8.2f);
                    else achivPanelLinear.setWeightSum(7f);
                } else {
                    if (isAdult)
                        achivPanelLinear.setWeightSum(7f);
                    else achivPanelLinear.setWeightSum(5.8f);
                }
            }
            // The panel frame gets weight 7.5 for Russian adults and 6.5 for Russian minors, or
            // 7.0 and 5.5 for the other language. That is one step less when the video row is
            // hidden.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 7.5f);
            if (!isAdult) params.weight = 6.5f;
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 7.0f);
            if (!isAdult) params2.weight = 5.5f;
            FrameLayout achivParentFrame = (FrameLayout) findViewById(R.id.dialog_achiv_parent_frame);
            if (achivParentFrame != null) {
                if (lang == Constant.Languages.Russian)
                    achivParentFrame.setLayoutParams(params);
                else achivParentFrame.setLayoutParams(params2);
            }
            FrameLayout achivGroupFrame = (FrameLayout) findViewById(R.id.dialog_achiv_group_frame);
            if (achivGroupFrame != null) {
                if (lang == Constant.Languages.Russian)
                    achivGroupFrame.setVisibility(View.VISIBLE);
                else achivGroupFrame.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Explains to minors how ads are chosen for them. SettingsClick opens it with a null view when
     * a minor taps the ad-tracking button.
     */
    public void ShowUnderAgeDialog(View view) {
        final Dialog dialog = new Dialog(StartActivity.this, R.style.cust_dialog_promo);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_limitadunderage);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        UpdateDialogWindow(window);
        final Constant.Languages lang = Constant.GetLanguage(StartActivity.this);
        ImageButton closeBtn = (ImageButton) dialog.findViewById(R.id.dialog_underageaccept);
        if (closeBtn != null) {
            if (lang == Constant.Languages.Russian)
                closeBtn.setImageResource(R.drawable.states_close_btn);
            else closeBtn.setImageResource(R.drawable.states_close_btn_eng);
            closeBtn.setOnClickListener(view1 -> {
                Constant.playSound(StartActivity.this, "button_click");
                dialog.cancel();
            });
        }
        AutoResizeTextView underAgeText = (AutoResizeTextView) dialog.findViewById(R.id.dialog_underage_text);
        if (underAgeText != null) {
            if (lang == Constant.Languages.Russian)
                underAgeText.setTextAutoSize("\"Загадки, Ребусы и Шарады\" подбирает рекламу для вас, используя Admob. Admob не собирает и не обрабатывает персональные данные, такие как, идентификатор  устройства, информация о местонахождении или другие демографические данные или данные об интересах, чтобы подбирать рекламу.");
            else underAgeText.setTextAutoSize("\"Riddles, Rebuses and Two Pics\" selects ads for you using Admob. Admob does not collect and does not process personal data such as device identifiers, location data, and other demographic and interest data to provide advertising experience tailored to you.");
        }
        dialog.show();
        if (window != null)
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * A general one-button message dialog. It is dismissed only through its button or by a
     * standard cancel, and no other action follows.
     */
    public void ShowInfoMessage(String message) {
        final Dialog dialog = new Dialog(StartActivity.this, R.style.cust_dialog_promo);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.info_dialog);
        Window window = dialog.getWindow();
        UpdateDialogWindow(window);
        AutoResizeTextView text = (AutoResizeTextView) dialog.findViewById(R.id.InfoTextView);
        if (text != null)
            text.setTextAutoSize(message);
        ImageButton proceed = (ImageButton) dialog.findViewById(R.id.dialogButtonInfo);
        proceed.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
        if (window != null)
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Fades out the achievements overlay. A null view, as passed from the back callback, skips the
     * click sound.
     */
    public void CloseAchivmentsDialog(View view) {
        if (view != null)
            Constant.playSound(this, "button_click");
        LinearLayout achivDialog = (LinearLayout) findViewById(R.id.achivStartDialog);
        if (achivDialog == null) return;
        Constant.AlphaOutAnimation(achivDialog);
        isAchivDialogOpen = false;
        // Refreshes the menu button because rewards may have been collected while the overlay was
        // open.
        UpdateAchivBtn();
    }

    /**
     * Collects the 10-video reward. It adds 50 diamonds and sets the status to 2, which
     * PrepareAchivBtns shows as done.
     */
    public void Achiv1Click(View view) {
        Constant.playSound(this, "coin");
        Constant.Languages lang = Constant.GetLanguage(this);
        String toastText = "Вы получили 50 алмазов";
        if (lang == Constant.Languages.English)
            toastText = "You received 50 diamonds";
        Toast.makeText(this, toastText, Toast.LENGTH_SHORT).show();
        Constant.AddCoinsCount(this, 50);
        // Status 2 is the "collected" value that PrepareAchivBtns maps to the done image. Saving
        // it makes the claim stick across later openings.
        Constant.SetAchivVideo10Status(this, 2);
        // The button is disabled at once so a quick second tap cannot add the diamonds again while
        // the overlay is still open.
        view.setEnabled(false);
        ((ImageButton) view).setImageResource(R.drawable.achiv_done);
    }

    /**
     * Collects the 100-level reward of 50 diamonds. The status is saved per language, like the
     * progress the button was built from.
     */
    public void Achiv2Click(View view) {
        Constant.playSound(this, "coin");
        Constant.Languages lang = Constant.GetLanguage(this);
        String toastText = "Вы получили 50 алмазов";
        if (lang == Constant.Languages.English)
            toastText = "You received 50 diamonds";
        Toast.makeText(this, toastText, Toast.LENGTH_SHORT).show();
        Constant.AddCoinsCount(this, 50);
        Constant.SetAchivLevel100Status(this, 2, lang);
        view.setEnabled(false);
        ((ImageButton) view).setImageResource(R.drawable.achiv_done);
    }

    /**
     * Collects the 300-level reward of 100 diamonds and sets that language's status to collected.
     */
    public void Achiv3Click(View view) {
        Constant.playSound(this, "coin");
        Constant.Languages lang = Constant.GetLanguage(this);
        String toastText = "Вы получили 100 алмазов";
        if (lang == Constant.Languages.English)
            toastText = "You received 100 diamonds";
        Toast.makeText(this, toastText, Toast.LENGTH_SHORT).show();
        Constant.AddCoinsCount(this, 100);
        Constant.SetAchivLevel300Status(this, 2, lang);
        view.setEnabled(false);
        ((ImageButton) view).setImageResource(R.drawable.achiv_done);
    }

    /**
     * Collects the 800-level reward of 200 diamonds and sets that language's status to collected.
     */
    public void Achiv4Click(View view) {
        Constant.playSound(this, "coin");
        Constant.Languages lang = Constant.GetLanguage(this);
        String toastText = "Вы получили 200 алмазов";
        if (lang == Constant.Languages.English)
            toastText = "You received 200 diamonds";
        Toast.makeText(this, toastText, Toast.LENGTH_SHORT).show();
        Constant.AddCoinsCount(this, 200);
        Constant.SetAchivLevel800Status(this, 2, lang);
        view.setEnabled(false);
        ((ImageButton) view).setImageResource(R.drawable.achiv_done);
    }

    public void Achiv5Click(View view) {

    }

    /**
     * Collects the 20-hints reward of 35 diamonds. This status is not kept per language.
     */
    public void Achiv6Click(View view) {
        Constant.playSound(this, "coin");
        String toastText = "Вы получили 35 алмазов";
        Constant.Languages lang = Constant.GetLanguage(this);
        if (lang == Constant.Languages.English)
            toastText = "You received 35 diamonds";
        Toast.makeText(this, toastText, Toast.LENGTH_SHORT).show();
        Constant.AddCoinsCount(this, 35);
        Constant.SetAchivLifeline20Status(this, 2);
        view.setEnabled(false);
        ((ImageButton) view).setImageResource(R.drawable.achiv_done);
    }

    /**
     * Maps each achievement status to its button. 0 means locked, with a dimmed image and the
     * button disabled. 1 means ready, with the reward image and the button enabled. 2 means
     * collected, with the done image and the button disabled. Any other value leaves the button as
     * the layout defined it. The level achievements read their status for the current language.
     */
    private void PrepareAchivBtns(LinearLayout achivDialog) {
        Constant.Languages lang = Constant.GetLanguage(this);
        ImageButton achivBtn1 = (ImageButton) achivDialog.findViewById(R.id.achiv1btn);
        if (achivBtn1 != null) {
            int achivStatus = Constant.GetAchivVideo10Status(this);
            switch (achivStatus) {
                case 0:
                    achivBtn1.setImageResource(R.drawable.plus_50_dis);
                    achivBtn1.setEnabled(false);
                    break;
                case 1:
                    achivBtn1.setImageResource(R.drawable.plus_50);
                    achivBtn1.setEnabled(true);
                    break;
                case 2:
                    achivBtn1.setImageResource(R.drawable.achiv_done);
                    // Turning off adjustViewBounds on the done state lets that image fill the
                    // button's bounds instead of resizing the view to its own aspect ratio.
                    achivBtn1.setAdjustViewBounds(false);
                    achivBtn1.setEnabled(false);
                    break;
            }
        }
        ImageButton achivBtn2 = (ImageButton) achivDialog.findViewById(R.id.achiv2btn);
        if (achivBtn2 != null) {
            int achivStatus = Constant.GetAchivLevel100Status(this, lang);
            switch (achivStatus) {
                case 0:
                    achivBtn2.setImageResource(R.drawable.plus_50_dis);
                    achivBtn2.setEnabled(false);
                    break;
                case 1:
                    achivBtn2.setImageResource(R.drawable.plus_50);
                    achivBtn2.setEnabled(true);
                    break;
                case 2:
                    achivBtn2.setImageResource(R.drawable.achiv_done);
                    achivBtn2.setAdjustViewBounds(false);
                    achivBtn2.setEnabled(false);
                    break;
            }
        }
        ImageButton achivBtn3 = (ImageButton) achivDialog.findViewById(R.id.achiv3btn);
        if (achivBtn3 != null) {
            int achivStatus = Constant.GetAchivLevel300Status(this, lang);
            switch (achivStatus) {
                case 0:
                    achivBtn3.setImageResource(R.drawable.plus_100_dis);
                    achivBtn3.setEnabled(false);
                    break;
                case 1:
                    achivBtn3.setImageResource(R.drawable.plus_100);
                    achivBtn3.setEnabled(true);
                    break;
                case 2:
                    achivBtn3.setImageResource(R.drawable.achiv_done);
                    achivBtn3.setAdjustViewBounds(false);
                    achivBtn3.setEnabled(false);
                    break;
            }
        }
        ImageButton achivBtn4 = (ImageButton) achivDialog.findViewById(R.id.achiv4btn);
        if (achivBtn4 != null) {
            int achivStatus = Constant.GetAchivLevel800Status(this, lang);
            switch (achivStatus) {
                case 0:
                    achivBtn4.setImageResource(R.drawable.plus_200_dis);
                    achivBtn4.setEnabled(false);
                    break;
                case 1:
                    achivBtn4.setImageResource(R.drawable.plus_200);
                    achivBtn4.setEnabled(true);
                    break;
                case 2:
                    achivBtn4.setImageResource(R.drawable.achiv_done);
                    achivBtn4.setAdjustViewBounds(false);
                    achivBtn4.setEnabled(false);
                    break;
            }
        }
        ImageButton achivBtn5 = (ImageButton) achivDialog.findViewById(R.id.achiv5btn);
        if (achivBtn5 != null) {
            int achivStatus = Constant.GetAchivVkGroupStatus(this);
            switch (achivStatus) {
                case 0:
                    achivBtn5.setImageResource(R.drawable.plus_35_dis);
                    achivBtn5.setEnabled(false);
                    break;
                case 1:
                    achivBtn5.setImageResource(R.drawable.plus_35);
                    achivBtn5.setEnabled(true);
                    break;
                case 2:
                    achivBtn5.setImageResource(R.drawable.achiv_done);
                    achivBtn5.setAdjustViewBounds(false);
                    achivBtn5.setEnabled(false);
                    break;
            }
        }
        ImageButton achivBtn6 = (ImageButton) achivDialog.findViewById(R.id.achiv6btn);
        if (achivBtn6 != null) {
            int achivStatus = Constant.GetAchivLifeline20Status(this);
            switch (achivStatus) {
                case 0:
                    achivBtn6.setImageResource(R.drawable.plus_35_dis);
                    achivBtn6.setEnabled(false);
                    break;
                case 1:
                    achivBtn6.setImageResource(R.drawable.plus_35);
                    achivBtn6.setEnabled(true);
                    break;
                case 2:
                    achivBtn6.setImageResource(R.drawable.achiv_done);
                    achivBtn6.setAdjustViewBounds(false);
                    achivBtn6.setEnabled(false);
                    break;
            }
        }
    }

    /**
     * Writes each achievement's progress as "value/target" in the player's language. For example,
     * 42 solved levels gives "(42/100)" on the first level achievement. The level counters are
     * read per language.
     */
    private void PrepareAchivTexts(LinearLayout achivDialog) {
        Constant.Languages lang = Constant.GetLanguage(this);
        AutoResizeTextView achivTxt = (AutoResizeTextView) achivDialog.findViewById(R.id.achiv1);
        if (achivTxt != null) {
            String txt = "Посмотреть видео 10 раз (";
            int value = Constant.GetAchivVideo10(this);
            txt += value + "/10)";
            if (lang == Constant.Languages.English)
                txt = "Watch video 10 times (" + value + "/10)";
            achivTxt.setTextAutoSize(txt);
        }
        achivTxt = (AutoResizeTextView) achivDialog.findViewById(R.id.achiv2);
        if (achivTxt != null) {
            String txt = "Угадать 100 уровней (";
            int value = Constant.GetAchivLevel100(this, lang);
            txt += value + "/100)";
            if (lang == Constant.Languages.English)
                txt = "Guess 100 levels (" + value + "/100)";
            achivTxt.setTextAutoSize(txt);
        }
        achivTxt = (AutoResizeTextView) achivDialog.findViewById(R.id.achiv3);
        if (achivTxt != null) {
            String txt = "Угадать 300 уровней (";
            int value = Constant.GetAchivLevel300(this, lang);
            txt += value + "/300)";
            if (lang == Constant.Languages.English)
                txt = "Guess 200 levels (" + value + "/200)";
            achivTxt.setTextAutoSize(txt);
        }
        achivTxt = (AutoResizeTextView) achivDialog.findViewById(R.id.achiv4);
        if (achivTxt != null) {
            String txt = "Угадать 800 уровней (";
            int value = Constant.GetAchivLevel800(this, lang);
            txt += value + "/800)";
            if (lang == Constant.Languages.English)
                txt = "Guess 300 levels (" + value + "/300)";
            achivTxt.setTextAutoSize(txt);
        }
        achivTxt = (AutoResizeTextView) achivDialog.findViewById(R.id.achiv5);
        if (achivTxt != null) {
            Constant.GetAchivVkGroup(this);
            String txt = "Вступить в группу ВК";
            if (lang == Constant.Languages.English)
                txt = "";
            achivTxt.setTextAutoSize(txt);
        }
        achivTxt = (AutoResizeTextView) achivDialog.findViewById(R.id.achiv6);
        if (achivTxt != null) {
            String txt = "Использовать подсказки 20 раз (";
            int value = Constant.GetAchivLifeline20(this);
            txt += value + "/20)";
            if (lang == Constant.Languages.English)
                txt = "Use hints 20 times (" + value + "/20)";
            achivTxt.setTextAutoSize(txt);
        }
    }

    /**
     * Constant.adverts is static, so a list loaded by an earlier instance is reused without a
     * request. promoLoadedServer is set on any successful reply, even an empty one; after that the
     * server is asked again only once a language switch clears it. A failed request leaves it
     * false, and the next call retries.
     */
    public void LoadAdvertNew() {
        if (Constant.adverts != null) {
            UpdateAdvertList();
            return;
        }
        if (Constant.promoLoadedServer) return;
        if (!isOnline()) return;
        final Constant.Languages lang = Constant.GetLanguage(StartActivity.this);
        AndroidPromoInfo info = new AndroidPromoInfo();
        // The server gets language code 0 for Russian and 1 for any other language.
        info.lang = lang == Constant.Languages.Russian ? 0 : 1;
        info.package_name = getPackageName();
        restService.getService().LoadAndroidAdvert(info, new Callback<AndroidPromoResult>() {
            @Override
            public void success(AndroidPromoResult result, Response response) {
                // A reply with status false changes nothing, so promoLoadedServer stays false and
                // the next call asks again.
                if (result.status) {
                    Constant.promoLoadedServer = true;
                    // A null or empty list ends here. Constant.adverts stays null, so
                    // UpdateAdvertList would show no rows.
                    if (result.adsList == null) return;
                    if (result.adsList.size() == 0) return;
                    // Resets the promo position to the first entry whenever a new list arrives.
                    Constant.promoId = 0;
                    Constant.adverts = new ArrayList<>();
                    Constant.adverts.addAll(result.adsList);
                    // The order is shuffled once per load. Later instances of this activity reuse
                    // the cached, already shuffled list and keep that order.
                    Collections.shuffle(Constant.adverts);

                    // Rebuilds the visible rows only after the shared list has been filled.
                    UpdateAdvertList();
                } else {
                    return;
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * Opens the group page for adults only. A minor gets an info message instead. A failure to
     * open the link is ignored.
     */
    public void GoToGroup(View view) {
        Constant.playSound(StartActivity.this, "button_click");
        boolean isAdult = Constant.IsAdult(StartActivity.this);
        if (!isAdult) {
            Constant.ShowInfoMessage(StartActivity.this, "Переход в ВК группу возможен только для игроков возрастом 18 и более лет");
            return;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://community.example/group")));
        } catch (Exception e) {
        }
    }

    /**
     * Builds the settings dialog: sound, privacy policy, language, ad tracking, contact, share and
     * reset. Each button image matches the current language.
     */
    public void SettingsClick(View view) {
        Constant.playSound(this, "button_click");
        Constant.Languages lang = Constant.GetLanguage(this);
        boolean isGdpr = false;
        final Dialog dialog = new Dialog(StartActivity.this, R.style.cust_dialog_promo);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_settings);
        Window window = dialog.getWindow();
        UpdateDialogWindow(window);
        ConsentStatus status = Constant.GetGdprStatus(StartActivity.this);
        // The ad-tracking button acts as a consent entry point only for these two stored statuses,
        // the same two that ShowGdprForceDialog accepts.
        if (status == ConsentStatus.Obtained || status == ConsentStatus.Required)
            isGdpr = true;
        AutoResizeTextView settingsHeader = (AutoResizeTextView) dialog.findViewById(R.id.dialog_settings_header);
        if (settingsHeader != null) {
            settingsHeader.setTextSizeFull(25f, Constant.startDensity);
            if (lang == Constant.Languages.Russian)
                settingsHeader.setTextAutoSize("Настройки");
            else settingsHeader.setTextAutoSize("Settings");
        }
        ImageButton returnBtn = (ImageButton) dialog.findViewById(R.id.dialog_settings_closebtn);
        if (returnBtn != null) {
            returnBtn.setOnClickListener(view1 -> {
                Constant.playSound(StartActivity.this, "button_click");
                dialog.cancel();
            });
        }
        ImageButton soundBtn = (ImageButton) dialog.findViewById(R.id.dialog_settings_sound);
        if (soundBtn != null) {
            boolean isSounded = Constant.GetSounded(this);
            if (isSounded) {
                if (lang == Constant.Languages.Russian)
                    soundBtn.setImageResource(R.drawable.set_sound_on_btn);
                else soundBtn.setImageResource(R.drawable.set_sound_on_btn_eng);
            } else {
                if (lang == Constant.Languages.Russian)
                    soundBtn.setImageResource(R.drawable.set_sound_off_btn);
                else soundBtn.setImageResource(R.drawable.set_sound_off_btn_eng);
            }
            soundBtn.setOnClickListener(view1 -> {
                // The setting is read again on each tap, so repeated taps flip it back and forth.
                // The icon shows the new state, which is the opposite of currentSound.
                boolean currentSound = Constant.GetSounded(this);
                Constant.SetSoundPreference(this, !currentSound);
                Constant.playSound(this, "button_click");
                if (!currentSound) {
                    if (lang == Constant.Languages.Russian)
                        soundBtn.setImageResource(R.drawable.set_sound_on_btn);
                    else soundBtn.setImageResource(R.drawable.set_sound_on_btn_eng);
                } else {
                    if (lang == Constant.Languages.Russian)
                        soundBtn.setImageResource(R.drawable.set_sound_off_btn);
                    else soundBtn.setImageResource(R.drawable.set_sound_off_btn_eng);
                }
            });
        }
        ImageButton policeBtn = (ImageButton) dialog.findViewById(R.id.dialog_settings_police);
        if (policeBtn != null) {
            if (lang == Constant.Languages.Russian)
                policeBtn.setImageResource(R.drawable.states_privacy_policy_btn);
            else policeBtn.setImageResource(R.drawable.states_privacy_policy_btn_eng);
            policeBtn.setOnClickListener(view1 -> {
                Constant.playSound(this, "button_click");
                String url = Constant.policyLink;
                if (lang == Constant.Languages.English)
                    url = Constant.policyLinkEng;
                Uri address = Uri.parse(url);
                Intent linkIntent = new Intent(Intent.ACTION_VIEW, address);
                try {
                    startActivity(linkIntent);
                } catch (ActivityNotFoundException e) {
                }
            });
        }
        ImageButton languageBtn = (ImageButton) dialog.findViewById(R.id.dialog_settings_change_language);
        if (languageBtn != null) {
            if (lang == Constant.Languages.Russian)
                languageBtn.setImageResource(R.drawable.states_language_btn);
            else languageBtn.setImageResource(R.drawable.states_language_btn_en);
            languageBtn.setOnClickListener(view1 -> {
                Constant.playSound(this, "button_click");
                Constant.Languages curLang = Constant.GetLanguage(this);
                // Russian switches to English, and any other value, English or NotDefined,
                // switches to Russian.
                Constant.SetLang(this, curLang == Constant.Languages.Russian ? Constant.Languages.English : Constant.Languages.Russian);
                ChangeLanguageManipulation();
                dialog.cancel();
            });
        }
        ImageButton limitTrackBtn = (ImageButton) dialog.findViewById(R.id.dialog_settings_ad_tracking);
        if (limitTrackBtn != null) {
            // The age is read when the dialog opens, and the click handler below uses that value.
            int age = Constant.GetSelectedAge(this);
            // The button is shown for minors and for players whose stored consent status is
            // Obtained or Required. Minors see the ad explanation, and adults reopen the consent
            // form.
            if (age < 18 || isGdpr) {
                if (lang == Constant.Languages.Russian)
                    limitTrackBtn.setImageResource(R.drawable.states_limit_ad_tracking_btn);
                else limitTrackBtn.setImageResource(R.drawable.states_limit_ad_tracking_btn_eng);

                limitTrackBtn.setOnClickListener(view1 -> {

                    Constant.playSound(this, "button_click");
                    if (age < 18) {
                        ShowUnderAgeDialog(null);
                        return;
                    }
                    ShowGdprForceDialog();
                });
            } else {
                // When the button is hidden, the weight sum drops to 9.3 and the main frame is set
                // to weight 5.7, so the remaining buttons fill the space.
                limitTrackBtn.setVisibility(View.GONE);
                LinearLayout mainLinear = (LinearLayout) dialog.findViewById(R.id.settingsMainLinear);
                if (mainLinear != null)
                    mainLinear.setWeightSum(9.3f);
                FrameLayout mainFrame = (FrameLayout) dialog.findViewById(R.id.settingsMainFrame);
                if (mainFrame != null) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 5.7f);
                    mainFrame.setLayoutParams(params);
                }
            }
        }
        ImageButton writeUsBtn = (ImageButton) dialog.findViewById(R.id.dialog_settings_writeus);
        if (writeUsBtn != null) {
            if (lang == Constant.Languages.Russian)
                writeUsBtn.setImageResource(R.drawable.states_write_to_us_btn);
            else writeUsBtn.setImageResource(R.drawable.states_write_to_us_btn_eng);
            writeUsBtn.setOnClickListener(view1 -> {
                Constant.playSound(this, "button_click");
                ShowWriteUsDialog(null);
            });
        }
        ImageButton shareBtn = (ImageButton) dialog.findViewById(R.id.dialog_settings_share);
        if (shareBtn != null) {
            if (lang == Constant.Languages.Russian)
                shareBtn.setImageResource(R.drawable.states_share_btn);
            else shareBtn.setImageResource(R.drawable.states_share_btn_eng);
            // When Constant.isSamsung is true, the share button is hidden and gets no click
            // handler.
            if (Constant.isSamsung)
                shareBtn.setVisibility(View.GONE);
            else shareBtn.setOnClickListener(view1 -> {
                Constant.playSound(this, "button_click");
                ShareFriends();
            });
        }
        ImageButton resetBtn = (ImageButton) dialog.findViewById(R.id.dialog_settings_reset);
        if (resetBtn != null) {
            if (lang == Constant.Languages.Russian)
                resetBtn.setImageResource(R.drawable.states_reset_btn);
            else resetBtn.setImageResource(R.drawable.states_reset_btn_en);
            resetBtn.setOnClickListener(view1 -> {
                Constant.playSound(StartActivity.this, "button_click");
                ShowResetDialog(null);
            });
        }
        dialog.show();
        if (window != null)
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Requests notification permission only on API 33 and above, where posting notifications needs
     * a runtime grant. If the permission is already granted, nothing happens. If the system says
     * an explanation should be shown, the explanation dialog comes first.
     */
    private void askNotificationPermission() {
        // This is only necessary for API level >= 33 (TIRAMISU)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) !=
                    PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                    showNotificationPermissionRationale();
                } else {
                    RequestPostPermission();
                }
            }
        }
    }

    /**
     * Explains why notifications are needed before the system request. It cannot be cancelled, so
     * the player must tap agree, which triggers the request, or close, which skips it.
     */
    private void showNotificationPermissionRationale() {

        Constant.Languages lang = Constant.GetLanguage(this);

        final Dialog dialog = new Dialog(StartActivity.this, R.style.cust_dialog_promo);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_push_permission);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        UpdateDialogWindow(window);

        ImageButton acceptBtn = dialog.findViewById(R.id.dialog_push_accept);
        if (acceptBtn != null) {
            if (lang == Constant.Languages.Russian)
                acceptBtn.setImageResource(R.drawable.states_agree_btn);
            else acceptBtn.setImageResource(R.drawable.states_agree_btn_eng);
            acceptBtn.setOnClickListener(v -> {
                Constant.playSound(this, "button_click");
                dialog.cancel();
                RequestPostPermission();
            });
        }

        ImageButton declineBtn = dialog.findViewById(R.id.dialog_push_decline);
        if (declineBtn != null) {
            if (lang == Constant.Languages.Russian)
                declineBtn.setImageResource(R.drawable.states_close_btn);
            else declineBtn.setImageResource(R.drawable.states_close_btn_eng);
            declineBtn.setOnClickListener(view12 -> {
                Constant.playSound(this, "button_click");
                dialog.cancel();
            });
        }

        AutoResizeTextView text = dialog.findViewById(R.id.dialog_push_text);
        if (text != null) {
            text.setTextSizeFull(17f, Constant.startDensity);
            if (lang == Constant.Languages.Russian)
                text.setTextAutoSize("Приложению необходимо разрешение на показ всплывающих уведомлений, чтобы сообщать вам о ежедневных наградах и непройденных уровнях.");
            else text.setTextAutoSize("The app requires permission to show push notifications to remind you about daily rewards and unsolved levels.");
        }

        dialog.show();
        if (window != null)
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Asks for POST_NOTIFICATIONS with request code 1. The answer comes back to the activity
     * through the standard permission result callback.
     */
    private void RequestPostPermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.POST_NOTIFICATIONS},
                1);
    }

    /**
     * Opens the system chooser with a recommendation text in the player's language. Taps less than
     * 2000 ms after an accepted tap are ignored. For example, a second tap 1.5 s later does
     * nothing. If no app can take the share, the resulting exception is caught and nothing further
     * happens.
     */
    private void ShareFriends() {
        if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
            return;
        }
        // The time is recorded before the intent is built, so a share that fails still starts the
        // 2-second pause.
        mLastClickTime = SystemClock.elapsedRealtime();
        Constant.Languages lang = Constant.GetLanguage(this);
        try {
            Intent sendIntent = new Intent();
            String resultShareText = "Хочу порекомендовать игру \"Загадки Ребусы Шарады\" на Android или на iOS.\n Ссылка на Google Play: https://play.google.com/store/apps/details?id=YOUR_APP_PACKAGE" +
                    "\nСсылка на iOS AppStore: https://apps.apple.com/app/idYOUR_APPSTORE_ID";
            if (lang == Constant.Languages.English)
                resultShareText = "I want to invite you to play the game \"Riddles, Rebuses and Two Pics\" for Android or iOS.\n Google Play: https://play.google.com/store/apps/details?id=YOUR_APP_PACKAGE\n" +
                        "AppStore: https://apps.apple.com/app/idYOUR_APPSTORE_ID";
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, resultShareText);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "EXTRA_SUBJECT");
            String shareLinkTxt = "Поделиться ссылкой";
            if (lang == Constant.Languages.English)
                shareLinkTxt = "Share link";
            startActivity(Intent.createChooser(sendIntent, shareLinkTxt));
        } catch (NullPointerException | ActivityNotFoundException | IllegalArgumentException e) {

        }
    }

    /**
     * Builds the contact dialog. The send button reads the typed text and passes it, together with
     * the dialog, to WriteToUsClick, which validates it and sends it.
     */
    public void ShowWriteUsDialog(View view) {
        final Dialog dialog = new Dialog(StartActivity.this, R.style.cust_dialog_promo);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_writetous);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        UpdateDialogWindow(window);
        final Constant.Languages lang = Constant.GetLanguage(StartActivity.this);
        ImageButton sendBtn = (ImageButton) dialog.findViewById(R.id.dialog_writeus_send);
        if (sendBtn != null) {
            if (lang == Constant.Languages.Russian)
                sendBtn.setImageResource(R.drawable.states_send_btn);
            else sendBtn.setImageResource(R.drawable.states_send_btn_eng);
            sendBtn.setOnClickListener(view1 -> {
                Constant.playSound(this, "button_click");
                String messageTxt = "";
                EditText messageTxtEdit = (EditText) dialog.findViewById(R.id.writeus_message_edit);
                if (messageTxtEdit != null)
                    messageTxt = messageTxtEdit.getText().toString();
                WriteToUsClick(messageTxt, dialog);
            });
        }
        AutoResizeTextView writeUsHeader = (AutoResizeTextView) dialog.findViewById(R.id.writeUsHeader);
        if (writeUsHeader != null) {
            writeUsHeader.setTextSizeFull(25f, Constant.startDensity);
            if (lang == Constant.Languages.Russian)
                writeUsHeader.setTextAutoSize("Напишите вопрос или сообщение");
            else writeUsHeader.setTextAutoSize("Write your message");
        }
        ImageButton returnBtn = (ImageButton) dialog.findViewById(R.id.dialog_writeus_close);
        if (returnBtn != null) {
            if (lang == Constant.Languages.Russian)
                returnBtn.setImageResource(R.drawable.states_close_btn);
            else returnBtn.setImageResource(R.drawable.states_close_btn_eng);
            returnBtn.setOnClickListener(view1 -> {
                Constant.playSound(StartActivity.this, "button_click");
                dialog.cancel();
            });
        }
        dialog.show();
        if (window != null)
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Sends the player's message to the server. It checks the connection, hides the keyboard,
     * rejects an empty message, then shows progress while the request runs. A failed send keeps
     * the dialog open with the text still in it, so the player can try again.
     */
    public void WriteToUsClick(String messageTxt, final Dialog dialog) {
        if (!CheckOnline()) return;
        final Constant.Languages lang = Constant.GetLanguage(StartActivity.this);
        // The message field lives in the dialog, not in the activity layout
        EditText messageTxtEdit = dialog != null
                ? (EditText) dialog.findViewById(R.id.writeus_message_edit)
                : (EditText) findViewById(R.id.writeus_message_edit);
        if (messageTxtEdit != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(messageTxtEdit.getWindowToken(), 0);
        }
        // Only an empty string is rejected here. A message made only of spaces passes this check
        // and is sent.
        if (messageTxt == null || messageTxt.isEmpty()) {
            String retStr = "Текстовое поле сообщения не может быть пустым";
            if (lang != Constant.Languages.Russian)
                retStr = "Enter your message";
            ShowInfoMessage(retStr);
            return;
        }
        Constant.createAndShowProgress(this);
        WriteToUsInfo info = new WriteToUsInfo();
        info.package_name = getPackageName();
        info.message = messageTxt;
        // The message is sent with user_id 0, the package name and the message text.
        info.user_id = 0;
        restService.getService().WriteToUs(info, new Callback<SimpleResult>() {
            @Override
            public void success(SimpleResult result, Response response) {
                // The progress indicator is closed on both success and failure before any toast is
                // shown.
                Constant.closeProgress(StartActivity.this);
                dialog.dismiss();
                if (lang == Constant.Languages.Russian)
                    Toast.makeText(StartActivity.this, "Сообщение отправлено", Toast.LENGTH_SHORT).show();
                else Toast.makeText(StartActivity.this, "Message send", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void failure(RetrofitError error) {
                Constant.closeProgress(StartActivity.this);
                if (lang == Constant.Languages.Russian)
                    Toast.makeText(StartActivity.this, "Ошибка соединения, попробуйте позднее", Toast.LENGTH_SHORT).show();
                else Toast.makeText(StartActivity.this, "Connection error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns whether a connection is present. When there is none, it also shows a "no internet"
     * message in the player's language, so callers can simply return.
     */
    private Boolean CheckOnline() {
        if (isOnline())
            return true;
        Constant.Languages lang = Constant.GetLanguage(this);
        if (lang == Constant.Languages.Russian)
            ShowInfoMessage("Нет доступа к интернету");
        else ShowInfoMessage("No internet connection");
        return false;
    }

    /**
     * The all-levels-completed message that onCreate opens when the showMessage extra is true.
     */
    public void ShowInfoMessage() {
        final Dialog dialog = new Dialog(StartActivity.this, R.style.cust_dialog_promo);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.info_dialog);
        Window window = dialog.getWindow();
        UpdateDialogWindow(window);
        AutoResizeTextView text = (AutoResizeTextView) dialog.findViewById(R.id.InfoTextView);
        if (text != null) {
            if (Constant.GetLanguage(this) == Constant.Languages.Russian)
                text.setTextAutoSize("Вы прошли все доступные уровни. Но не унывайте, скоро появятся новые!");
            else
                text.setTextAutoSize("You have completed all available levels. Don’t lose heart, though, – new levels are coming soon!");
        }
        ImageButton proceed = (ImageButton) dialog.findViewById(R.id.dialogButtonInfo);
        proceed.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
        if (window != null)
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * The rate prompt. "Rate" and "don't ask" both save isAsked as true, which stops later prompts
     * until checkPrefer sees a new version code. "Later" only sets rate_count back to 0, so the
     * count must climb back to 20.
     */
    public void AskRate() {
        final Dialog dialog = new Dialog(StartActivity.this, R.style.cust_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.ask_rate);
        Window window = dialog.getWindow();
        UpdateDialogWindow(window);
        Constant.Languages lang = Constant.GetLanguage(StartActivity.this);
        AutoResizeTextView text = (AutoResizeTextView) dialog.findViewById(R.id.askRateHeader);
        if (text != null) {
            if (lang == Constant.Languages.Russian)
                text.setTextAutoSize("Вам понравилась игра? Оцените в Google Play.");
            else text.setTextAutoSize("Did you enjoy the playing? Rate us on Google Play");
        }
        ImageButton ok = (ImageButton) dialog.findViewById(R.id.dialogButtonRate);
        if (ok != null) {
            if (lang == Constant.Languages.Russian)
                ok.setImageResource(R.drawable.states_rate_btn);
            else ok.setImageResource(R.drawable.states_rate_btn_eng);
            ok.setOnClickListener(view -> {
                Constant.playSound(StartActivity.this, "button_click");
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(StartActivity.this);
                SharedPreferences.Editor ed = pref.edit();
                ed.putBoolean("isAsked", true);
                ed.commit();
                dialog.dismiss();
                // Tries the store app's market URI first. If no app can handle it, the catch opens
                // the web page for the same package.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
            });
        }
        ImageButton cancel = (ImageButton) dialog.findViewById(R.id.dialogButtonCancelRate);
        if (cancel != null) {
            if (lang == Constant.Languages.Russian)
                cancel.setImageResource(R.drawable.states_dont_ask_btn);
            else cancel.setImageResource(R.drawable.states_dont_ask_btn_eng);
            cancel.setOnClickListener(v -> {
                Constant.playSound(this, "button_click");
                dialog.cancel();
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(StartActivity.this);
                SharedPreferences.Editor ed = pref.edit();
                ed.putBoolean("isAsked", true);
                ed.commit();
            });
        }
        ImageButton later = (ImageButton) dialog.findViewById(R.id.dialogButtonLater);
        if (later != null) {
            if (lang == Constant.Languages.Russian)
                later.setImageResource(R.drawable.states_ask_later_btn);
            else later.setImageResource(R.drawable.states_ask_later_btn_eng);
            later.setOnClickListener(v -> {
                Constant.playSound(this, "button_click");
                dialog.cancel();
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(StartActivity.this);
                SharedPreferences.Editor ed = pref.edit();
                ed.putInt("rate_count", 0);
                ed.commit();
            });
        }
        dialog.show();
        if (window != null)
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Returns true when the player has never answered the rate prompt or when the app's version
     * code differs from the stored one. If the package info cannot be read, it returns false. The
     * new version code is saved right away, so an update counts only on the first call after it.
     * For example, stored 0 and current 57 gives true and saves 57, and the next call depends on
     * isAsked alone.
     */
    private Boolean checkPrefer() {
        int versionCode = -1;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            if (packageInfo != null)
                versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException ex) {

        }
        if (versionCode == -1)
            return false;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(StartActivity.this);
        SharedPreferences.Editor ed = pref.edit();
        Boolean isUpgradeVersion = false;
        Boolean isAsked = pref.getBoolean("isAsked", false);
        int codeVersion = pref.getInt("codeVersion", 0);
        if (codeVersion != versionCode) {
            ed.putInt("codeVersion", versionCode);
            ed.commit();
            isUpgradeVersion = true;
        }
        if (!isAsked || isUpgradeVersion) {
            return true;
        }
        return false;
    }

    /**
     * True when an active network is connected or connecting. No network at all gives false.
     */
    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Moves to the game-choice screen. finish() runs before startActivity, so this menu is not
     * left on the back stack. The custom transition replaces the default animation.
     */
    public void StartChooseActivity(View view) {
        if (inProgress) return;
        Constant.playSound(this, "button_click");
        inProgress = true;
        finish();
        startActivity(new Intent(StartActivity.this, ChooseActivity.class));
        overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
    }

    /**
     * Makes the dialog window non-focusable before show(), so showing it does not bring the hidden
     * system bars back. It also applies the same immersive flags as the activity. Every caller
     * clears FLAG_NOT_FOCUSABLE after show() so the dialog can take keyboard focus.
     */
    private void UpdateDialogWindow(Window window) {
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    /**
     * Asks whether to leave the game. Yes finishes the activity. No closes only the dialog.
     * Cancelling the dialog, for example with back, also finishes the activity.
     */
    public void AskExit() {
        if (inProgress) return;
        Constant.playSound(StartActivity.this, "button_click");
        final Dialog dialog = new Dialog(StartActivity.this, R.style.cust_dialog_promo);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog);
        Window window = dialog.getWindow();
        UpdateDialogWindow(window);
        Constant.Languages lang = Constant.GetLanguage(this);
        TextView text = (TextView) dialog.findViewById(R.id.CustomTextView);
        if (lang == Constant.Languages.Russian)
            text.setText("Вы действительно хотите\nвыйти из игры?");
        else
        text.setText("Are you sure you want to\nexit the game?");
        ImageButton proceed = (ImageButton) dialog.findViewById(R.id.dialogButtonCustom);
        if (proceed != null) {
            if (lang == Constant.Languages.Russian)
                proceed.setImageResource(R.drawable.states_yes_btn);
            else proceed.setImageResource(R.drawable.states_yes_btn_eng);
            proceed.setOnClickListener(view -> {
                Constant.playSound(this, "button_click");
                dialog.dismiss();
                finish();
            });
        }
        ImageButton cancel = (ImageButton) dialog.findViewById(R.id.dialogButtonCancelCustom);
        if (cancel != null) {
            if (lang == Constant.Languages.Russian)
                cancel.setImageResource(R.drawable.states_no_btn);
            else cancel.setImageResource(R.drawable.states_no_btn_eng);
            cancel.setOnClickListener(view -> {
                Constant.playSound(this, "button_click");
                dialog.dismiss();
            });
        }
        // dismiss() does not trigger this listener, so the No button keeps the activity. Only a
        // cancel, through back or an outside tap, exits.
        dialog.setOnCancelListener(dialogInterface -> finish());
        dialog.show();
        if (window != null)
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Handles back in priority order: nothing while inProgress is set, then closing the
     * achievements overlay if it is open, and otherwise the exit prompt.
     */
    private void AddBackClickCallback() {
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (inProgress)
                    return;
                if (isAchivDialogOpen) {
                    CloseAchivmentsDialog(null);
                    return;
                }
                AskExit();
            }
        };
        this.getOnBackPressedDispatcher().addCallback(this, callback);
    }

    /**
     * Slides the promo panel up by its own height over 700 ms and makes it INVISIBLE when the
     * animation ends. ShowOurGames checks for INVISIBLE to decide whether to open the panel next
     * time.
     */
    public void ClosePromoDialog(View view) {
        final LinearLayout promoFrame = (LinearLayout) findViewById(R.id.start_scroll_frame);
        if (promoFrame == null) return;
        Constant.playSound(this, "button_click");

        TranslateAnimation goIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
        goIn.setDuration(700);
        goIn.setStartOffset(0);
        goIn.setInterpolator(new DecelerateInterpolator());
        goIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                promoFrame.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        promoFrame.startAnimation(goIn);
    }

    /**
     * Rebuilds the promo rows from Constant.adverts. When the list is null, every row is removed
     * and none is added.
     */
    public void UpdateAdvertList() {
        final ScrollView scrView = (ScrollView) findViewById(R.id.scrollView);
        if (scrView == null)
            return;
        // The work is posted to run after the scroll view has been laid out. Before layout,
        // getHeight returns 0, and every row would get zero height.
        scrView.post(() -> {
            // Each row is one seventh of the scroll view's height. For example, 700 px gives 100
            // px rows.
            int height = scrView.getHeight() / 7;
            LinearLayout linearList = (LinearLayout) findViewById(R.id.start_promo_linear);
            if (linearList != null && linearList.getChildCount() > 0)
                linearList.removeAllViews();
            if (Constant.adverts != null) {
                for (int t = 0; t < Constant.adverts.size(); t++) {
                    // The row's index in Constant.adverts becomes its id, and the row's more-info
                    // button later uses that index to open the promo dialog.
                    LinearLayout linear = getGameLinear(t, Constant.adverts.get(t), height);
                    if (linearList != null && linear != null)
                        linearList.addView(linear);
                }
            }
        });
    }

    /**
     * Builds one promo row: the icon, which ImageLoader fills from icon_image, the promo name in
     * bold, and a more-info button. The row has the height passed in and a 5-pixel top and bottom
     * margin.
     */
    private LinearLayout getGameLinear(int id, AndroidPromo promo, int height) {

        String resultUrl = promo.link;
        String name = promo.name;
        String iconUrl = promo.icon_image;

        LinearLayout rootLinearHorisontal = new LinearLayout(StartActivity.this);
        rootLinearHorisontal.setWeightSum(10);
        rootLinearHorisontal.setOrientation(LinearLayout.HORIZONTAL);
        rootLinearHorisontal.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams rootLineraParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        rootLinearHorisontal.setLayoutParams(rootLineraParams);
        LinearLayout linearHorisontal = new LinearLayout(StartActivity.this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 10);
        params.setMargins(0, 5, 0, 5);
        linearHorisontal.setLayoutParams(params);
        linearHorisontal.setWeightSum(5.0f);
        Constant.setBack(StartActivity.this, linearHorisontal, R.drawable.panel_dialog);
        linearHorisontal.setOrientation(LinearLayout.HORIZONTAL);

        SquareLayoutHorisontal squareLinear = new SquareLayoutHorisontal(StartActivity.this);
        LinearLayout.LayoutParams squareParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        squareLinear.setLayoutParams(squareParams);

        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        ImageButton iconImage = new ImageButton(StartActivity.this);
        iconImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iconImage.setBackgroundColor(ContextCompat.getColor(StartActivity.this, R.color.trans));
        iconImage.setLayoutParams(imageParams);
        ImageLoader imageLoader = new ImageLoader(getApplicationContext());
        imageLoader.DisplayImage(iconUrl, R.drawable.progress, iconImage);
        squareLinear.addView(iconImage);
        linearHorisontal.addView(squareLinear);

        LinearLayout linearVert = new LinearLayout(StartActivity.this);
        linearVert.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 5));
        linearVert.setOrientation(LinearLayout.VERTICAL);
        linearVert.setWeightSum(7);

        AutoResizeTextView nameText = new AutoResizeTextView(StartActivity.this);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 5); //define the params for the text view
        nameText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.header_size0));
        nameText.setLayoutParams(textParams);
        nameText.setTypeface(nameText.getTypeface(), Typeface.BOLD);
        nameText.setTextColor(ContextCompat.getColor(StartActivity.this, R.color.header_panel));

        nameText.setText(name);
        nameText.setClickable(true);

        linearHorisontal.addView(nameText);
        SquareLayoutHorisontal squareLinear2 = new SquareLayoutHorisontal(StartActivity.this);
        squareLinear2.setLayoutParams(squareParams);

        ImageButton moreInfoBtn = new ImageButton(StartActivity.this);
        moreInfoBtn.setLayoutParams(squareParams);
        moreInfoBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
        moreInfoBtn.setBackgroundColor(ContextCompat.getColor(StartActivity.this, R.color.trans));
        moreInfoBtn.setImageResource(R.drawable.states_more_info_btn);
        moreInfoBtn.setOnClickListener(view -> {
            Constant.playSound(this, "button_click");
            // The index is captured when the row is built. ShowPromoDialog checks it against the
            // list size at the time of the tap.
            ShowPromoDialog(id);
        });
        squareLinear2.addView(moreInfoBtn);
        linearHorisontal.addView(squareLinear2);
        rootLinearHorisontal.addView(linearHorisontal);

        return rootLinearHorisontal;
    }

    /**
     * Opens the promo overlay for one entry of Constant.adverts. A null list or an index outside 0
     * to size−1 returns without showing anything. The stub is inflated only once, and the close,
     * banner and store-link handlers are set again on every call.
     */
    private void ShowPromoDialog(int promoId) {
        if (Constant.adverts == null) return;
        if (promoId <= -1) return;
        if (promoId >= Constant.adverts.size()) return;
        if (!promoInflated) {
            promoInflated = true;
            ViewStub stub = (ViewStub) findViewById(R.id.promo_start_stub);
            stub.inflate();
        }
        LinearLayout promoDialog = (LinearLayout) findViewById(R.id.promoDialogStart);
        if (promoDialog == null) return;

        final ImageButton promoClose = (ImageButton) promoDialog.findViewById(R.id.dialogPromoCloseBtn);
        if (promoClose != null) {
            promoClose.setOnClickListener(view -> {
                Constant.playSound(this, "button_click");
                Constant.AlphaOutAnimation(promoDialog);
                promoDialogOpen = false;
            });
        }
        AutoResizeTextView promoHeader = (AutoResizeTextView) findViewById(R.id.dialogPromoHeader);
        if (promoHeader != null)
            promoHeader.setTextAutoSize(Constant.adverts.get(promoId).name);
        ImageButton promoBanner = (ImageButton) promoDialog.findViewById(R.id.dialogPromoBannerBtn);
        if (promoBanner != null) {
            ImageLoader imageLoader = new ImageLoader(getApplicationContext());
            imageLoader.DisplayImage(Constant.adverts.get(promoId).image, R.drawable.progress_big, promoBanner);
        }
        ImageButton goPromoBtn = (ImageButton) promoDialog.findViewById(R.id.dialogPromoAdvertBtn);
        if (goPromoBtn != null) {
            final Constant.Languages lang = Constant.GetLanguage(this);
            if (lang == Constant.Languages.Russian)
                goPromoBtn.setImageResource(R.drawable.states_go_to_gp_btn);
            else goPromoBtn.setImageResource(R.drawable.states_go_to_gp_btn_eng);
            goPromoBtn.setOnClickListener(view -> PromoClick(promoId));
        }
        Constant.AlphaComeAnimation(promoDialog);
        promoDialogOpen = true;
    }

    /**
     * Checks the index again because Constant.adverts may have been cleared or replaced, for
     * example by a language switch, between showing the overlay and the tap. Then it opens the
     * entry's link. If no app can open it, nothing happens.
     */
    private void PromoClick(int promoId) {
        Constant.playSound(this, "button_click");
        if (Constant.adverts == null) return;
        if (promoId <= -1) return;
        if (promoId >= Constant.adverts.size()) return;

        Uri address = Uri.parse(Constant.adverts.get(promoId).link);
        Intent linkIntent = new Intent(Intent.ACTION_VIEW, address);
        try {
            startActivity(linkIntent);
        } catch (ActivityNotFoundException e) {

        }
    }

    /**
     * Toggles the promo panel. When it is INVISIBLE, it is made visible first, so the slide-down
     * from one panel height above is drawn. Otherwise, it slides up over 700 ms and is hidden when
     * the animation ends.
     */
    public void ShowOurGames(View view) {
        Constant.playSound(this, "button_click");
        final LinearLayout promoFrame = (LinearLayout) findViewById(R.id.start_scroll_frame);
        if (promoFrame == null) return;
        if (promoFrame.getVisibility() == View.INVISIBLE) {
            promoFrame.setVisibility(View.VISIBLE);
            TranslateAnimation goIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            goIn.setDuration(700);
            goIn.setStartOffset(0);
            goIn.setInterpolator(new DecelerateInterpolator());
            promoFrame.startAnimation(goIn);
        } else {
            TranslateAnimation goIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
            goIn.setDuration(700);
            goIn.setStartOffset(0);
            goIn.setInterpolator(new DecelerateInterpolator());
            goIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    promoFrame.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            promoFrame.startAnimation(goIn);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Opens the leaderboards for adults only. Minors get a "not available" message. isRating is
     * set on the play service before showLeaderboard is called.
     */
    public void GoToLeaders(View view) {
        if (inProgress)
            return;
        Constant.playSound(this, "button_click");
        Constant.Languages lang = Constant.GetLanguage(this);
        if (!Constant.IsAdult(StartActivity.this)) {
            if (lang == Constant.Languages.Russian)
                Constant.ShowInfoMessage(StartActivity.this, "Рейтинги недоступны");
            else Constant.ShowInfoMessage(StartActivity.this, "Ratings not available");
            return;
        }

        playService.isRating = true;
        playService.showLeaderboard(StartActivity.this);
    }

    /**
     * Forwards every result to playService, so its sign-in and leaderboard flows receive what they
     * started.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        playService.activityResult(requestCode, resultCode, data, this);
    }

    /**
     * Frees the background of the start_head view through the App class and runs Constant's
     * cleanup. Any exception from either step is ignored, so destruction finishes either way.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            App app = (App) getApplication();
            app.unloadBackground(findViewById(R.id.start_head));
            Constant.onDestroy(this);
        } catch (Exception ignored) {

        }
    }
}
