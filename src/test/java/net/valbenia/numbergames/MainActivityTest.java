/*
 * Robolectric tests of the home screen. Each button must start the matching screen or an outside
 * intent. The sound, music and language switches must take effect at once and still show after a
 * new MainActivity is built, so their state lives outside the activity instance.
 */
package net.valbenia.numbergames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void controlsOpenTheirScreens() {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        // controls and screens are parallel arrays: the i-th button must start the i-th activity,
        // so both lists have to change together.
        int[] controls = {R.id.buttonStandard, R.id.buttonAdrenaline, R.id.buttonTraining, R.id.buttonHelp};
        Class<?>[] screens = {StageActivity.class, StageAdrenalineActivity.class, TrainHardnessActivity.class, HelpActivity.class};
        for (int i = 0; i < controls.length; i++) {
            home.findViewById(controls[i]).performClick();
            // getNextStartedActivity takes the oldest started intent off the shadow's queue, so
            // each click is checked right after it; an extra start from one button would shift
            // every later comparison.
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }

        home.findViewById(R.id.buttonRate).performClick();
        // The rate button opens the store page through a market URI for the app's own package.
        assertEquals("market://details?id=net.valbenia.numbergames", shadowOf(home).getNextStartedActivity().getDataString());
        home.findViewById(R.id.buttonShare).performClick();
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Only the end of the shared text is compared, so the wording before the store link may
        // change freely.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=net.valbenia.numbergames"));
    }

    @Test
    public void soundMusicAndLanguageAreSwitchedAndKeptAcrossRestarts() {
        // Robolectric's media player shadow needs media info for a data source before it will
        // prepare and play. Every source is given 1000 ms of length and no preparation delay, so
        // the background music can start.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
            }
        });
        // Analytics keeps static state that outlives activities, so it is stopped first; the
        // assertTrue after setup then proves that creating MainActivity starts the music.
        Analytics.stop();
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        assertTrue(Analytics.isPlaying());

        home.findViewById(R.id.toggleSound).performClick();
        assertFalse(AppUtils.isSoundOn(home));
        // Turning sound off must change both the stored setting read through the context and the
        // static AppUtils.soundOn flag.
        assertFalse(AppUtils.soundOn);
        home.findViewById(R.id.toggleMusic).performClick();
        assertFalse(AppUtils.isMusicOn(home));
        assertFalse(Analytics.isPlaying());
        home.findViewById(R.id.buttonLanguage).performClick();

        MainActivity restarted = Robolectric.setupActivity(MainActivity.class);
        // Music stays off after a restart, so the stored switch, not the default, decides whether
        // it starts.
        assertFalse(Analytics.isPlaying());
        assertEquals("Sonido: no", ((TextView) restarted.findViewById(R.id.toggleSound)).getText().toString());
        assertEquals("Música: no", ((TextView) restarted.findViewById(R.id.toggleMusic)).getText().toString());
        assertEquals("Idioma: español", ((TextView) restarted.findViewById(R.id.buttonLanguage)).getText().toString());

        restarted.findViewById(R.id.buttonLanguage).performClick();
        // A second click on the language button goes back from Spanish to English, and loadLocale
        // reports the saved choice.
        assertEquals("en", LocaleActivity.loadLocale(restarted).getLanguage());
    }
}
