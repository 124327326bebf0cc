/*
 * Checks rules shared by many screens. Each activity reports its simple class name to the app
 * tracker exactly once, in the order opened, and the stage, result and recovery screens put an
 * AdView into banner_container. A language saved in the default preferences is applied on the
 * help, result and recovery screens. Click sounds play through the static AppUtils.soundPool only
 * while sound is on.
 */
package net.valbenia.numbergames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Only built, never created, so it reports nothing to the tracker; otherwise the list checked
     * at the end would start with an extra MainActivity.
     */
    private final Activity context = Robolectric.buildActivity(MainActivity.class).get();

    <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setClass changes the intent it is given, so callers pass a copy when one intent is
        // reused.
        return Robolectric.buildActivity(screen, intent.setClass(context, screen)).setup().get();
    }

    @Test
    public void everyScreenIsTrackedAndStageResultAndRecoveryShowBanners() {
        AppUtils.setHearts(3, context);
        Intent stage = new Intent().putExtra("GAME_NUMBER", 1).putExtra("GAME_TYPE", "standard");
        Class<?>[] screens = {MainActivity.class, StageActivity.class, StageAdrenalineActivity.class, GameActivity.class,
                GameAdrenalineActivity.class, ResultActivity.class, ResultAdrenalineActivity.class,
                TrainHardnessActivity.class, RecoveryActivity.class, HelpActivity.class, FinalResultActivity.class};
        for (Class<?> screen : screens) {
            // Each screen gets its own copy of the stage intent, because open retargets the intent
            // it receives.
            Activity shown = open(screen.asSubclass(Activity.class), new Intent(stage));
            if (Arrays.asList(StageActivity.class, StageAdrenalineActivity.class, ResultActivity.class,
                    ResultAdrenalineActivity.class, RecoveryActivity.class).contains(screen)) {
                // The banner must be the first child of its container.
                assertTrue(((ViewGroup) shown.findViewById(R.id.banner_container)).getChildAt(0) instanceof AdView);
            }
        }
        String[] names = new String[screens.length];
        for (int i = 0; i < screens.length; i++) {
            names[i] = screens[i].getSimpleName();
        }
        // The sent list must match the opened order exactly, one entry per screen, so a screen
        // that reports twice or not at all fails.
        assertEquals(Arrays.asList(names), ((MyApp) context.getApplication()).getTracker(MyApp.TrackerType.APP_TRACKER).getSentScreens());
    }

    @Test
    public void savedLanguageIsAppliedOnEveryScreen() {
        // The language is saved before any screen is created, and each screen must read it when it
        // starts.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("language", "es").apply();
        HelpActivity help = open(HelpActivity.class, new Intent());
        // Help's content root holds a scroll whose first child carries the help text.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(((TextView) scroll.getChildAt(0)).getText().toString().startsWith("Cada tablero"));
        // Only the stage number is passed; the other extras take their defaults.
        ResultActivity result = open(ResultActivity.class, new Intent().putExtra("GAME_NUMBER", 3));
        assertEquals("Nivel 3", ResultTest.text(result, R.id.stageTextMessage));
        assertEquals("Estándar", ResultTest.text(result, R.id.stageMode));
        RecoveryActivity recovery = open(RecoveryActivity.class, new Intent().putExtra("GAME_TYPE", "standard"));
        // Only the start is compared, because the remaining time that follows may be 01:00 or
        // already below it.
        assertTrue(ResultTest.text(recovery, R.id.waitTextView).startsWith("3 corazones en 0"));
    }

    @Test
    public void soundEffectsPlayOnlyWhileSoundIsOn() {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        // The shadow SoundPool keeps a record of what was played; it is cleared before each click
        // so only that click's sound counts.
        shadowOf(AppUtils.soundPool).clearPlayed();
        home.findViewById(R.id.buttonHelp).performClick();
        assertTrue(shadowOf(AppUtils.soundPool).wasResourcePlayed(R.raw.click));

        home.findViewById(R.id.toggleSound).performClick();
        shadowOf(AppUtils.soundPool).clearPlayed();
        home.findViewById(R.id.buttonHelp).performClick();
        // Once sound is toggled off, the same click must play nothing.
        assertFalse(shadowOf(AppUtils.soundPool).wasResourcePlayed(R.raw.click));
    }
}
