/*
 * Tests the heart recovery screen. With no hearts it runs a one-minute countdown that adds three
 * hearts once and then clears the in-progress flag. With hearts it hides the countdown and offers
 * replay and home. Its two ad buttons add one and seven hearts and then stay disabled for a
 * cool-down kept as timestamps in AppUtils. Time is stepped with GameTest.idle, and the timestamps
 * are shifted directly, instead of waiting in real time.
 */
package net.valbenia.numbergames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecoveryTest {

    /**
     * Built but never set up, this activity only serves as a Context for AppUtils storage and for
     * intents.
     */
    private final Activity context = Robolectric.buildActivity(MainActivity.class).get();

    /**
     * Every recovery screen is opened for stage 4, so the replay intent can be checked to carry
     * the stage on.
     */
    RecoveryActivity open(String type) {
        return Robolectric.buildActivity(RecoveryActivity.class,
                new Intent(context, RecoveryActivity.class).putExtra("GAME_TYPE", type).putExtra("GAME_NUMBER", 4)).setup().get();
    }

    @Test
    public void countdownRefillsThreeHeartsAfterAMinuteOnce() {
        // With zero hearts the screen must show the countdown and mark recovery as in progress.
        AppUtils.setHearts(0, context);
        RecoveryActivity screen = open("standard");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.countDownLayout).getVisibility());
        assertTrue(AppUtils.isInProgress(context));
        GameTest.idle(15000);
        // After 15 s of the 60 s wait the label reads 00:45 or a little less, so only the prefix
        // "00:4" is compared. No heart arrives before the minute is over.
        assertTrue(ResultTest.text(screen, R.id.waitTextView).startsWith("3 hearts in 00:4"));
        assertEquals(0, AppUtils.getHearts(context));

        // 15 s plus 46 s makes 61 s, past the minute, so the three hearts are added and the
        // in-progress flag is cleared.
        GameTest.idle(46000);
        assertEquals(3, AppUtils.getHearts(context));
        assertEquals("3", ResultTest.text(screen, R.id.heartTotal));
        assertFalse(AppUtils.isInProgress(context));
        // Two further minutes must add nothing, because the refill happens once per countdown and
        // not once per minute.
        GameTest.idle(120000);
        assertEquals(3, AppUtils.getHearts(context));

        RecoveryActivity withHearts = open("adrenaline");
        // With three hearts the countdown layout is GONE rather than INVISIBLE.
        assertEquals(View.GONE, withHearts.findViewById(R.id.countDownLayout).getVisibility());
        withHearts.findViewById(R.id.buttonReplay).performClick();
        Intent replay = shadowOf(withHearts).getNextStartedActivity();
        // The "adrenaline" type makes replay start GameAdrenalineActivity, and stage 4 is passed
        // on.
        assertEquals(GameAdrenalineActivity.class.getName(), replay.getComponent().getClassName());
        assertEquals(4, replay.getIntExtra("GAME_NUMBER", 0));
        withHearts.findViewById(R.id.buttonHome).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(withHearts).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void adButtonsGiveOneAndSevenHeartsAndCoolDown() {
        // Two hearts are stored, so each ad's reward shows as a plain sum: 2 + 1 = 3, then 3 + 7 =
        // 10.
        AppUtils.setHearts(2, context);
        RecoveryActivity screen = open("standard");
        assertEquals("1 x", ResultTest.text(screen, R.id.heartCountOfAdsInterstitial));
        assertEquals("7 x", ResultTest.text(screen, R.id.heartCountOfAdsRewarded));

        screen.findViewById(R.id.buttonWatchAdsInterstitial).performClick();
        // The heart grant is checked after a short idle, not right after the click.
        GameTest.idle(10);
        assertEquals(3, AppUtils.getHearts(context));
        assertEquals("3", ResultTest.text(screen, R.id.heartTotal));
        assertEquals("3", ResultTest.text(screen, R.id.heartTotalBig));
        // After one use the interstitial button is disabled. A further click gives the no_ads
        // toast and no heart.
        assertFalse(screen.findViewById(R.id.buttonWatchAdsInterstitial).isEnabled());
        screen.findViewById(R.id.buttonWatchAdsInterstitial).performClick();
        GameTest.idle(10);
        assertEquals(3, AppUtils.getHearts(context));
        assertEquals(context.getString(R.string.no_ads), ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.buttonWatchAdsRewarded).performClick();
        GameTest.idle(10);
        assertEquals(10, AppUtils.getHearts(context));
        assertEquals("10", ResultTest.text(screen, R.id.heartTotalBig));
        // Once used, the rewarded label drops from "7 x" to "0 x".
        assertEquals("0 x", ResultTest.text(screen, R.id.heartCountOfAdsRewarded));

        // 31 s later the interstitial is back, the rewarded ad only after 61 s
        AppUtils.setInterstitialTime(AppUtils.getInterstitialTime(context) - 31000, context);
        AppUtils.setRewardTime(AppUtils.getRewardTime(context) - 31000, context);
        // The screen reads the timestamps when it is created, so a new one is opened after each
        // shift.
        screen = open("standard");
        assertTrue(screen.findViewById(R.id.buttonWatchAdsInterstitial).isEnabled());
        assertFalse(screen.findViewById(R.id.buttonWatchAdsRewarded).isEnabled());
        AppUtils.setRewardTime(AppUtils.getRewardTime(context) - 30000, context);
        // Only a freshly opened screen shows the rewarded button enabled again.
        assertTrue(open("standard").findViewById(R.id.buttonWatchAdsRewarded).isEnabled());
    }
}
