/*
 * Tests both result screens as a game would open them. The score is the time left in tenths of a
 * second, less penalties. Stars, unlocks, best scores, hearts, the ads counter and leaderboard
 * totals all follow from it, and each mode keeps its own progress. The result helper builds every
 * screen with setup plus window focus. The After hook clears the static sign-in account and
 * leaderboard map, so one test's state cannot reach the next.
 */
package net.valbenia.numbergames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.LeaderboardsClient;

import net.valbenia.numbergames.model.AdrenalineProgress;
import net.valbenia.numbergames.model.ScoreTracker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ResultTest {

    /**
     * Built but never set up, this activity only serves as a Context for stored progress and for
     * intents.
     */
    private final Activity context = Robolectric.buildActivity(MainActivity.class).get();

    @After
    public void signOut() {
        // Both are static, so an account or score left by the leaderboard test would change what
        // later tests see.
        GoogleSignIn.signInForTest(null);
        LeaderboardsClient.BEST_SCORES.clear();
    }

    /** The result screen as a game opens it: hardness 2, a 60 s budget, not in train mode. */
    <T extends Activity> T result(Class<T> screen, int stage, long remaining, int wrong, boolean lost) {
        Intent intent = new Intent(context, screen).putExtra("GAME_NUMBER", stage).putExtra("GAME_HARDNESS", 2)
                .putExtra("GAME_TOTAL_TIME", 60000L).putExtra("GAME_YOUR_REMAINING_TIME", remaining)
                .putExtra("GAME_WRONG_ATTEMPT", wrong).putExtra("GAME_IN_LOST_STATE", lost);
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        // Focus is granted after setup, so the screen is in the state a player sees before the
        // assertions run.
        controller.windowFocusChanged(true);
        return controller.get();
    }

    /**
     * Shared by the other test classes; an id whose view is not a TextView fails with a
     * ClassCastException.
     */
    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void scoreIsTimeLeftLessPenaltiesAndStarsFollowQuarters() {
        // This reads the same stored progress that the result screens write.
        ScoreTracker progress = new ScoreTracker(context);
        // remaining ms, wrong attempts, lost -> score (tenths of a second), stars; thresholds 450, 300, 150
        long[][] cases = {{46000, 0, 0, 460, 3}, {40000, 0, 0, 400, 2}, {40000, 1, 0, 300, 1},
                {25000, 1, 0, 150, 0}, {10000, 3, 0, 0, 0}, {50000, 0, 1, 0, 0}};
        // 46000 ms gives 460, and 40000 with one wrong attempt gives 300, so each wrong attempt
        // costs 100 (10 s). 10000 with three wrong attempts would be -200 and shows 0, so the
        // score stops at zero. A lost game scores 0 whatever time is left. A score equal to a
        // threshold does not reach it: 300 gives one star and 150 gives none.
        for (int i = 0; i < cases.length; i++) {
            // Each case uses its own stage from 10 upward, created first with no stars and a score
            // of 0.
            int stage = 10 + i;
            progress.createLevel(stage, 0, 0);
            ResultActivity screen = result(ResultActivity.class, stage, cases[i][0], (int) cases[i][1], cases[i][2] == 1);
            assertEquals(String.valueOf(cases[i][3]), text(screen, R.id.textScore));
            assertEquals(cases[i][4], progress.getTile(stage).getStars());
            // The next stage is unlocked exactly when at least one star is earned.
            assertEquals(cases[i][4] > 0, progress.hasLevel("levelid", String.valueOf(stage + 1)));
        }
    }

    @Test
    public void bestScoreRecordUnlockAndOneHeartForAFirstThreeStarFinish() {
        AppUtils.setHearts(2, context);
        // A positive ads counter keeps an interstitial from taking the Next click at the end of
        // this test.
        AppUtils.setAds(5, context);
        // 50000 ms gives 500 and three stars, a record with no earlier best, and one heart: 2
        // becomes 3.
        ResultActivity first = result(ResultActivity.class, 1, 50000, 0, false);
        assertEquals(View.VISIBLE, first.findViewById(R.id.textRecord).getVisibility());
        assertEquals("500", text(first, R.id.textBestScore));
        assertEquals(3, AppUtils.getHearts(context));
        assertEquals(View.VISIBLE, first.findViewById(R.id.buttonNext).getVisibility());

        // 470 still earns three stars but beats no record, so the best stays 500 and no second
        // heart is given.
        ResultActivity lower = result(ResultActivity.class, 1, 47000, 0, false);
        assertEquals(View.GONE, lower.findViewById(R.id.textRecord).getVisibility());
        assertEquals("500", text(lower, R.id.textBestScore));
        assertEquals(3, AppUtils.getHearts(context));
        ScoreTracker progress = new ScoreTracker(context);
        assertEquals(500, progress.getTile(1).getScore());
        // The total counts only each stage's best, and only stage 1 has a score so far.
        assertEquals(500, progress.getTotalScore());

        // A lost game with no time left earns no star, so Next is hidden and no record is shown.
        ResultActivity noStar = result(ResultActivity.class, 2, 0, 0, true);
        assertEquals(View.GONE, noStar.findViewById(R.id.buttonNext).getVisibility());
        assertEquals(View.GONE, noStar.findViewById(R.id.textRecord).getVisibility());

        // A screen without a record still leads on to stage 2 of the standard game.
        lower.findViewById(R.id.buttonNext).performClick();
        Intent next = shadowOf(lower).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("GAME_NUMBER", 0));
    }

    @Test
    public void playTimeShowsTenthsOfASecond() {
        // 5 ms past 30 s of play
        ResultAdrenalineActivity adrenaline = result(ResultAdrenalineActivity.class, 1, 29995, 0, false);
        // A 60000 ms budget with 29995 ms left means 30005 ms of play, shown to tenths as 00:30.0.
        // The text after the space is not checked.
        assertTrue(text(adrenaline, R.id.textTime).startsWith("00:30.0 "));
    }

    @Test
    public void interstitialTakesTheTurnWhenTheAdsCounterRunsOut() {
        // With the ads counter at zero, the next replay shows an interstitial first.
        AppUtils.setAds(0, context);
        AppUtils.setHearts(1, context);
        ResultActivity screen = result(ResultActivity.class, 1, 40000, 0, false);
        screen.findViewById(R.id.buttonReplay).performClick();
        // The first replay click starts no activity, because the ad takes its turn.
        assertNull(shadowOf(screen).getNextStartedActivity());
        int ads = AppUtils.getAds(context);
        // The counter is refilled to either 2 or 3; both are accepted.
        assertTrue(ads == 2 || ads == 3);
        GameTest.idle(10);
        // 40000 ms gives 400 and only two stars, so the extra heart comes from the interstitial,
        // not from a three-star finish.
        assertEquals(2, AppUtils.getHearts(context));

        screen.findViewById(R.id.buttonReplay).performClick();
        Intent replay = shadowOf(screen).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), replay.getComponent().getClassName());
        assertEquals(1, replay.getIntExtra("GAME_NUMBER", 0));
        // The second click starts the game, and one turn comes off the refilled counter.
        assertEquals(ads - 1, AppUtils.getAds(context));
    }

    @Test
    public void leaderboardGetsTheTotalOnlyWithASignedInAccount() {
        result(ResultActivity.class, 1, 40000, 0, false);
        // Without an account nothing reaches the leaderboard map.
        assertTrue(LeaderboardsClient.BEST_SCORES.isEmpty());

        GoogleSignIn.signInForTest(new GoogleSignInAccount());
        result(ResultActivity.class, 1, 45000, 0, false);
        result(ResultAdrenalineActivity.class, 1, 30000, 0, false);
        // The earlier 400 for stage 1 is replaced by the better 450, so the standard total sent is
        // 450. The map is keyed by each mode's leaderboard id string.
        assertEquals(450L, (long) LeaderboardsClient.BEST_SCORES.get(context.getString(R.string.leaderboard_standard_mode)));
        assertEquals(300L, (long) LeaderboardsClient.BEST_SCORES.get(context.getString(R.string.leaderboard_adrenaline_mode)));
    }

    @Test
    public void adrenalineResultKeepsItsOwnProgress() {
        // Zero hearts plus one for the three-star finish makes exactly 1.
        AppUtils.setHearts(0, context);
        AppUtils.setAds(5, context);
        ResultAdrenalineActivity screen = result(ResultAdrenalineActivity.class, 1, 50000, 0, false);
        assertEquals("500", text(screen, R.id.textScore));
        assertEquals(1, AppUtils.getHearts(context));
        assertEquals(3, new AdrenalineProgress(context).getTile(1).getStars());
        assertTrue(new AdrenalineProgress(context).hasLevel("levelid", "2"));
        // The adrenaline result writes only AdrenalineProgress; ScoreTracker's stage 1 and stage 2
        // stay as they were.
        assertEquals(0, new ScoreTracker(context).getTile(1).getStars());
        assertFalse(new ScoreTracker(context).hasLevel("levelid", "2"));

        screen.findViewById(R.id.buttonNext).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(GameAdrenalineActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("GAME_NUMBER", 0));
    }

    @Test
    public void nextAfterTheLastStageShowsTheModesFinalResult() {
        // Stage 180 is created in both modes. Next after it leads to FinalResultActivity instead
        // of a stage 181.
        new ScoreTracker(context).createLevel(180, 0, 0);
        new AdrenalineProgress(context).createLevel(180, 0, 0);
        Activity[] results = {result(ResultActivity.class, 180, 40000, 0, false),
                result(ResultAdrenalineActivity.class, 180, 30000, 0, false)};
        String[] modes = {"standard", "adrenaline"};
        String[] shown = {"Standard", "Adrenaline"};
        // The totals are just the stage 180 scores: 40000 ms gives 400 and 30000 ms gives 300.
        String[] totals = {"400", "300"};
        for (int i = 0; i < 2; i++) {
            results[i].findViewById(R.id.buttonNext).performClick();
            Intent last = shadowOf(results[i]).getNextStartedActivity();
            assertEquals(FinalResultActivity.class.getName(), last.getComponent().getClassName());
            assertEquals(modes[i], last.getStringExtra("GAME_TYPE"));

            // The final screen is built from the very intent that Next started.
            FinalResultActivity finalScreen = Robolectric.buildActivity(FinalResultActivity.class, last).setup().get();
            assertEquals(shown[i], text(finalScreen, R.id.stageMode));
            assertEquals(totals[i], text(finalScreen, R.id.scoreTotal));
            finalScreen.findViewById(R.id.buttonHome).performClick();
            Intent home = shadowOf(finalScreen).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
            // Home brings back MainActivity with FLAG_ACTIVITY_CLEAR_TOP, so the screens above it
            // are dropped from the back stack.
            assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        }
    }
}
