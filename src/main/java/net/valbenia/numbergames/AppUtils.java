/*
 * Static helpers that keep the player's counters, settings and timestamps in the default
 * SharedPreferences, play three preloaded sound effects, run a slide-out, slide-in text animation,
 * and open store, share and analytics actions. Each getter reads one key with a fixed default, and
 * the setter for that value writes the same key with apply(), so a getter and its setter pair only
 * through the key string. Sound playback depends on loadSounds having run first, because it fills
 * the shared static pool, the id table and the cached sound flag that playSound reads.
 */
package net.valbenia.numbergames;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AppUtils {

    /**
     * Cached copy of the soundOn preference. It is set only by loadSounds, so it keeps the static
     * default false until that runs, and playSound stays silent until then.
     */
    static boolean soundOn;

    /**
     * The pool and its ids are built by loadSounds and then reused by every playSound call for the
     * life of the process.
     */
    static SoundPool soundPool;
    /**
     * Indexes are 0 for incorrect, 1 for correct and 2 for click, matching the load order in
     * loadSounds.
     */
    static int[] soundIds;


    public static void addHearts(int hearts, Context context) {

        // Read-modify-write: the stored count plus the delta, so 3 stored plus 2 gives 5, and a
        // negative argument subtracts. If two calls overlap, both can read the same old value and
        // the later write wins.
        int currentHearts = getHearts(context);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("heart", currentHearts + hearts);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following getHearts already sees the new total.
        editor.apply();
    }

    /**
     * Slides the view out to the left, jumps it to the right, swaps its text and slides it back,
     * using absolute pixel offsets. With time = 300, the view moves to x = -600 over 0–300 ms. At
     * 300 ms three 1 ms steps shift y by -600 and then +600, which cancel, and shift x by +1200,
     * landing the view at x = +600. animation4 then moves it left 600 over 300–600 ms, back to x =
     * 0.
     */
    public static void animateTextSwap(final TextView question, int time, final String nextQuestion, int width) {
        // false means the children do not share one interpolator. Their translations are summed on
        // every frame, which is why each later offset is relative to the earlier ones.
        AnimationSet set = new AnimationSet(false);
        Animation animation = new TranslateAnimation(0, -600, 0, 0);
        animation.setDuration(time);
        animation.setFillAfter(true);
        set.addAnimation(animation);

        Animation animation1 = new TranslateAnimation(0, 0, 0, -600);
        animation1.setDuration(1);
        animation1.setStartOffset(time);
        animation1.setFillAfter(true);
        set.addAnimation(animation1);

        Animation animation2 = new TranslateAnimation(0, 1200, 0, 0);
        animation2.setDuration(1);
        animation2.setStartOffset(time);
        animation2.setFillAfter(true);
        set.addAnimation(animation2);

        Animation animation3 = new TranslateAnimation(0, 0, 0, 600);
        animation3.setDuration(1);
        animation3.setStartOffset(time);
        // The text is replaced when this 1 ms step ends, at about time + 1 ms, while the view sits
        // off to the right and before it slides back in.
        animation3.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                question.setText(nextQuestion);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animation3.setFillAfter(true);
        set.addAnimation(animation3);

        Animation animation4 = new TranslateAnimation(0, -600, 0, 0);
        animation4.setDuration(time);
        animation4.setStartOffset(time);
        animation4.setFillAfter(true);
        set.addAnimation(animation4);

        question.startAnimation(set);
    }

    public static int getAds(Context context) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getInt("ads", 0);
    }

    /**
     * Gives the view's top-left corner in absolute screen coordinates plus its measured size.
     * Before the view has been measured, the rectangle has zero width and height.
     */
    public static RectF getScreenRect(View view) {
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        return new RectF(loc[0], loc[1], loc[0] + view.getMeasuredWidth(), loc[1] + view.getMeasuredHeight());
    }

    public static int getHearts(Context context) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getInt("heart", 0);
    }

    public static boolean isInProgress(Context context) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean("inprogress", false);
    }

    public static boolean isSoundOn(Context context) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Sound and music default to on when never set. The other getters default to 0 or false.
        return preferences.getBoolean("soundOn", true);
    }

    public static boolean isMusicOn(Context context) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean("musicOn", true);
    }


    public static long getInterstitialTime(Context context) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getLong("interstitialtime", 0);
    }

    public static long getRewardTime(Context context) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getLong("rewardtime", 0);
    }

    public static long getWaitTime(Context context) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getLong("waittime", 0);
    }

    public static void loadSounds(Context context) {

        soundOn = isSoundOn(context);

        // Rebuilds when nothing is loaded yet or the first id is 0. Otherwise the existing pool is
        // kept, so repeated calls from playSound cost only a preference read.
        if (soundPool == null || soundIds == null || soundIds[0] == 0) {

            //noinspection deprecation
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);

            soundIds = new int[3];
            // SoundPool loads asynchronously, so a sound played immediately after a rebuild may
            // not be ready yet.
            soundIds[0] = soundPool.load(context, R.raw.incorrect, 1);
            soundIds[1] = soundPool.load(context, R.raw.correct, 1);
            soundIds[2] = soundPool.load(context, R.raw.click, 1);
        }

    }

    public static void rateApp(Context context) {

        String appPackageName = context.getPackageName();

        try {
            // The market: scheme opens the store app. If no activity handles it, the catch opens
            // the same page on the web instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }


    }

    public static void playSound(Context context, int i) {

        // Checks the cached flag before reloading. While the flag is false, loadSounds is not
        // called here, so turning sound back on takes effect only after some other caller runs
        // loadSounds.
        if (soundOn) {

            loadSounds(context);
            // Plays at full volume on both channels, priority 1, no loop and normal rate. i must
            // be 0–2, or the array index throws.
            soundPool.play(soundIds[i], 1.0f, 1.0f, 1, 0, 1.0f);
        }
    }

    public static void setHearts(int nhearts, Context context) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("heart", nhearts);
        editor.apply();
    }

    public static void setInProgress(boolean value, Context context) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("inprogress", value);
        editor.apply();
    }

    public static void setInterstitialTime(long nummilis, Context context) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("interstitialtime", nummilis);
        editor.apply();
    }

    public static void setLanguage(String languageToLoad, Activity activity) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("language", languageToLoad);
        editor.apply();

        // recreate runs the activity's destroy and create path again. By then apply has already
        // put the new value in the in-memory preferences.
        activity.recreate();
    }

    public static void setMusicOn(boolean value, Context context) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("musicOn", value);
        editor.apply();
    }

    public static void setRewardTime(long nummilis, Context context) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("rewardtime", nummilis);
        editor.apply();
    }

    public static void setAds(int nads, Context context) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("ads", nads);
        editor.apply();
    }

    public static void setSoundOn(boolean value, Context context) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("soundOn", value);
        editor.apply();
    }

    public static void setWaitTime(long nummilis, Context context) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("waittime", nummilis);
        editor.apply();
    }

    public static void shareApp(Context context) {

        String appPackageName = context.getPackageName();

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // The message and the URL are joined with no separator, so any spacing between them has to
        // be part of the string resource.
        shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_message) + "https://play.google.com/store/apps/details?id=" + appPackageName);
        shareIntent.setType("text/plain");
        context.startActivity(shareIntent);
    }

    public static void subtractAds(int nads, Context context) {

        // Writes back the stored count minus nads as it is, so 5 minus 2 gives 3 and the result
        // can fall below zero.
        int currentAds = getAds(context);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("ads", currentAds - nads);
        editor.apply();
    }

    public static void trackScreen(Activity activity) {

        // Get tracker.
        Tracker t = ((MyApp) activity.getApplication()).getTracker(
                MyApp.TrackerType.APP_TRACKER);
        // Set screen name.
        t.setScreenName(activity.getClass().getSimpleName());

        // Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
