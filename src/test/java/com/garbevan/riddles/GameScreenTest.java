/*
 * Plays the question screen through its buttons and fields. The tests cover which question loads
 * for a type and language, typing and taking back letters, payment for right answers, hint prices,
 * rewarded and interstitial ads, VK and Facebook sharing, saving on back, rebus help and the
 * in-game promo. Helpers tap letter buttons and read answer cells through the activity's
 * buttonsChars and wordChars lists, and settle runs after each tap so animations and posted work
 * finish first. Coins, points, levels and achievements are read back through Constant.
 */
package com.garbevan.riddles;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.appodeal.ads.Appodeal;
import com.facebook.share.widget.ShareDialog;
import com.vk.api.sdk.VK;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class GameScreenTest extends AppTestBase {

    static GameActivity game(Constant.gameType type) {
        // The type travels as the enum's name in the "gameType" extra, the same form the chooser
        // is seen to send in ChooseScreenTest.
        return start(GameActivity.class, new Intent().putExtra("gameType", type.name()));
    }

    /** Taps the free letter button of each letter, as a player would. */
    static void type(GameActivity game, String word) {
        // For each character, taps the first visible button with exactly that text and moves on.
        // Hidden buttons are passed over, and a character with no visible button is skipped
        // without failing.
        for (char c : word.toCharArray()) {
            for (Button b : game.buttonsChars) {
                if (b.getVisibility() == View.VISIBLE && b.getText().toString().equals(String.valueOf(c))) {
                    b.performClick();
                    settle();
                    break;
                }
            }
        }
    }

    static String cells(GameActivity game) {
        StringBuilder s = new StringBuilder();
        // An empty cell shows as "_". For example, after typing S and N into a four-letter answer
        // the result is "SN__".
        for (TextView t : game.wordChars)
            s.append(t.getText().length() == 0 ? "_" : t.getText());
        return s.toString();
    }

    static int visibleButtons(GameActivity game) {
        int count = 0;
        for (Button b : game.buttonsChars)
            if (b.getVisibility() == View.VISIBLE)
                count++;
        return count;
    }

    /** Signs in through the VK sign-in screen when the game asks for it. */
    static void signInToVkIfAsked(GameActivity game) {
        // Only an intent with VK's login action is answered, with RESULT_OK and no data. Any other
        // started intent has already been popped and is dropped.
        Intent login = nextStarted(game);
        if (login != null && VK.ACTION_LOGIN.equals(login.getAction())) {
            shadowOf(game).receiveResult(login, Activity.RESULT_OK, null);
            idle();
        }
    }

    @Test
    public void showsTheNextQuestionOfTheTypeAndLanguage() {
        player(Constant.Languages.English, 30);
        GameActivity game = game(Constant.gameType.rebusi);
        ImageView picture = game.findViewById(R.id.game_picture);
        assertEquals(View.VISIBLE, picture.getVisibility());
        assertEquals(R.drawable.rebus_en_1, shadowOf(picture.getDrawable()).getCreatedFromResId());
        assertEquals(View.INVISIBLE, game.findViewById(R.id.game_text_quest).getVisibility());
        // A fresh player is on level 1, and an English rebus is a picture, so the text question
        // stays invisible.
        assertEquals("1", text(game, R.id.game_level));
        assertEquals("FORGET", game.quest.answer);

        // Storing the current question's id as the last id makes the next game load the following
        // question of that type and language.
        Constant.SetLastId(context, game.quest.game_id, Constant.gameType.rebusi, Constant.Languages.English);
        assertEquals("BEFORE", game(Constant.gameType.rebusi).quest.answer);

        // An id beyond every stored question leaves nothing to show, so the game starts the
        // chooser with showMessage set and finishes.
        Constant.SetLastId(context, 100000, Constant.gameType.rebusi, Constant.Languages.English);
        GameActivity done = game(Constant.gameType.rebusi);
        Intent choose = nextStarted(done);
        assertEquals(ChooseActivity.class.getName(), choose.getComponent().getClassName());
        assertTrue(choose.getBooleanExtra("showMessage", false));
        assertTrue(done.isFinishing());
    }

    @Test
    public void firstLevelShowsTheTip() {
        player(Constant.Languages.Russian, 30);
        game(Constant.gameType.zagadki);
        // Level 1 opens a tip dialog, recognised here by the opening words of its Russian text.
        assertTrue(text(dialog(), R.id.InfoTextView).startsWith("Впереди тебя ждут"));
    }

    @Test
    public void rightAnswerPaysRaisesTheLevelAndContinues() {
        player(Constant.Languages.Russian, 30);
        // Ads are initialised through one game instance and a second instance is played, so an
        // interstitial is loaded by the time the answer is given.
        Constant.InitAdvert(game(Constant.gameType.zagadki));
        GameActivity game = game(Constant.gameType.zagadki);
        assertEquals("Белое, холодное, зимой с неба падает.", text(game, R.id.game_text_quest));
        type(game, "СН");
        assertEquals("СН__", cells(game));
        // Cells are 0-based, so this taps the Н and the cells read "С___"; typing НЕГ afterwards
        // completes СНЕГ.
        game.wordChars.get(1).performClick();
        assertEquals("tapping a cell gives the letter back", "С___", cells(game));
        type(game, "НЕГ");

        assertEquals(View.VISIBLE, game.findViewById(R.id.game_result_linear).getVisibility());
        // From a balance of 0, the right answer pays 5 diamonds. Points exceed 50 thanks to the
        // time bonus, and the result panel shows the same total prefixed with "+".
        assertEquals(5, Constant.GetCoinsCount(context));
        // Adding 0 returns the current total without changing it.
        int points = Constant.AddPointsCount(context, 0);
        assertTrue("time bonus", points > 50);
        assertEquals("+" + points, text(game, R.id.game_result_points));
        // The level goes from 1 to 2, the last id becomes this question's id, and the Russian
        // 100-level achievement counter rises to 1.
        assertEquals(2, Constant.GetLevel(context, Constant.gameType.zagadki, Constant.Languages.Russian));
        assertEquals(game.quest.game_id, Constant.GetLastId(context, Constant.gameType.zagadki, Constant.Languages.Russian));
        assertEquals(1, Constant.GetAchivLevel100(context, Constant.Languages.Russian));

        assertTrue(Appodeal.isLoaded(Appodeal.INTERSTITIAL));
        // Resume shows the loaded interstitial, so isLoaded turns false, and then starts the next
        // game, which follows the stored last id to СОЛНЦЕ.
        click(game, R.id.game_resume_button);
        assertFalse("the interstitial was shown", Appodeal.isLoaded(Appodeal.INTERSTITIAL));
        Intent next = nextStarted(game);
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("СОЛНЦЕ", start(GameActivity.class, next).quest.answer);
    }

    @Test
    public void wrongFullAnswerIsNotAccepted() {
        player(Constant.Languages.English, 30);
        GameActivity game = game(Constant.gameType.zagadki);
        ArrayList<Button> wrong = new ArrayList<>();
        // Collects the buttons whose letter is not in SNOW, the English answer; tapping four of
        // them fills the four cells with a wrong word.
        for (Button b : game.buttonsChars)
            if (!"SNOW".contains(b.getText()))
                wrong.add(b);
        for (int i = 0; i < 4; i++) {
            wrong.get(i).performClick();
            settle();
        }
        assertFalse(cells(game).contains("_"));
        assertEquals(View.INVISIBLE, game.findViewById(R.id.game_result_linear).getVisibility());
        assertEquals(1, Constant.GetLevel(context, Constant.gameType.zagadki, Constant.Languages.English));
    }

    @Test
    public void hintsCostDiamondsAndCount() {
        player(Constant.Languages.English, 30);
        Constant.AddCoinsCount(context, 40);
        GameActivity game = game(Constant.gameType.zagadki);
        click(game, R.id.hintsButton);
        assertEquals(View.VISIBLE, game.findViewById(R.id.game_help_linear).getVisibility());
        // The cells wobble until one is picked, so the clock stands still till then.
        game.findViewById(R.id.game_openone).performClick();
        // Balance trace from 40: opening one letter costs 7 (40 → 33), removing unused letters
        // costs 10 (33 → 23), and showing the answer and winning leaves 9.
        assertEquals(33, Constant.GetCoinsCount(context));
        assertEquals("Click on one of the cells to find out the correct letter", text(dialog(), R.id.InfoTextView));
        // Index 2 is the third cell, so the O of SNOW is revealed.
        game.wordChars.get(2).performClick();
        settle();
        assertEquals("__O_", cells(game));

        click(game, R.id.hintRemoveUnusedBtn);
        settle();
        assertEquals(23, Constant.GetCoinsCount(context));
        // Three buttons stay visible, matching S, N and W, the letters of SNOW other than the O
        // already placed.
        assertEquals("only the answer's letters are left", 3, visibleButtons(game));

        click(game, R.id.hintShowAnswerBtn);
        settle();
        assertEquals("SNOW", cells(game));
        assertEquals("8 paid, 1 won", 9, Constant.GetCoinsCount(context));
        // Each of the three hints counts once toward the lifeline achievement.
        assertEquals(3, Constant.GetAchivLifeline20(context));
    }

    @Test
    public void tooFewDiamondsOpenTheDiamondPanel() {
        player(Constant.Languages.English, 30);
        GameActivity game = game(Constant.gameType.zagadki);
        // With 0 diamonds the paid hint opens the diamond panel instead: no cell opens and no
        // lifeline use is counted.
        click(game, R.id.hintShowAnswerBtn);
        settle();
        assertEquals(View.VISIBLE, game.findViewById(R.id.game_diamond_linear).getVisibility());
        assertEquals("____", cells(game));
        assertEquals(0, Constant.GetAchivLifeline20(context));
    }

    @Test
    public void unlimitedHintsOpenLettersForFree() {
        player(Constant.Languages.English, 30);
        // The preference is written before the game is created, and with it opening a letter
        // leaves the balance at 0.
        prefs().edit().putBoolean("unlimited_tips", true).commit();
        GameActivity game = game(Constant.gameType.zagadki);
        settle();
        game.findViewById(R.id.game_openone).performClick();
        game.wordChars.get(0).performClick();
        settle();
        assertEquals("S___", cells(game));
        assertEquals(0, Constant.GetCoinsCount(context));
    }

    @Test
    public void purchasesAnswerUnavailableWithoutPlayStore() {
        player(Constant.Languages.English, 30);
        GameActivity game = game(Constant.gameType.zagadki);
        // No Play Store is present here, so a purchase button only toasts that the service is
        // unavailable and pays nothing.
        click(game, R.id.buy300);
        assertEquals("The purchase service is temporarily unavailable, please try later", ShadowToast.getTextOfLatestToast());
        assertEquals(0, Constant.GetCoinsCount(context));
    }

    @Test
    public void rewardedVideoPaysTenDiamonds() {
        player(Constant.Languages.English, 30);
        Constant.InitAdvert(game(Constant.gameType.zagadki));
        GameActivity game = game(Constant.gameType.zagadki);
        assertEquals(View.VISIBLE, game.findViewById(R.id.video_button).getVisibility());
        click(game, R.id.diamondsButton);
        // The diamond panel's video button plays the rewarded ad; confirming the win dialog pays
        // 10 diamonds and counts one video toward its achievement.
        click(game, R.id.diamondWatchVideo);
        click(dialog(), R.id.WinnerButtonInfo);
        assertEquals(10, Constant.GetCoinsCount(context));
        assertEquals(1, Constant.GetAchivVideo10(context));
    }

    @Test
    public void joiningTheGroupPaysOnce() {
        player(Constant.Languages.Russian, 30);
        GameActivity game = game(Constant.gameType.zagadki);
        // VK sign-in may be requested first. Joining pays 35 diamonds, sets the group status to 2
        // and hides the button. A second JoinGroup call, made directly with a null view, only
        // toasts that the player is already a member.
        click(game, R.id.joinGroupBtn);
        signInToVkIfAsked(game);
        assertTrue(ShadowToast.showedToast("Вы успешно вступили в группу Maple Works"));
        assertEquals(35, Constant.GetCoinsCount(context));
        assertEquals(2, Constant.GetAchivVkGroupStatus(context));
        assertEquals(View.GONE, game.findViewById(R.id.joinGroupBtn).getVisibility());
        game.JoinGroup(null);
        idle();
        assertEquals("Вы уже участник группы", ShadowToast.getTextOfLatestToast());
        assertEquals(35, Constant.GetCoinsCount(context));
    }

    @Test
    public void askingFriendsPostsTheScreenToTheVkWall() throws Exception {
        player(Constant.Languages.Russian, 30);
        GameActivity game = game(Constant.gameType.zagadki);
        // The server is shared across tests and keeps earlier uploads, so the count is taken
        // before the click and compared as a difference.
        int uploads = server.uploads.size();
        click(game, R.id.game_vk_help);
        signInToVkIfAsked(game);
        // The wall post runs on network threads, so the test waits for the success toast instead
        // of idling once.
        waitFor(() -> "Вопрос размещен на стене".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(uploads + 1, server.uploads.size());
    }

    @Test
    public void askingFriendsInEnglishSharesThroughFacebook() {
        player(Constant.Languages.English, 30);
        GameActivity game = game(Constant.gameType.zagadki);
        settle();
        click(game, R.id.game_vk_help);
        // With no app resolving Facebook's share intent, sharing in English only toasts.
        // Registering a resolver for image ACTION_SEND to the Facebook package then lets
        // SendCertificate start a share intent whose text begins with the hashtag.
        assertEquals("You don't have facebook application", ShadowToast.getTextOfLatestToast());

        Intent send = new Intent(Intent.ACTION_SEND).setPackage(ShareDialog.FACEBOOK_PACKAGE).setType("image/*");
        ResolveInfo facebook = new ResolveInfo();
        facebook.activityInfo = new android.content.pm.ActivityInfo();
        facebook.activityInfo.packageName = ShareDialog.FACEBOOK_PACKAGE;
        facebook.activityInfo.name = "ShareActivity";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(send, facebook);
        settle();
        game.SendCertificate(null);
        Intent shared = nextStarted(game);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).startsWith("#RiddlesRebusesAndroidIOs"));
    }

    @Test
    public void backSavesTheQuestionAndReentryRestoresIt() {
        player(Constant.Languages.English, 30);
        GameActivity game = game(Constant.gameType.zagadki);
        click(game, R.id.hintsButton);
        // Back with the hint panel open closes only the panel. A later back finishes the game and
        // opens the chooser.
        game.getOnBackPressedDispatcher().onBackPressed();
        settle();
        assertEquals("back first closes the hint panel", View.INVISIBLE, game.findViewById(R.id.game_help_linear).getVisibility());
        assertFalse(game.isFinishing());

        type(game, "SN");
        game.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(game.isFinishing());
        assertEquals(ChooseActivity.class.getName(), nextStarted(game).getComponent().getClassName());
        GameActivity again = game(Constant.gameType.zagadki);
        settle();
        // The partly typed answer saved on back is restored when the same type is opened again.
        assertEquals("SN__", cells(again));
    }

    @Test
    public void rebusHelpOpensFromTheGameAndStartsIt() {
        player(Constant.Languages.Russian, 30);
        GameActivity game = game(Constant.gameType.rebusi);
        click(game, R.id.rebus_ask_btn);
        Intent help = nextStarted(game);
        assertEquals(HelpRebusActivity.class.getName(), help.getComponent().getClassName());
        // The help intent from the game is replayed to build the help screen; its play button
        // starts a rebus game, while back from a second help screen goes to the chooser.
        HelpRebusActivity helpScreen = start(HelpRebusActivity.class, help);
        assertTrue(text(helpScreen, R.id.help_rebus_text).startsWith("Ребус"));
        click(helpScreen, R.id.help_rebus_play);
        Intent rebus = nextStarted(helpScreen);
        assertEquals(GameActivity.class.getName(), rebus.getComponent().getClassName());
        assertEquals("rebusi", rebus.getStringExtra("gameType"));

        HelpRebusActivity back = start(HelpRebusActivity.class, help);
        back.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(ChooseActivity.class.getName(), nextStarted(back).getComponent().getClassName());
    }

    @Test
    public void inGamePromoShowsItsPanelAndStoreLink() throws Exception {
        player(Constant.Languages.English, 30);
        // A single promo whose images are served by the shared server; promoId 0 selects it from
        // Constant.adverts.
        AndroidPromo promo = new AndroidPromo();
        promo.name = "Sudoku";
        promo.icon_image = server.link() + "promo/icon_3.png";
        promo.image = server.link() + "promo/banner_3.png";
        promo.link = "https://play.google.com/store/apps/details?id=com.garbevan.sudoku";
        Constant.adverts = new ArrayList<>();
        Constant.adverts.add(promo);
        Constant.promoId = 0;
        GameActivity game = game(Constant.gameType.zagadki);
        ImageButton icon = game.findViewById(R.id.game_promo_2);
        // The icon is fetched over the network, so the test waits until it becomes a bitmap.
        waitFor(() -> icon.getDrawable() instanceof BitmapDrawable);
        assertEquals("the icon's loop ends by hiding it", View.INVISIBLE, icon.getVisibility());
        icon.performClick();
        idle();
        assertEquals("Sudoku", text(game, R.id.dialogPromoHeader));
        ImageButton banner = game.findViewById(R.id.dialogPromoBannerBtn);
        waitFor(() -> banner.getDrawable() instanceof BitmapDrawable);
        // The advert button starts an intent whose data is the promo link, and back afterwards
        // hides the promo dialog.
        click(game, R.id.dialogPromoAdvertBtn);
        assertEquals(promo.link, nextStarted(game).getDataString());
        game.getOnBackPressedDispatcher().onBackPressed();
        settle();
        assertEquals(View.GONE, game.findViewById(R.id.promoDialog).getVisibility());
    }
}
