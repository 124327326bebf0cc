/*
 * Tests the stage pickers. Each is a ViewPager of fragments whose stageGroup argument is the
 * zero-based page, holding numbered level buttons. The standard picker opens on the page with the
 * furthest unlocked level, shows stars and the total score from ScoreTracker, and leaves locked
 * levels blank and inert; its heart-plus button opens recovery. The adrenaline picker ignores
 * ScoreTracker and refills hearts whose wait has run out.
 */
package net.valbenia.numbergames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import net.valbenia.numbergames.model.ScoreTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StagePickerTest {

    /** The holder of a level's button and stars on the given zero-based page. */
    static View level(FragmentActivity picker, int page, int button) {
        // Only fragments the manager holds right now are searched, and a ViewPager keeps only
        // pages near the current one, so asking for a distant page ends in the AssertionError.
        for (Fragment fragment : picker.getSupportFragmentManager().getFragments()) {
            if (fragment.getArguments().getInt("stageGroup") == page) {
                // Button ids are looked up by the name "button" plus the 1-based slot on the page.
                // Page 1, slot 1 is level 16, so each page holds 15 levels.
                return fragment.getView().findViewById(picker.getResources().getIdentifier("button" + button, "id", picker.getPackageName()));
            }
        }
        throw new AssertionError("page " + page + " not shown");
    }

    @Test
    public void standardPickerOpensOnTheFurthestPageWithStarsAndLocks() {
        Activity context = Robolectric.buildActivity(MainActivity.class).get();
        ScoreTracker progress = new ScoreTracker(context);
        // Levels 2 to 17 get one star and 100 points each, and level 16 gets two stars: 16 × 100 =
        // 1600. Only created levels count as unlocked, so level 18 (page 1, slot 3) stays locked
        // even though 17 has a star.
        for (int level = 2; level <= 17; level++) {
            progress.createLevel(level, level == 16 ? 2 : 1, 100);
        }
        StageActivity picker = Robolectric.setupActivity(StageActivity.class);
        // Level 17 falls on page 1 (levels 16 to 30), so the picker opens there.
        assertEquals(1, ((ViewPager) picker.findViewById(R.id.vpPager)).getCurrentItem());
        assertEquals("1600", ResultTest.text(picker, R.id.scoreTotal));

        View unlocked = level(picker, 1, 1);
        assertEquals("16", ((Button) unlocked.findViewById(R.id.button)).getText().toString());
        ImageView stars = unlocked.findViewById(R.id.image);
        // Level 16's two stars select the star_2 drawable.
        assertEquals(R.drawable.star_2, shadowOf(stars.getDrawable()).getCreatedFromResId());
        unlocked.findViewById(R.id.button).performClick();
        Intent game = shadowOf(picker).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(16, game.getIntExtra("GAME_NUMBER", 0));

        View locked = level(picker, 1, 3);
        assertFalse(locked.findViewById(R.id.button).hasOnClickListeners());
        // A locked level has no click listener, no number and invisible stars.
        assertEquals("", ((Button) locked.findViewById(R.id.button)).getText().toString());
        assertEquals(View.INVISIBLE, locked.findViewById(R.id.image).getVisibility());

        picker.findViewById(R.id.heartBigPlus).performClick();
        Intent recovery = shadowOf(picker).getNextStartedActivity();
        assertEquals(RecoveryActivity.class.getName(), recovery.getComponent().getClassName());
        // From the picker, recovery is opened with its refresh button hidden and with this mode's
        // type.
        assertTrue(recovery.getBooleanExtra("HIDE_REFRESH_BUTTON", false));
        assertEquals("standard", recovery.getStringExtra("GAME_TYPE"));
    }

    @Test
    public void adrenalinePickerReadsItsOwnProgressAndRefillsHearts() {
        Activity context = Robolectric.buildActivity(MainActivity.class).get();
        // A cleared standard level must not show on the adrenaline picker: the total stays 0, it
        // opens on page 0 and level 2 stays locked.
        new ScoreTracker(context).createLevel(2, 3, 500);
        AppUtils.setHearts(0, context);
        AppUtils.setInProgress(true, context);
        // The wait began 61 s ago, past the 60 s countdown, so simply opening the picker adds
        // three hearts.
        AppUtils.setWaitTime(System.currentTimeMillis() - 61000, context);

        StageAdrenalineActivity picker = Robolectric.setupActivity(StageAdrenalineActivity.class);
        assertEquals("3", ResultTest.text(picker, R.id.heartTotal));
        assertEquals(3, AppUtils.getHearts(context));
        assertEquals("0", ResultTest.text(picker, R.id.scoreTotal));
        assertEquals(0, ((ViewPager) picker.findViewById(R.id.vpPager)).getCurrentItem());
        assertFalse(level(picker, 0, 2).findViewById(R.id.button).hasOnClickListeners());

        // Level 1 is playable without any stored progress.
        level(picker, 0, 1).findViewById(R.id.button).performClick();
        Intent game = shadowOf(picker).getNextStartedActivity();
        assertEquals(GameAdrenalineActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(1, game.getIntExtra("GAME_NUMBER", 0));
    }
}
