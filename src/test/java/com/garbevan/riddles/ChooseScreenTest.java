/*
 * Checks the game-type chooser. Its coin and point counters and each type's progress clip come
 * from stored coins, points and levels, and which types appear depends on the language. Each type
 * button opens its game, but rebuses go through their help screen until a rebus id has been
 * stored. Back leads to the start screen.
 */
package com.garbevan.riddles;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import org.junit.Test;

public class ChooseScreenTest extends AppTestBase {

    static int clipLevel(ChooseActivity activity, int id) {
        // Reads the clip's drawable level. A type with nothing solved is expected at 10000, the
        // ClipDrawable maximum, and the level shrinks as riddles are solved.
        return ((ImageButton) activity.findViewById(id)).getDrawable().getLevel();
    }

    @Test
    public void headerAndProgressClipsComeFromTheStoreAndTheQuestions() {
        player(Constant.Languages.Russian, 30);
        Constant.AddCoinsCount(context, 40);
        Constant.AddPointsCount(context, 7);
        Constant.AddLevel(context, Constant.gameType.zagadki, Constant.Languages.Russian);
        Constant.AddLevel(context, Constant.gameType.zagadki, Constant.Languages.Russian);
        ChooseActivity activity = start(ChooseActivity.class);
        assertEquals("40 ", text(activity, R.id.choose_coins));
        assertEquals(" 7", text(activity, R.id.choose_points));
        // Two AddLevel calls mark 2 of the 5 riddles solved, so 3 of 5 remain: 10000 × 3 / 5 =
        // 6000.
        assertEquals("3 of 5 riddles left", 6000, clipLevel(activity, R.id.zagadki_clip));
        assertEquals(10000, clipLevel(activity, R.id.cubraya_clip));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cubraya_linear).getVisibility());

        // Progress is kept per language, so English zagadki start full again, cubraya is hidden
        // and the header switches to its English drawable.
        Constant.SetLang(context, Constant.Languages.English);
        ChooseActivity english = start(ChooseActivity.class);
        assertEquals(10000, clipLevel(english, R.id.zagadki_clip));
        assertEquals(View.GONE, english.findViewById(R.id.cubraya_linear).getVisibility());
        ImageView header = english.findViewById(R.id.choose_zagadki_text);
        assertEquals(R.drawable.zagadki_choose_eng, shadowOf(header.getDrawable()).getCreatedFromResId());
    }

    static Intent open(int id) {
        ChooseActivity activity = start(ChooseActivity.class);
        click(activity, id);
        // A type button finishes the chooser as it launches the game, so each click needs a
        // freshly started chooser.
        assertTrue(activity.isFinishing());
        return nextStarted(activity);
    }

    @Test
    public void eachTypeOpensItsGameAndRebusesTheHelpFirst() {
        player(Constant.Languages.Russian, 30);
        assertEquals("zagadki", open(R.id.zagadki_clip).getStringExtra("gameType"));
        assertEquals("sharadi", open(R.id.sharadi_clip).getStringExtra("gameType"));
        assertEquals("cubraya", open(R.id.cubraya_clip).getStringExtra("gameType"));
        Intent rebus = open(R.id.rebusi_clip);
        assertEquals(HelpRebusActivity.class.getName(), rebus.getComponent().getClassName());
        assertEquals("rebusi", rebus.getStringExtra("gameType"));
        // Once a last rebus id is stored, the rebus button skips the help screen and opens the
        // game directly.
        Constant.SetLastId(context, 14, Constant.gameType.rebusi, Constant.Languages.Russian);
        assertEquals(GameActivity.class.getName(), open(R.id.rebusi_clip).getComponent().getClassName());

        ChooseActivity activity = start(ChooseActivity.class);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(StartActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }
}
