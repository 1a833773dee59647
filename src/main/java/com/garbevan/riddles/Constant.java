/*
 * Keeps the game's progress, diamonds, points, one-time flags, consent and achievement counters in
 * the default shared preferences, and holds the ad, sound, dialog and fade helpers the screens
 * share. Stored values are read and written through static accessors. Per-game values build their
 * key from a base name, the game type and a language suffix, so each type and language keeps its
 * own level and last question id. Counters go through addCount and addAchiv, which read the stored
 * value, add to it and write it back with apply. Static fields hold process-wide state, including
 * the progress dialog and the context that opened it, which closeProgress or onDestroy must
 * release.
 */
package com.garbevan.riddles;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.appodeal.ads.Appodeal;
import com.appodeal.consent.ConsentStatus;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

/**
 * The app's stored progress, settings and achievements, kept in the default preferences so that
 * a reset wipes them, and the helpers the screens share.
 */
public class Constant {

    /**
     * NotDefined means that no choice is stored and that the system locale is neither Russian nor
     * English; GetLanguage never returns it.
     */
    public enum Languages { Russian, English, NotDefined }

    /**
     * The names are used as intent extras and in preference keys.
     */
    public enum gameType { zagadki, rebusi, sharadi, cubraya }

    public static final boolean isSamsung = false;
    public static final boolean isHuawei = false;
    public static final boolean isAppodeal = true;

    public static final String AppodealKey = "YOUR_APPODEAL_APP_KEY";
    public static final String policyLink = "https://garbevan.example/policy";
    public static final String policyLinkEng = "https://garbevan.example/policy_en";
    public static final String VKApiVersion = "5.131";

    /**
     * These flags live only in memory, so unlike the preference values they reset whenever the
     * process restarts.
     */
    public static float startDensity = 1f;
    public static boolean densityTaked = false;
    public static boolean isFromGame = false;
    public static boolean gamePlayed = false;
    public static boolean isStart = true;

    /**
     * RestService reads this field when it is constructed, so a later change only affects services
     * built after it.
     */
    public static String ServerLink = FallbackServerLink();
    public static boolean ServerLoaded = false;

    /**
     * Stays null until promos are loaded; isShowPromo tests only for non-null, so an empty list
     * still counts as loaded.
     */
    public static ArrayList<AndroidPromo> adverts = null;
    public static int promoId = -1;
    public static boolean promoLoadedServer = false;

    /**
     * Milliseconds of the last credited purchase; the starting 0 lets the first LastBuyTimeOk
     * check pass.
     */
    public static long lastAfterBuyTime = 0;

    /**
     * At most one progress dialog is kept, together with the context that created it, so onDestroy
     * can tell whether the closing activity owns it.
     */
    private static Dialog progressDialog;
    private static Context progressOwner;

    /**
     * The apps server used when none is resolved; the riddles.server system property points it
     * at another machine.
     */
    public static String FallbackServerLink() {
        return System.getProperty("riddles.server", "http://203.0.113.10:153/");
    }

    /**
     * Every accessor uses this one preference file, so all key names share one namespace and must
     * not collide.
     */
    private static SharedPreferences prefs(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    /**
     * Suffix of the keys kept per language, the same as GameActivity's saved-question keys.
     */
    private static String langCode(Languages lang) {
        // Russian and NotDefined both give the empty suffix and therefore share keys; for example
        // key("level_", zagadki, English) builds "level_zagadki_eng".
        return lang == Languages.English ? "_eng" : "";
    }

    private static String key(String name, gameType type, Languages lang) {
        return name + type.name() + langCode(lang);
    }

    // Language

    public static Languages GetLanguageStart(Context ctx) {
        // Returns NotDefined when nothing is stored; a stored value must be an enum name, as
        // SetLang writes it, because valueOf throws IllegalArgumentException on any other string.
        return Languages.valueOf(prefs(ctx).getString("language", Languages.NotDefined.name()));
    }

    public static Languages GetSystemLanguage() {
        // Only the language code is compared, so country variants such as ru_RU and ru_UA map to
        // the same language.
        String lang = Locale.getDefault().getLanguage();
        if (lang.equals("ru"))
            return Languages.Russian;
        if (lang.equals("en"))
            return Languages.English;
        return Languages.NotDefined;
    }

    public static void SetLang(Context ctx, Languages lang) {
        prefs(ctx).edit().putString("language", lang.name()).apply();
    }

    public static Languages GetLanguage(Context ctx) {
        // The order is the stored choice, then the system locale, then English; on a German device
        // with nothing stored this returns English.
        Languages lang = GetLanguageStart(ctx);
        if (lang == Languages.NotDefined)
            lang = GetSystemLanguage();
        return lang == Languages.NotDefined ? Languages.English : lang;
    }

    // Progress

    public static int GetLevel(Context ctx, gameType type, Languages lang) {
        // A game type and language with no stored level start at level 1.
        return prefs(ctx).getInt(key("level_", type, lang), 1);
    }

    /**
     * Also counts rate_count, which StartActivity reads for its rate prompt.
     */
    public static void AddLevel(Context ctx, gameType type, Languages lang) {
        // Both values are written through one editor, so they are saved together; for example
        // level 4 with rate_count 0 becomes level 5 with rate_count 1.
        SharedPreferences p = prefs(ctx);
        p.edit().putInt(key("level_", type, lang), GetLevel(ctx, type, lang) + 1)
                .putInt("rate_count", p.getInt("rate_count", 0) + 1).apply();
    }

    public static long GetLastId(Context ctx, gameType type, Languages lang) {
        // The default 0 means nothing has been played yet; DbAdapter's getNext then returns the
        // first row, because AUTOINCREMENT ids start at 1.
        return prefs(ctx).getLong(key("last_id_", type, lang), 0);
    }

    public static void SetLastId(Context ctx, long id, gameType type, Languages lang) {
        prefs(ctx).edit().putLong(key("last_id_", type, lang), id).apply();
    }

    // Diamonds and points

    private static int addCount(Context ctx, String name, int delta) {
        // Returns the new total without waiting for the disk write; delta may be negative and
        // nothing stops the total below zero, so DecreaseCoinsCount(5) on 3 stored coins stores
        // -2.
        int total = prefs(ctx).getInt(name, 0) + delta;
        prefs(ctx).edit().putInt(name, total).apply();
        return total;
    }

    public static int AddCoinsCount(Context ctx, int delta) {
        return addCount(ctx, "coins", delta);
    }

    public static int GetCoinsCount(Context ctx) {
        return prefs(ctx).getInt("coins", 0);
    }

    public static void DecreaseCoinsCount(Context ctx, int count) {
        addCount(ctx, "coins", -count);
    }

    public static int AddPointsCount(Context ctx, int delta) {
        return addCount(ctx, "points", delta);
    }

    // Flags that are true once

    private static boolean once(Context ctx, String name) {
        // Returns true only on the first call for a name and records the flag at the same time, so
        // testing the flag also consumes it.
        if (prefs(ctx).getBoolean(name, false))
            return false;
        prefs(ctx).edit().putBoolean(name, true).apply();
        return true;
    }

    public static boolean FirstStart(Context ctx) {
        return once(ctx, "first_start");
    }

    public static boolean FirstStartVer8(Context ctx) {
        return once(ctx, "first_start_ver8");
    }

    public static boolean IsFirstStartVer1042Policy(Context ctx) {
        return once(ctx, "first_start_ver1042_policy");
    }

    public static boolean GetFirstUsingOpenOne(Context ctx, Languages lang) {
        // True until SetFirstUsingOpenOne is called for the same language; Russian and NotDefined
        // share this flag.
        return !prefs(ctx).getBoolean("open_one_used" + langCode(lang), false);
    }

    public static void SetFirstUsingOpenOne(Context ctx, Languages lang) {
        prefs(ctx).edit().putBoolean("open_one_used" + langCode(lang), true).apply();
    }

    // Age and consent

    public static int GetSelectedAge(Context ctx) {
        return prefs(ctx).getInt("selected_age", 0);
    }

    public static void SetSelectedAge(Context ctx, int age) {
        prefs(ctx).edit().putInt("selected_age", age).apply();
    }

    public static boolean IsAdult(Context ctx) {
        // The stored default of 0 counts as not adult.
        return GetSelectedAge(ctx) >= 18;
    }

    public static boolean GetConsentAsked(Context ctx) {
        return prefs(ctx).getBoolean("consent_asked", false);
    }

    public static void SetConsentAsked(Context ctx) {
        prefs(ctx).edit().putBoolean("consent_asked", true).apply();
    }

    public static void SetConsentAccept(Context ctx, boolean accept) {
        prefs(ctx).edit().putBoolean("consent_accept", accept).apply();
    }

    public static ConsentStatus GetGdprStatus(Context ctx) {
        // Matches on the library's status name; an empty or unknown stored string gives Unknown.
        String name = prefs(ctx).getString("gdpr_status", "");
        for (ConsentStatus status : ConsentStatus.values()) {
            if (status.getStatusName().equals(name))
                return status;
        }
        return ConsentStatus.Unknown;
    }

    public static void SetGdprStatus(Context ctx, String statusName) {
        prefs(ctx).edit().putString("gdpr_status", statusName).apply();
    }

    /**
     * AdMob's max_ad_content_rating for the selected age.
     */
    public static String GetContentRating(Context ctx) {
        // Worked cases: ages 0 and 12 give G, 13 to 15 give PG, 16 and 17 give T, and 18 or more
        // give MA.
        int age = GetSelectedAge(ctx);
        if (age < 13)
            return "G";
        if (age < 16)
            return "PG";
        if (age < 18)
            return "T";
        return "MA";
    }

    // Achievements: status 0 is locked, 1 claimable, 2 claimed

    /**
     * Adds to a counter that stops at its target; reaching the target makes the reward
     * claimable unless it was already claimed.
     */
    private static void addAchiv(Context ctx, String name, int count, int target) {
        SharedPreferences p = prefs(ctx);
        // Progress is clipped at the target; with a target of 100, a stored 95 plus 20 stores 100,
        // and a stored 99 plus 1 reaches the target and sets status 1 if the reward was not
        // claimed.
        int value = Math.min(p.getInt(name, 0) + count, target);
        SharedPreferences.Editor ed = p.edit().putInt(name, value);
        if (value >= target && p.getInt(name + "_status", 0) != 2)
            ed.putInt(name + "_status", 1);
        ed.apply();
    }

    private static int getAchiv(Context ctx, String name) {
        return prefs(ctx).getInt(name, 0);
    }

    private static int getAchivStatus(Context ctx, String name) {
        return prefs(ctx).getInt(name + "_status", 0);
    }

    private static void setAchivStatus(Context ctx, String name, int status) {
        prefs(ctx).edit().putInt(name + "_status", status).apply();
    }

    public static int GetAchivVideo10(Context ctx) {
        return getAchiv(ctx, "achiv_video10");
    }

    public static void AddAchivVideo10(Context ctx) {
        addAchiv(ctx, "achiv_video10", 1, 10);
    }

    public static int GetAchivVideo10Status(Context ctx) {
        return getAchivStatus(ctx, "achiv_video10");
    }

    public static void SetAchivVideo10Status(Context ctx, int status) {
        setAchivStatus(ctx, "achiv_video10", status);
    }

    public static int GetAchivLifeline20(Context ctx) {
        return getAchiv(ctx, "achiv_lifeline20");
    }

    public static void AddAchivLifeline20(Context ctx) {
        addAchiv(ctx, "achiv_lifeline20", 1, 20);
    }

    public static int GetAchivLifeline20Status(Context ctx) {
        return getAchivStatus(ctx, "achiv_lifeline20");
    }

    public static void SetAchivLifeline20Status(Context ctx, int status) {
        setAchivStatus(ctx, "achiv_lifeline20", status);
    }

    // The three level achievements aim at 100/300/800 levels in Russian and 100/200/300 in English.

    public static int GetAchivLevel100(Context ctx, Languages lang) {
        return getAchiv(ctx, "achiv_level100" + langCode(lang));
    }

    public static void AddAchivLevel100(Context ctx, int count, Languages lang) {
        addAchiv(ctx, "achiv_level100" + langCode(lang), count, 100);
    }

    public static int GetAchivLevel100Status(Context ctx, Languages lang) {
        return getAchivStatus(ctx, "achiv_level100" + langCode(lang));
    }

    public static void SetAchivLevel100Status(Context ctx, int status, Languages lang) {
        setAchivStatus(ctx, "achiv_level100" + langCode(lang), status);
    }

    public static int GetAchivLevel300(Context ctx, Languages lang) {
        return getAchiv(ctx, "achiv_level300" + langCode(lang));
    }

    public static void AddAchivLevel300(Context ctx, int count, Languages lang) {
        addAchiv(ctx, "achiv_level300" + langCode(lang), count, lang == Languages.Russian ? 300 : 200);
    }

    public static int GetAchivLevel300Status(Context ctx, Languages lang) {
        return getAchivStatus(ctx, "achiv_level300" + langCode(lang));
    }

    public static void SetAchivLevel300Status(Context ctx, int status, Languages lang) {
        setAchivStatus(ctx, "achiv_level300" + langCode(lang), status);
    }

    public static int GetAchivLevel800(Context ctx, Languages lang) {
        return getAchiv(ctx, "achiv_level800" + langCode(lang));
    }

    public static void AddAchivLevel800(Context ctx, int count, Languages lang) {
        addAchiv(ctx, "achiv_level800" + langCode(lang), count, lang == Languages.Russian ? 800 : 300);
    }

    public static int GetAchivLevel800Status(Context ctx, Languages lang) {
        return getAchivStatus(ctx, "achiv_level800" + langCode(lang));
    }

    public static void SetAchivLevel800Status(Context ctx, int status, Languages lang) {
        setAchivStatus(ctx, "achiv_level800" + langCode(lang), status);
    }

    /**
     * Joining the group pays its diamonds at once, so the membership is recorded as already
     * rewarded.
     */
    public static void AddAchivVkGroup(Context ctx) {
        prefs(ctx).edit().putInt("achiv_vk_group", 1).putInt("achiv_vk_group_status", 2).apply();
    }

    public static int GetAchivVkGroup(Context ctx) {
        return getAchiv(ctx, "achiv_vk_group");
    }

    public static int GetAchivVkGroupStatus(Context ctx) {
        return getAchivStatus(ctx, "achiv_vk_group");
    }

    public static boolean CheckAchivAvailable(Context ctx, Languages lang) {
        // Only status 1 (claimable) counts, not locked or claimed rewards; the three level
        // statuses are checked for the given language, the other three are shared by all
        // languages.
        return GetAchivVideo10Status(ctx) == 1 || GetAchivLifeline20Status(ctx) == 1
                || GetAchivLevel100Status(ctx, lang) == 1 || GetAchivLevel300Status(ctx, lang) == 1
                || GetAchivLevel800Status(ctx, lang) == 1 || GetAchivVkGroupStatus(ctx) == 1;
    }

    /**
     * False the first time for a language, then stored as shown.
     */
    public static boolean MessageAchivShowed(Context ctx, Languages lang) {
        return !once(ctx, "achiv_message_showed" + langCode(lang));
    }

    /**
     * Counts the questions of a game type solved without hints.
     */
    public static void AddAchivWithoutLife(Context ctx, gameType type) {
        // The key has no language suffix and no cap, so both languages add to the same counter for
        // a type.
        addCount(ctx, "without_life_" + type.name(), 1);
    }

    // Other stored values

    public static boolean GetJoinGroup(Context ctx) {
        return prefs(ctx).getBoolean("join_group", false);
    }

    public static void SetJoinGroup(Context ctx) {
        prefs(ctx).edit().putBoolean("join_group", true).apply();
    }

    public static int GetGiftSize(Context ctx) {
        return prefs(ctx).getInt("gift_size", 0);
    }

    public static void SetGiftSize(Context ctx, int size) {
        prefs(ctx).edit().putInt("gift_size", size).apply();
    }

    public static boolean GetSounded(Context ctx) {
        // Sound is on until the player turns it off.
        return prefs(ctx).getBoolean("sound", true);
    }

    public static void SetSoundPreference(Context ctx, boolean sound) {
        prefs(ctx).edit().putBoolean("sound", sound).apply();
    }

    // Ads

    public static void InitAdvert(Activity activity) {
        // The consent flag passed here is the stored consent_accept value, which stays false until
        // SetConsentAccept(true) has run.
        Appodeal.initialize(activity, AppodealKey, Appodeal.BANNER | Appodeal.INTERSTITIAL | Appodeal.REWARDED_VIDEO,
                prefs(activity).getBoolean("consent_accept", false));
    }

    public static void LoadInterstitial(Activity activity) {
        // This only requests caching; ShowAdvert later shows the interstitial only if it has
        // finished loading and otherwise does nothing.
        Appodeal.cache(activity, Appodeal.INTERSTITIAL);
    }

    public static void ShowAdvert(Activity activity) {
        if (Appodeal.isLoaded(Appodeal.INTERSTITIAL))
            Appodeal.show(activity, Appodeal.INTERSTITIAL);
    }

    public static boolean RewardedIsLoaded() {
        return Appodeal.isLoaded(Appodeal.REWARDED_VIDEO);
    }

    public static void ShowRewardedAdvert(Activity activity) {
        // Unlike ShowAdvert, this does not check loading first; RewardedIsLoaded is the check for
        // that.
        Appodeal.show(activity, Appodeal.REWARDED_VIDEO);
    }

    public static boolean isShowPromo(Context ctx) {
        return adverts != null;
    }

    // Purchases

    public static long GetNowTime() {
        return System.currentTimeMillis();
    }

    /**
     * False for two seconds after a purchase was credited, so that it is not credited twice.
     */
    public static boolean LastBuyTimeOk() {
        // With a purchase credited at time t, a call at t+1500 ms returns false and a call at
        // t+2001 ms returns true.
        return GetNowTime() - lastAfterBuyTime > 2000;
    }

    // UI helpers

    public static void playSound(Context ctx, String name) {
        if (!GetSounded(ctx))
            return;
        // The sound is found by its raw resource name at run time; an unknown name gives id 0 and
        // nothing plays.
        int id = ctx.getResources().getIdentifier(name, "raw", ctx.getPackageName());
        MediaPlayer player = id == 0 ? null : MediaPlayer.create(ctx, id);
        if (player == null)
            return;
        // The player releases itself when it finishes, so no reference to it needs to be kept.
        player.setOnCompletionListener(MediaPlayer::release);
        player.start();
    }

    public static void ShowInfoMessage(Context ctx, String message) {
        final Dialog dialog = new Dialog(ctx, R.style.cust_dialog_promo);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.info_dialog);
        Window window = dialog.getWindow();
        if (window != null) {
            // The window cannot take focus while it is shown with the hidden-bar flags; the flag
            // is cleared after show so the button can receive input.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
        AutoResizeTextView text = (AutoResizeTextView) dialog.findViewById(R.id.InfoTextView);
        if (text != null)
            text.setTextAutoSize(message);
        ImageButton proceed = (ImageButton) dialog.findViewById(R.id.dialogButtonInfo);
        proceed.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
        if (window != null)
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    public static void createAndShowProgress(Context ctx) {
        // A second call while a dialog is showing is ignored, even when it comes from another
        // context, and the first owner stays recorded.
        if (progressDialog != null && progressDialog.isShowing())
            return;
        progressOwner = ctx;
        progressDialog = new Dialog(ctx, R.style.cust_dialog_promo);
        progressDialog.setContentView(new ProgressBar(ctx));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void closeProgress(Context ctx) {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        // Both fields are cleared even when nothing was showing, so the old context is no longer
        // held.
        progressDialog = null;
        progressOwner = null;
    }

    public static void AlphaComeAnimation(View view) {
        // The view is made visible before the 300 ms fade starts, otherwise the fade-in would not
        // be seen.
        view.setVisibility(View.VISIBLE);
        AlphaAnimation anim = new AlphaAnimation(0f, 1f);
        anim.setDuration(300);
        view.startAnimation(anim);
    }

    public static void AlphaOutAnimation(final View view) {
        AlphaAnimation anim = new AlphaAnimation(1f, 0f);
        anim.setDuration(300);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The view is hidden only when the fade ends, so it keeps its place in the layout
                // during the 300 ms.
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(anim);
    }

    /**
     * Takes a drawable or a colour resource.
     */
    public static void setBack(Context ctx, View view, int res) {
        view.setBackground(ContextCompat.getDrawable(ctx, res));
    }

    public static String GetResultText(Languages lang) {
        String[] words = lang == Languages.Russian
                ? new String[]{"Отлично!", "Молодец!", "Великолепно!", "Так держать!"}
                : new String[]{"Excellent!", "Well done!", "Great!", "Brilliant!"};
        // A new Random picks one of the four phrases with equal chance; every language except
        // Russian gets the English phrases.
        return words[new Random().nextInt(words.length)];
    }

    /**
     * Drops the progress dialog that belongs to the closing activity.
     */
    public static void onDestroy(Activity activity) {
        // The dialog is closed only if this activity opened it, so a dialog already opened by the
        // next screen stays up.
        if (progressOwner == activity)
            closeProgress(activity);
    }
}
