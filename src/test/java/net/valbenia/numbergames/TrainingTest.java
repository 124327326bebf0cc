/*
 * Tests the training setup screen built from toggle switches. Taps choose the game type,
 * operations, number count, difficulty and board size, and Start passes them as extras to the game
 * activity in train mode. A training adrenaline game needs no hearts, and its result replays the
 * same settings. A second test shows that the last checked operation cannot be unchecked.
 */
package net.valbenia.numbergames;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import belka.us.androidtoggleswitch.widgets.MultipleToggleSwitch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class TrainingTest {

    /**
     * Clicks the position-th child of the switch; each child is one toggle.
     */
    static void tap(TrainHardnessActivity screen, int toggle, int position) {
        ((ViewGroup) screen.findViewById(toggle)).getChildAt(position).performClick();
    }

    @Test
    public void togglesChooseTheTrainingGame() {
        TrainHardnessActivity screen = Robolectric.setupActivity(TrainHardnessActivity.class);
        // Position 1 of the game type switch selects adrenaline, as the started class shows.
        tap(screen, R.id.gameTypeToogleSwitch, 1);
        tap(screen, R.id.operationsToogleSwitch, 3);
        // Operations start as {0}; tapping 3 then 1 makes {0, 1, 3}, and the extra holds each
        // position plus one: {1, 2, 4}.
        tap(screen, R.id.operationsToogleSwitch, 1);
        // The number count is the position plus two: position 2 gives 4, and the untouched default
        // gives 2.
        tap(screen, R.id.numberCountToogleSwitch, 2);
        // Hardness is the position plus one: position 2 gives 3.
        tap(screen, R.id.difficultyToogleSwitch, 2);
        // Position 1 gives board size 4, a 4 × 4 board of 16 tiles.
        tap(screen, R.id.boardSizeToggleSwitch, 1);
        screen.findViewById(R.id.buttonStart).performClick();

        Intent game = shadowOf(screen).getNextStartedActivity();
        assertEquals(GameAdrenalineActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(true, game.getBooleanExtra("GAME_IN_TRAIN_MODE", false));
        assertArrayEquals(new int[]{1, 2, 4}, game.getIntArrayExtra("GAME_TYPE_ARRAY"));
        assertEquals(4, game.getIntExtra("GAME_NUMBER_COUNT", 0));
        assertEquals(3, game.getIntExtra("GAME_HARDNESS", 0));
        assertEquals(4, game.getIntExtra("GAME_BOARD_SIZE", 0));

        // training needs no hearts
        AppUtils.setHearts(0, screen);
        // The game is built from the very intent that Start produced.
        GameAdrenalineActivity training = Robolectric.buildActivity(GameAdrenalineActivity.class, game).setup().get();
        assertEquals(16, GameTest.tiles(training).length);
        // With no hearts stored, the training game shows the infinity sign instead of a count.
        assertEquals("\u221e", ResultTest.text(training, R.id.heartTotal));

        // the cleared training board's result replays the same training
        for (int i = 0; i < 16; i++) {
            // Sixteen taps, one for each tile of the 4 × 4 board, with 1100 ms stepped after each,
            // clear the board.
            new GameTest().tile(training, true).performClick();
            GameTest.idle(1100);
        }
        // A positive ads counter keeps an interstitial from taking the replay click.
        AppUtils.setAds(5, screen);
        ResultAdrenalineActivity result = Robolectric.buildActivity(ResultAdrenalineActivity.class, GameTest.result(training)).setup().get();
        result.findViewById(R.id.buttonReplay).performClick();
        Intent replay = shadowOf(result).getNextStartedActivity();
        assertEquals(GameAdrenalineActivity.class.getName(), replay.getComponent().getClassName());
        assertEquals(4, replay.getIntExtra("GAME_NUMBER_COUNT", 0));
        assertArrayEquals(new int[]{1, 2, 4}, replay.getIntArrayExtra("GAME_TYPE_ARRAY"));
    }

    @Test
    public void theLastCheckedOperationStaysChecked() {
        TrainHardnessActivity screen = Robolectric.setupActivity(TrainHardnessActivity.class);
        // Tapping the only checked operation would leave none, so the switch keeps it checked.
        tap(screen, R.id.operationsToogleSwitch, 0);
        assertEquals(Collections.singleton(0), ((MultipleToggleSwitch) screen.findViewById(R.id.operationsToogleSwitch)).getCheckedTogglePositions());
        screen.findViewById(R.id.buttonStart).performClick();
        Intent game = shadowOf(screen).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        assertArrayEquals(new int[]{1}, game.getIntArrayExtra("GAME_TYPE_ARRAY"));
        // With no taps the defaults start a standard game with operation 1 and two numbers.
        assertEquals(2, game.getIntExtra("GAME_NUMBER_COUNT", 0));
    }
}
