/*
 * Drives the start screen under Robolectric. Each test sets up a player or a first launch and
 * starts StartActivity through the base class's helpers, then taps views, calls handler methods by
 * name or presses back. It then checks the dialogs, toasts, started intents and values stored
 * through Constant. Several tests set Constant's static fields directly (adverts,
 * promoLoadedServer, isFromGame, ServerLoaded, ServerLink) to force a reload or a path, and the
 * promo and write-to-us tests talk to the base class's server. Work handed to other threads or
 * posted to the main looper is awaited with waitFor, idle or settle before asserting.
 */
package com.garbevan.riddles;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.appodeal.ads.Appodeal;
import com.appodeal.consent.ConsentStatus;
import com.google.android.gms.games.Games;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class StartScreenTest extends AppTestBase {

    /**
     * With the device locale German, the first start offers the language choice. After English is
     * picked, the age dialog follows: it refuses age 0 but accepts 60, then stores language, age
     * and consent and starts the ads.
     */
    @Test
    @Config(qualifiers = "de")
    public void firstLaunchAsksLanguageAgeAndConsentThenStartsAds() {
        start(StartActivity.class);
        click(dialog(), R.id.dialog_language_english_btn);
        Dialog age = dialog();
        click(age, R.id.dialogAgeConfirm);
        assertTrue("confirm does nothing at 0", age.isShowing());
        // getSpans finds the link spans overlapping the first 100 characters of the policy text;
        // if none were found, links[0] would throw and fail the test as well.
        URLSpan[] links = ((Spanned) ((android.widget.TextView) age.findViewById(R.id.dialogAgePolicy)).getText())
                .getSpans(0, 100, URLSpan.class);
        assertEquals(Constant.policyLinkEng, links[0].getURL());

        ((SeekBar) age.findViewById(R.id.dialogAgeSeekBar)).setProgress(60);
        // Moving the seek bar to 60 shows "60+" in the counter, while the stored age checked below
        // is the plain 60.
        assertEquals("60+", text(age, R.id.dialogAgeCount));
        click(age, R.id.dialogAgeConfirm);
        // The checks below need ConsentManager's callbacks, which it posts to the main looper, to
        // have run by now.
        idle();

        assertFalse(age.isShowing());
        assertEquals(Constant.Languages.English, Constant.GetLanguageStart(context));
        assertEquals(60, Constant.GetSelectedAge(context));
        assertEquals(ConsentStatus.Obtained, Constant.GetGdprStatus(context));
        // Appodeal reports BANNER initialized only after initialize was called with that type, so
        // this shows the ads were started once consent was obtained.
        assertTrue(Appodeal.isInitialized(Appodeal.BANNER));
        assertEquals(50, Constant.GetCoinsCount(context));
        start(StartActivity.class);
        assertEquals("the first-start gift comes once", 50, Constant.GetCoinsCount(context));
    }

    @Test
    public void launcherStartsTheStartScreenAndPlayOpensThePicker() {
        player(Constant.Languages.English, 30);
        // The package manager resolves the launch intent from the manifest, so this checks the
        // launcher entry itself rather than assuming it.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(StartActivity.class.getName(), launch.getComponent().getClassName());
        StartActivity activity = start(StartActivity.class, launch);
        click(activity, R.id.start_playgame);
        assertEquals(ChooseActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        // The start screen finishes itself after starting the picker, so it does not stay
        // underneath it.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void claimableAchievementPaysOnceAndIsDone() throws Exception {
        player(Constant.Languages.Russian, 30);
        // AddAchivLevel100 records 100 solved levels for Russian, which fills the 100-level
        // achievement and makes its reward claimable.
        Constant.AddAchivLevel100(context, 100, Constant.Languages.Russian);
        StartActivity activity = start(StartActivity.class);
        click(activity, R.id.start_achiv_local);

        assertEquals("Угадать 100 уровней (100/100)", text(activity, R.id.achiv2));
        assertEquals("Нажмите на алмазы, чтобы собрать награду за достижение", text(dialog(), R.id.InfoTextView));
        ImageButton reward = activity.findViewById(R.id.achiv2btn);
        assertTrue(reward.isEnabled());
        reward.performClick();
        assertEquals(50, Constant.GetCoinsCount(context));
        // Status 2 is the stored mark of a claimed reward; the disabled button checked next goes
        // with it.
        assertEquals(2, Constant.GetAchivLevel100Status(context, Constant.Languages.Russian));
        assertFalse(reward.isEnabled());

        // Closing and reopening through the named handlers checks that the reopened list takes the
        // claimed state from what is stored, not from the earlier click.
        clickHandler(activity, "CloseAchivmentsDialog");
        settle();
        assertEquals(View.GONE, activity.findViewById(R.id.achivStartDialog).getVisibility());
        clickHandler(activity, "ShowAchivments");
        assertFalse("a claimed reward stays claimed", activity.findViewById(R.id.achiv2btn).isEnabled());
    }

    @Test
    public void achievementRowsFollowLanguageAndAge() {
        player(Constant.Languages.English, 12);
        StartActivity activity = start(StartActivity.class);
        click(activity, R.id.start_achiv_local);
        // For a 12-year-old English player, both the video row and the group row are hidden, while
        // the level rows still show their 0 counts.
        assertEquals(View.GONE, activity.findViewById(R.id.dialog_achiv_video_linear).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.achiv_group_linear).getVisibility());
        assertEquals("Guess 200 levels (0/200)", text(activity, R.id.achiv3));
        assertEquals("Guess 300 levels (0/300)", text(activity, R.id.achiv4));
    }

    @Test
    public void settingsSwitchSoundAndLanguage() throws Exception {
        player(Constant.Languages.Russian, 30);
        StartActivity activity = start(StartActivity.class);
        LinearLayout list = activity.findViewById(R.id.start_promo_linear);
        // Waits for the first promo list before switching, so the later wait cannot pass on this
        // Russian list instead of the reloaded one.
        waitFor(() -> list.getChildCount() == 2);
        clickHandler(activity, "SettingsClick");
        Dialog settings = dialog();
        click(settings, R.id.dialog_settings_sound);
        // One tap turns sound off, so sound was on for this player at the start.
        assertFalse(Constant.GetSounded(context));
        click(settings, R.id.dialog_settings_change_language);
        assertFalse(settings.isShowing());
        // Changing from Russian gives English and closes the dialog; the screen's texts, the group
        // button and the promos then follow the new language.
        assertEquals(Constant.Languages.English, Constant.GetLanguage(context));
        assertEquals("Our games", text(activity, R.id.start_ourgames_header));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.start_vk).getVisibility());
        waitFor(() -> Constant.adverts != null && list.getChildCount() == 2);
        // In the promo data, English is lang 1; the promo test further on expects 0 for Russian.
        assertTrue("the promos of the new language", Constant.adverts.stream().allMatch(p -> p.lang == 1));
    }

    @Test
    public void adTrackingExplainsToChildrenAndAsksAdultsAgain() throws Exception {
        player(Constant.Languages.English, 12);
        StartActivity activity = start(StartActivity.class);
        clickHandler(activity, "SettingsClick");
        // For a 12-year-old, the ad tracking row opens the underage dialog instead of a consent
        // form.
        click(dialog(), R.id.dialog_settings_ad_tracking);
        assertNotNull(dialog().findViewById(R.id.dialog_underage_text));

        Constant.SetSelectedAge(context, 30);
        clickHandler(activity, "SettingsClick");
        // At 30, with the consent status that player() stored, the row is hidden.
        assertEquals(View.GONE, dialog().findViewById(R.id.dialog_settings_ad_tracking).getVisibility());
        Constant.SetGdprStatus(context, ConsentStatus.Required.getStatusName());
        clickHandler(activity, "SettingsClick");
        // With the status stored as Required, the banners are still not started at this point.
        assertFalse(Appodeal.isInitialized(Appodeal.BANNER));
        click(dialog(), R.id.dialog_settings_ad_tracking);
        idle();
        // ConsentManager records each answered form under "answered" in that preferences file, so
        // this proves the form went through it before the banners started.
        assertTrue("the consent form was answered",
                context.getSharedPreferences("consent_stand_in", 0).getBoolean("answered", false));
        assertTrue(Appodeal.isInitialized(Appodeal.BANNER));
    }

    /**
     * Opens write-to-us from settings, types the message and taps send; it returns the write
     * dialog so callers can check whether the send closed it.
     */
    private Dialog writeToUs(StartActivity activity, String message) throws Exception {
        clickHandler(activity, "SettingsClick");
        click(dialog(), R.id.dialog_settings_writeus);
        Dialog write = dialog();
        ((EditText) write.findViewById(R.id.writeus_message_edit)).setText(message);
        click(write, R.id.dialog_writeus_send);
        return write;
    }

    @Test
    public void writeToUsDeliversTheMessage() throws Exception {
        player(Constant.Languages.English, 30);
        StartActivity activity = start(StartActivity.class);
        Dialog write = writeToUs(activity, "Level 3 is too hard");
        // Sending is asynchronous, so the test waits until the server holds a message and the
        // dialog has closed, which together mark a successful send.
        waitFor(() -> !server.messages.isEmpty() && !write.isShowing());
        assertEquals("Level 3 is too hard", server.messages.get(server.messages.size() - 1).message);
        // Each message carries the app's package name along with its text.
        assertEquals("com.garbevan.riddles", server.messages.get(server.messages.size() - 1).package_name);
        assertEquals("Message send", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void writeToUsRefusesEmptyOfflineAndFailedSends() throws Exception {
        player(Constant.Languages.English, 30);
        StartActivity activity = start(StartActivity.class);
        // An empty message is refused on the device with an info dialog, before anything is sent.
        writeToUs(activity, "");
        assertEquals("Enter your message", text(dialog(), R.id.InfoTextView));

        // Blanks pass the device's check, but the server answers with a failure; that shows as
        // "Connection error", and the dialog stays open for another try.
        Dialog write = writeToUs(activity, "   ");
        waitFor(() -> "Connection error".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue("a server error keeps the dialog", write.isShowing());

        // With no active network, the dialog refuses before sending and gives its own message.
        shadowOf(activity.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        writeToUs(activity, "hello");
        assertEquals("No internet connection", text(dialog(), R.id.InfoTextView));
    }

    @Test
    public void shareOffersTheInvitationOnceWithinTwoSeconds() throws Exception {
        player(Constant.Languages.English, 30);
        StartActivity activity = start(StartActivity.class);
        settle();
        clickHandler(activity, "SettingsClick");
        click(dialog(), R.id.dialog_settings_share);
        Intent chooser = nextStarted(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual ACTION_SEND intent in EXTRA_INTENT, which is where the
        // shared text is read from.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Riddles, Rebuses and Two Pics"));
        // The second tap follows at once, inside the two-second window, so no second chooser is
        // started and nextStarted gives null.
        click(dialog(), R.id.dialog_settings_share);
        assertNull(nextStarted(activity));
    }

    @Test
    public void resetNeedsTheWordInAnyCase() throws Exception {
        player(Constant.Languages.English, 30);
        Constant.AddCoinsCount(context, 80);
        StartActivity activity = start(StartActivity.class);
        clickHandler(activity, "SettingsClick");
        click(dialog(), R.id.dialog_settings_reset);
        Dialog reset = dialog();
        ((EditText) reset.findViewById(R.id.dialog_reset_edittext)).setText("restart");
        click(reset, R.id.dialog_reset_confirm_btn);
        // A different word, even a close one, is refused with a message and nothing is reset: the
        // 80 coins stay.
        assertEquals("You entered the wrong word to reset", text(dialog(), R.id.InfoTextView));
        assertEquals(80, Constant.GetCoinsCount(context));

        ((EditText) reset.findViewById(R.id.dialog_reset_edittext)).setText("ReSeT");
        click(reset, R.id.dialog_reset_confirm_btn);
        assertEquals("The game has been successfully reset", ShadowToast.getTextOfLatestToast());
        // An age of 0, the value the age dialog refuses at first launch, shows that the stored
        // player data was cleared.
        assertEquals(0, Constant.GetSelectedAge(context));
    }

    @Test
    public void ourGamesComeFromTheServerInEachLanguage() throws Exception {
        player(Constant.Languages.English, 30);
        StartActivity activity = start(StartActivity.class);
        // Promos load in the background; once Constant.adverts is set, idle lets the list views be
        // built from it.
        waitFor(() -> Constant.adverts != null);
        idle();
        LinearLayout list = activity.findViewById(R.id.start_promo_linear);
        assertEquals("the asking game is left out", 2, list.getChildCount());
        clickHandler(activity, "ShowOurGames");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.start_scroll_frame).getVisibility());

        View row = list.getChildAt(0);
        // child(row, 0, 0, 0) walks nested child indexes down to the icon; the wait lasts until
        // the image fetched from the server has been set as a bitmap.
        waitFor(() -> ((ImageButton) child(row, 0, 0, 0)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        // The view at child path 0, 2, 0 of the row opens the promo dialog for the first promo.
        child(row, 0, 2, 0).performClick();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.promoDialogStart).getVisibility());
        assertEquals(Constant.adverts.get(0).name, text(activity, R.id.dialogPromoHeader));
        click(activity, R.id.dialogPromoAdvertBtn);
        assertEquals(Constant.adverts.get(0).link, nextStarted(activity).getDataString());
        click(activity, R.id.dialogPromoCloseBtn);
        // Both the close button and the ClosePromoDialog handler are used before settling; the
        // scroll frame ends INVISIBLE, not GONE.
        clickHandler(activity, "ClosePromoDialog");
        settle();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.start_scroll_frame).getVisibility());

        // Clearing the cached promos and the loaded flag makes the next start ask the server
        // again; without this, the wait below would pass on the English list already held.
        Constant.adverts = null;
        Constant.promoLoadedServer = false;
        Constant.SetLang(context, Constant.Languages.Russian);
        start(StartActivity.class);
        waitFor(() -> Constant.adverts != null);
        // Russian promos carry lang 0.
        assertTrue(Constant.adverts.stream().allMatch(p -> p.lang == 0));
    }

    @Test
    public void leaderboardsOpenAfterSignInForAdultsOnly() throws Exception {
        player(Constant.Languages.English, 30);
        StartActivity activity = start(StartActivity.class);
        clickHandler(activity, "GoToLeaders");
        Intent signIn = nextStarted(activity);
        assertEquals(Games.ACTION_SIGN_IN, signIn.getAction());
        // The first request is the Games sign-in. receiveResult hands RESULT_OK back to the
        // activity as if sign-in had succeeded, which leads on to the leaderboards.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, null);
        assertEquals(Games.ACTION_LEADERBOARDS, nextStarted(activity).getAction());

        // At 16 the handler refuses with a message and starts nothing, even though the player
        // signed in above.
        Constant.SetSelectedAge(context, 16);
        clickHandler(activity, "GoToLeaders");
        assertEquals("Ratings not available", text(dialog(), R.id.InfoTextView));
        assertNull(nextStarted(activity));
    }

    @Test
    public void groupLinkOpensForAdultsOnly() {
        player(Constant.Languages.Russian, 30);
        StartActivity activity = start(StartActivity.class);
        click(activity, R.id.start_vk);
        assertEquals("https://community.example/group", nextStarted(activity).getDataString());
        // At 16 the group button opens nothing, and the info text names the age 18.
        Constant.SetSelectedAge(context, 16);
        click(activity, R.id.start_vk);
        assertNull(nextStarted(activity));
        assertTrue(text(dialog(), R.id.InfoTextView).contains("18"));
    }

    /**
     * Records count solved levels of the zagadki type for English, one AddLevel call each, which
     * is what the rate prompt counts toward its 20.
     */
    private void solveLevels(int count) {
        for (int i = 0; i < count; i++)
            Constant.AddLevel(context, Constant.gameType.zagadki, Constant.Languages.English);
    }

    @Test
    public void ratePromptComesBackTwentyLevelsAfterLater() {
        player(Constant.Languages.English, 30);
        solveLevels(20);
        start(StartActivity.class);
        Dialog ask = dialog();
        assertNotNull(ask.findViewById(R.id.askRateHeader));
        click(ask, R.id.dialogButtonLater);
        // Later sets rate_count back to 0, so the prompt waits for another 20 levels.
        assertEquals(0, prefInt("rate_count"));

        // Counting all dialogs shown so far, rather than reading the latest one, tells whether the
        // next start showed a new dialog.
        int shown = ShadowDialog.getShownDialogs().size();
        start(StartActivity.class);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        solveLevels(20);
        StartActivity activity = start(StartActivity.class);
        click(dialog(), R.id.dialogButtonRate);
        // Rating opens the store page of the app's own package; after that, starts show no prompt.
        assertEquals("market://details?id=com.garbevan.riddles", nextStarted(activity).getDataString());
        shown = ShadowDialog.getShownDialogs().size();
        start(StartActivity.class);
        assertEquals("rated: not asked again", shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void backClosesAchievementsThenAsksToExit() {
        player(Constant.Languages.English, 30);
        StartActivity activity = start(StartActivity.class);
        click(activity, R.id.start_achiv_local);
        // The first back only closes the achievements dialog; no exit prompt comes yet.
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertFalse(activity.isAchivDialogOpen);
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        Dialog exit = dialog();
        assertEquals("Are you sure you want to\nexit the game?", text(exit, R.id.CustomTextView));
        click(exit, R.id.dialogButtonCancelCustom);
        // Cancel keeps the activity alive; a third back followed by confirm then finishes it.
        assertFalse(activity.isFinishing());
        activity.getOnBackPressedDispatcher().onBackPressed();
        click(dialog(), R.id.dialogButtonCustom);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storedGiftIsCreditedOnceAndCompletionIsAnnounced() {
        player(Constant.Languages.English, 30);
        Constant.SetGiftSize(context, 30);
        // The showMessage extra goes with the completed-all-levels notice checked last.
        start(StartActivity.class, new Intent(context, StartActivity.class).putExtra("showMessage", true));
        assertEquals(30, Constant.GetCoinsCount(context));
        // The stored gift of 30 is moved into the coins and set to 0, which keeps a later start
        // from crediting it again.
        assertEquals(0, Constant.GetGiftSize(context));
        assertEquals("Your reward is 30 diamonds. Welcome back!", ShadowToast.getTextOfLatestToast());
        assertTrue(text(dialog(), R.id.InfoTextView).startsWith("You have completed all available levels"));
    }

    @Test
    public void notificationPermissionIsAskedAfterAGame() {
        player(Constant.Languages.English, 30);
        // Marking a return from a game makes the start screen ask for notification permission
        // right away.
        Constant.isFromGame = true;
        StartActivity activity = start(StartActivity.class);
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // When Android says a rationale should be shown, the second start asks nothing directly:
        // it shows its own dialog first, and the request follows only on accept.
        shadowOf(context.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true);
        StartActivity second = start(StartActivity.class);
        assertNull(shadowOf(second).getLastRequestedPermission());
        click(dialog(), R.id.dialog_push_accept);
        assertNotNull(shadowOf(second).getLastRequestedPermission());
    }

    @Test
    public void serverAddressFallsBackToTheSetting() throws Exception {
        player(Constant.Languages.English, 30);
        Constant.ServerLoaded = false;
        // With ServerLoaded false, the start loads the server address again. A loopback address on
        // port 1 is not expected to answer, so the app must fall back to its setting, which the
        // test expects to be the base server's link.
        Constant.ServerLink = "http://127.0.0.1:1/";
        start(StartActivity.class);
        waitFor(() -> Constant.ServerLoaded);
        assertEquals(server.link(), Constant.ServerLink);
    }
}
