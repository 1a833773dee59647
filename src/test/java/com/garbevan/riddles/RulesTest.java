/*
 * Tests Constant, DbAdapter and the screens directly. Several tests write straight into
 * preferences or into the questions database to reach states that play would take long to reach.
 * Other tests walk every stored question in order, or click each XML-wired handler on each screen.
 * Achievement statuses read as 0 until the target is reached, 1 once it is reached, and 2 after a
 * claim.
 */
package com.garbevan.riddles;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.widget.SeekBar;

import com.appodeal.ads.Appodeal;
import com.appodeal.consent.ConsentStatus;

import org.junit.Test;

/**
 * The rules the jobs rest on: achievement targets, progress kept apart, the letter board's
 * limits, and the age and consent branches.
 */
public class RulesTest extends AppTestBase {

    @Test
    public void achievementTargetsFollowTheLanguageAndClaimedStaysClaimed() {
        // The Russian 300-level target is reached only at 300 (299 gives status 0, one more gives
        // 1), while English reaches status 1 at 200.
        Constant.AddAchivLevel300(context, 299, Constant.Languages.Russian);
        assertEquals(0, Constant.GetAchivLevel300Status(context, Constant.Languages.Russian));
        Constant.AddAchivLevel300(context, 1, Constant.Languages.Russian);
        assertEquals(1, Constant.GetAchivLevel300Status(context, Constant.Languages.Russian));
        Constant.AddAchivLevel300(context, 200, Constant.Languages.English);
        assertEquals(1, Constant.GetAchivLevel300Status(context, Constant.Languages.English));
        Constant.AddAchivLevel800(context, 350, Constant.Languages.English);
        // Adding 350 to the English 800-level counter reads back 300, so its English target is 300
        // and the counter is capped there.
        assertEquals("a counter stops at its target", 300, Constant.GetAchivLevel800(context, Constant.Languages.English));
        assertTrue(Constant.CheckAchivAvailable(context, Constant.Languages.Russian));

        // Once the status is set to 2, further adds leave it at 2.
        Constant.SetAchivLevel300Status(context, 2, Constant.Languages.Russian);
        Constant.AddAchivLevel300(context, 5, Constant.Languages.Russian);
        assertEquals(2, Constant.GetAchivLevel300Status(context, Constant.Languages.Russian));
        // Twenty lifeline uses reach that target, so its status becomes 1.
        for (int i = 0; i < 20; i++)
            Constant.AddAchivLifeline20(context);
        assertEquals(1, Constant.GetAchivLifeline20Status(context));
    }

    @Test
    public void firstStartMigrationCountsWholeLevels() {
        // 150 sharadi levels are recorded before the start screen runs. The 100 counter is capped
        // at 100 with status 1, and the 300 counter takes all 150 but stays at status 0.
        for (int i = 0; i < 150; i++)
            Constant.AddLevel(context, Constant.gameType.sharadi, Constant.Languages.Russian);
        player(Constant.Languages.Russian, 30);
        // player() marks the ver8 start as done, so removing the key afterwards makes the next
        // start run that step again.
        prefs().edit().remove("first_start_ver8").commit();
        start(StartActivity.class);
        assertEquals(100, Constant.GetAchivLevel100(context, Constant.Languages.Russian));
        assertEquals(1, Constant.GetAchivLevel100Status(context, Constant.Languages.Russian));
        assertEquals(150, Constant.GetAchivLevel300(context, Constant.Languages.Russian));
        assertEquals(0, Constant.GetAchivLevel300Status(context, Constant.Languages.Russian));
    }

    @Test
    public void progressIsKeptPerGameTypeAndLanguage() {
        player(Constant.Languages.Russian, 30);
        GameActivity first = GameScreenTest.game(Constant.gameType.zagadki);
        Constant.AddLevel(context, Constant.gameType.zagadki, Constant.Languages.Russian);
        // Once one zagadki question is marked solved, the next one is СОЛНЦЕ. Sharadi still begin
        // at level 1 with ФАСОЛЬ, and English zagadki begin again at SNOW on level 1.
        Constant.SetLastId(context, first.quest.game_id, Constant.gameType.zagadki, Constant.Languages.Russian);
        assertEquals("СОЛНЦЕ", GameScreenTest.game(Constant.gameType.zagadki).quest.answer);
        assertEquals("ФАСОЛЬ", GameScreenTest.game(Constant.gameType.sharadi).quest.answer);
        assertEquals(1, Constant.GetLevel(context, Constant.gameType.sharadi, Constant.Languages.Russian));
        Constant.SetLang(context, Constant.Languages.English);
        assertEquals("SNOW", GameScreenTest.game(Constant.gameType.zagadki).quest.answer);
        assertEquals(1, Constant.GetLevel(context, Constant.gameType.zagadki, Constant.Languages.English));
    }

    private static Question next(DbAdapter db, Constant.gameType type, Constant.Languages lang, long lastId) {
        // getCubraya takes no language, so cubraya fall to the default branch.
        switch (type) {
            case zagadki: return db.getZagadki(lastId, lang);
            case rebusi: return db.getRebusi(lastId, lang);
            case sharadi: return db.getSharadi(lastId, lang);
            default: return db.getCubraya(lastId);
        }
    }

    @Test
    public void everyQuestionIsReachedInOrderFitsTheBoardAndNamesItsPicture() {
        DbAdapter db = new DbAdapter(context).open();
        for (Constant.Languages lang : new Constant.Languages[]{Constant.Languages.Russian, Constant.Languages.English}) {
            for (Constant.gameType type : Constant.gameType.values()) {
                // Cubraya have no English set, so that pair is skipped.
                if (type == Constant.gameType.cubraya && lang == Constant.Languages.English)
                    continue;
                // Rebuses in both languages and English charades store a drawable name as their
                // question.
                boolean pictures = type == Constant.gameType.rebusi || (lang == Constant.Languages.English && type == Constant.gameType.sharadi);
                long last = 0;
                int count = 0;
                // Walks each set by feeding the previous game_id back in, starting from 0, until a
                // question with null text comes back.
                for (Question q = next(db, type, lang, 0); q.question != null; q = next(db, type, lang, last)) {
                    assertTrue(q.game_id > last);
                    String answer = q.answer.toUpperCase();
                    // An answer fits the board with at most 16 characters, or with 17 when the
                    // space sits at index 8, as in "ABCDEFGH IJKLMNOP" (8 characters, a space,
                    // then 8).
                    assertTrue(answer, answer.length() <= 16 || (answer.length() == 17 && answer.indexOf(' ') == 8));
                    if (pictures)
                        assertNotEquals(q.question, 0, context.getResources().getIdentifier(q.question, "drawable", context.getPackageName()));
                    last = q.game_id;
                    count++;
                }
                assertTrue(type + " " + lang, count >= 4);
                // The walk must reach at least 4 questions, and exactly as many as the stored
                // total, so no question is skipped by the id ordering.
                assertEquals(db.GetTotalQuestionCount(type, lang), count);
            }
        }
        db.close();
    }

    private int boardFor(String answer) {
        // Opens the adapter once so that the database it prepares is in place before a row is
        // inserted into its questions table directly.
        new DbAdapter(context).open().close();
        SQLiteDatabase db = context.openOrCreateDatabase("questions.db", 0, null);
        ContentValues row = new ContentValues();
        row.put("type", "zagadki");
        row.put("lang", "en");
        row.put("question", "?");
        row.put("answer", answer);
        long id = db.insert("questions", null, row);
        db.close();
        // A last id one below the new row's id makes that row the next English riddle the game
        // loads.
        Constant.SetLastId(context, id - 1, Constant.gameType.zagadki, Constant.Languages.English);
        // The board size is the number of letter buttons: 16 for an answer that fits, 0 for one
        // that is refused.
        return GameScreenTest.game(Constant.gameType.zagadki).buttonsChars.size();
    }

    @Test
    public void letterBoardTakesSixteenLettersOrSeventeenSplitInTheMiddle() {
        player(Constant.Languages.English, 30);
        assertEquals(16, boardFor("ABCDEFGHIJKLMNOP"));
        assertEquals(16, boardFor("ABCDEFGH IJKLMNOP"));
        // Seventeen characters with the space at index 9, or 17 letters with no space, get no
        // board.
        assertEquals(0, boardFor("ABCDEFGHI JKLMNOP"));
        assertEquals(0, boardFor("ABCDEFGHIJKLMNOPQ"));
    }

    /** Clicks, in order, the view each android:onClick handler is wired to. */
    private static void clickWired(android.app.Activity activity, String... handlers) throws Exception {
        // Unlike clickHandler, this does not drain the looper between clicks, and a handler with
        // no view fails with its name as the message.
        for (String handler : handlers) {
            android.view.View view = findByHandler(activity.getWindow().getDecorView(), handler);
            assertNotNull(handler, view);
            view.performClick();
        }
    }

    @Test
    public void everyWiredHandlerIsReachedByItsView() throws Exception {
        player(Constant.Languages.Russian, 30);
        StartActivity start = start(StartActivity.class);
        clickWired(start, "ShowAchivments", "Achiv1Click", "Achiv2Click", "Achiv3Click", "Achiv4Click", "Achiv5Click",
                "Achiv6Click", "CloseAchivmentsDialog", "ShowOurGames", "ClosePromoDialog", "SettingsClick", "GoToGroup",
                "GoToLeaders", "StartChooseActivity");
        clickWired(start(ChooseActivity.class), "StartZagadkiActivity");
        clickWired(start(ChooseActivity.class), "StartRebusiActivity");
        clickWired(start(ChooseActivity.class), "StartSharadiActivity");
        clickWired(start(ChooseActivity.class), "StartCubrayaActivity");
        clickWired(GameScreenTest.game(Constant.gameType.rebusi), "ShowDiamondDialog", "CloseDiamondDialog", "ShowLifelineDialog",
                "CloseHelpClick", "DeleteUnusedClick", "OpenAnswerClick", "OpenOneLetterBtn", "SendCertificate",
                "onRewardedViewDisplay", "buyClick1", "buyClick2", "buyClick3", "JoinGroup", "ShowVideoDialog",
                "LoadNextGame", "StartHowPlayActivity");
        clickWired(start(HelpRebusActivity.class), "StartGameClick");
    }

    @Test
    public void childrenGetNoConsentFormAndLaterStartsLeaveAdsAlone() throws Exception {
        Constant.SetLang(context, Constant.Languages.Russian);
        start(StartActivity.class);
        SeekBar age = dialog().findViewById(R.id.dialogAgeSeekBar);
        // Age 12 takes the child branch: consent is marked as asked but the GDPR status stays
        // Unknown, banner ads are still initialised, and the content rating is G.
        age.setProgress(12);
        click(dialog(), R.id.dialogAgeConfirm);
        assertTrue(Constant.GetConsentAsked(context));
        assertEquals(ConsentStatus.Unknown, Constant.GetGdprStatus(context));
        assertTrue(Appodeal.isInitialized(Appodeal.BANNER));
        assertEquals("G", Constant.GetContentRating(context));

        // Raising the age to 30 brings no consent request while isStart is false. Consent is
        // obtained only after isStart is reset and Appodeal's initialized field is cleared.
        Constant.SetSelectedAge(context, 30);
        start(StartActivity.class);
        assertEquals("isStart was cleared: no consent request", ConsentStatus.Unknown, Constant.GetGdprStatus(context));
        Constant.isStart = true;
        setStatic(Appodeal.class, "initialized", 0);
        start(StartActivity.class);
        assertEquals(ConsentStatus.Obtained, Constant.GetGdprStatus(context));
    }
}
