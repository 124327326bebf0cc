/*
 * Runs the screen shown when hearts run out: on creation it shows the score and heart count, reads
 * the game arguments for replay, and, if no hearts remain, starts or resumes a one-minute
 * countdown. The countdown's start time and in-progress flag are kept through AppUtils rather than
 * in the activity, so reopening the screen resumes the same wait. When the countdown ends, three
 * hearts are added and refreshHearts clears the wait state. updateRewardState enables the
 * interstitial and rewarded buttons from the last ad times and the app's ad readiness, and the
 * click handlers record a new ad time whenever an ad is shown.
 */
package net.valbenia.numbergames;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import net.valbenia.numbergames.model.ScoreTracker;

/**
 * Shows a countdown timer until three hearts are refilled, and ad buttons
 * that give extra hearts.
 */
public class RecoveryActivity extends LocaleActivity {

    /**
     * Holds the most recently created screen so that other code can call refreshHearts on it.
     * It is cleared when that screen is destroyed.
     */
    private static RecoveryActivity instance;

    /**
     * Null until a countdown is started in onCreate; cancelled by home, replay, refreshHearts once
     * hearts are positive, and onPause/onStop only when finishing.
     */
    private CountDownTimer countDownTimer;

    private TextView waitText;
    private TextView scoreTotalText;
    private TextView heartTotalText;
    private TextView heartTotalBigText;
    private TextView interstitialHeartsText;
    private TextView rewardedHeartsText;

    private ImageButton homeButton;
    private ImageButton replayButton;
    private Button watchAdsInterstitialButton;
    private Button watchAdsRewardedButton;

    private ScoreTracker scoreTracker;

    /**
     * Both come from the launching intent and are only used to relaunch the same game from the
     * replay button.
     */
    private int gameNumber;
    private String gameType;

    /**
     * Set only by updateRewardState and matching each button's enabled state; the click handlers
     * check them again before showing an ad.
     */
    private boolean interstitialAvailable;
    private boolean rewardedAvailable;

    /**
     * A button is enabled only when its cooldown has passed and the app reports an ad ready:
     * rewarded needs more than 60000 ms since the last reward time, interstitial more than 30000
     * ms. Example: reward time 100000, now 150000 gives 50000, not above 60000, so the rewarded
     * button shows "0 x" and is disabled.
     */
    private void updateRewardState() {
        long rewardElapsed = System.currentTimeMillis() - AppUtils
                .getRewardTime(getApplicationContext());
        // A negative elapsed time means the stored time lies in the future, for example after the
        // clock moved back; resetting it to now starts a full cooldown instead of waiting for the
        // clock to catch up.
        if (rewardElapsed < 0) {
            AppUtils.setRewardTime(System.currentTimeMillis(), getApplicationContext());
            rewardElapsed = 0;
        }

        long interstitialElapsed = System.currentTimeMillis() - AppUtils
                .getInterstitialTime(getApplicationContext());
        if (interstitialElapsed < 0) {
            AppUtils.setInterstitialTime(System.currentTimeMillis(), getApplicationContext());
            interstitialElapsed = 0;
        }

        if (rewardElapsed > 60000 && ((MyApp) getApplication()).isRewardedReady()) {
            // These "7 x" and "1 x" labels are display only; no hearts are granted in this method.
            rewardedHeartsText.setText("7 x");
            watchAdsRewardedButton.setEnabled(true);
            watchAdsRewardedButton.setText(getString(R.string.watch_reward));
            rewardedAvailable = true;
        } else {
            rewardedHeartsText.setText("0 x");
            watchAdsRewardedButton.setEnabled(false);
            watchAdsRewardedButton.setText(getString(R.string.no_reward_ads));
            rewardedAvailable = false;
        }

        if (interstitialElapsed > 30000 && ((MyApp) getApplication()).isInterstitialReady()) {
            interstitialHeartsText.setText("1 x");
            watchAdsInterstitialButton.setEnabled(true);
            watchAdsInterstitialButton.setText(getString(R.string.watch_ad));
            interstitialAvailable = true;
        } else {
            interstitialHeartsText.setText("0 x");
            watchAdsInterstitialButton.setEnabled(false);
            watchAdsInterstitialButton.setText(getString(R.string.no_ads));
            interstitialAvailable = false;
        }

    }

    /**
     * Returns null when no screen exists or after the last one was destroyed, so callers must
     * check before calling refreshHearts.
     */
    public static RecoveryActivity getInstance() {
        return instance;
    }

    /**
     * Updates the hearts display. Stops the countdown timer if there are hearts left.
     */
    public void refreshHearts() {
        heartTotalText.setText("" + AppUtils.getHearts(getApplicationContext()));
        heartTotalBigText.setText("" + AppUtils.getHearts(getApplicationContext()));
        // With hearts available the wait state is cleared: wait time 0 and not in progress means
        // the next time hearts run out, onCreate sees a huge difference, marks in progress and
        // starts a full 60-second countdown from that moment.
        if (AppUtils.getHearts(getApplicationContext()) > 0) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }

            AppUtils.setInProgress(false, getApplicationContext());
            AppUtils.setWaitTime(0, getApplicationContext());

            waitText.setText(getString(R.string.hearts_are_not_empty));
        }

        // Ad buttons are re-evaluated too, because the cooldown times or ad readiness may have
        // changed since creation.
        updateRewardState();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Left-to-right slide, the reverse of the right-to-left slide used when home or replay
        // leave this screen.
        overridePendingTransition(R.anim.slide_in_left_to_right, R.anim.slide_out_left_to_right);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyLocale();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base class's applyLocale runs before setContentView so the layout is inflated after
        // it.
        applyLocale();
        setContentView(R.layout.activity_recovery);

        // Cleared in onDestroy only if it still points here, so a late-destroyed older screen
        // cannot wipe a newer screen's reference.
        instance = this;

        AppUtils.trackScreen(this);

        LinearLayout bannerContainer = findViewById(R.id.banner_container);
        ((MyApp) getApplication()).loadMediumBanner(bannerContainer, getString(R.string.bannerResultIDGO));

        scoreTracker = new ScoreTracker(this);

        Intent intent = getIntent();
        // Game number defaults to 1 when the extra is absent.
        gameNumber = intent.getIntExtra("GAME_NUMBER", 1);
        gameType = intent.getStringExtra("GAME_TYPE");
        boolean hideRefreshButton = intent.getBooleanExtra("HIDE_REFRESH_BUTTON", false);

        homeButton = findViewById(R.id.buttonHome);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.playSound(getApplicationContext(), 2);

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }

                Intent intent = new Intent(RecoveryActivity.this, MainActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing MainActivity in the
                // task instead of stacking another copy on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_rigth_to_left, R.anim.slide_out_rigth_to_left);
                finish();
            }
        });

        replayButton = findViewById(R.id.buttonReplay);
        if (hideRefreshButton) {
            replayButton.setVisibility(View.GONE);
        } else {
            replayButton.setVisibility(View.VISIBLE);
            replayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.playSound(getApplicationContext(), 2);

                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }

                    Intent intent;

                    // Any value other than "standard" opens the adrenaline game; only GAME_NUMBER
                    // is forwarded, not the type.
                    if (gameType.equals("standard")) {
                        intent = new Intent(RecoveryActivity.this, GameActivity.class);
                    } else {
                        intent = new Intent(RecoveryActivity.this, GameAdrenalineActivity.class);
                    }

                    intent.putExtra("GAME_NUMBER", gameNumber);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_rigth_to_left, R.anim.slide_out_rigth_to_left);
                    finish();
                }
            });
        }

        watchAdsInterstitialButton = findViewById(R.id.buttonWatchAdsInterstitial);
        me.grantland.widget.AutofitHelper.create(watchAdsInterstitialButton);

        watchAdsRewardedButton = findViewById(R.id.buttonWatchAdsRewarded);
        me.grantland.widget.AutofitHelper.create(watchAdsRewardedButton);

        interstitialHeartsText = findViewById(R.id.heartCountOfAdsInterstitial);
        rewardedHeartsText = findViewById(R.id.heartCountOfAdsRewarded);
        // Runs here because it only touches the two ad buttons and their count labels, which are
        // all looked up just above; the heart views are not needed yet.
        updateRewardState();

        // Interstitial ads
        watchAdsInterstitialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.playSound(getApplicationContext(), 2);

                if (!interstitialAvailable) {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_ads), Toast.LENGTH_SHORT).show();
                    return;
                }

                // The time is stored only when showInterstitial reports the ad was shown, starting
                // the 30-second cooldown; the buttons are re-evaluated on the next refreshHearts
                // call, not here.
                if (((MyApp) getApplication()).showInterstitial()) {
                    AppUtils.setInterstitialTime(System.currentTimeMillis(), getApplicationContext());
                }
            }
        });

        // Reward ads
        watchAdsRewardedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.playSound(getApplicationContext(), 2);

                if (!rewardedAvailable) {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_ads), Toast.LENGTH_SHORT).show();
                    return;
                }

                // The activity is passed to showRewarded; a shown ad starts the 60-second rewarded
                // cooldown.
                if (((MyApp) getApplication()).showRewarded(RecoveryActivity.this)) {
                    AppUtils.setRewardTime(System.currentTimeMillis(), getApplicationContext());
                }
            }
        });


        scoreTotalText = findViewById(R.id.scoreTotal);
        heartTotalText = findViewById(R.id.heartTotal);
        heartTotalBigText = findViewById(R.id.heartTotalBig);

        scoreTotalText.setText(String.valueOf(scoreTracker.getTotalScore()));
        heartTotalText.setText(String.valueOf(AppUtils.getHearts(this)));
        heartTotalBigText.setText(String.valueOf(AppUtils.getHearts(this)));


        // Start a count down timer until the next 3 hearts
        waitText = findViewById(R.id.waitTextView);

        if (AppUtils.getHearts(getApplicationContext()) <= 0) {
            findViewById(R.id.countDownLayout).setVisibility(View.VISIBLE);

            long waitTimeStartMillis = AppUtils.getWaitTime(getApplicationContext());
            long currentTimeMillis = System.currentTimeMillis();
            // Milliseconds since the stored wait start; when the wait time was reset to 0 this is
            // roughly the current epoch time and so far above 60000.
            long difference = currentTimeMillis - waitTimeStartMillis;

            // Over a minute: if a wait was running its time is up, so three hearts are granted
            // now; otherwise a new wait starts at now with difference 0. At or under a minute the
            // wait resumes, e.g. started 20000 ms ago leaves a 40000 ms timer.
            if (difference > 60000) {
                if (AppUtils.isInProgress(getApplicationContext())) {
                    AppUtils.setInProgress(false, getApplicationContext());
                    AppUtils.addHearts(3, getApplicationContext());
                    AppUtils.setWaitTime(0, getApplicationContext());

                    refreshHearts();
                } else {
                    AppUtils.setInProgress(true, getApplicationContext());
                    AppUtils.setWaitTime(currentTimeMillis, getApplicationContext());
                    difference = 0;
                }
            }

            if (countDownTimer != null) {
                countDownTimer.cancel();
            }

            // Counts down the remaining part of the minute, ticking every 1000 ms.
            countDownTimer = new CountDownTimer(60000 - difference, 1000) {

                @Override
                public void onFinish() {
                    try {
                        if (waitText != null) {
                            waitText.setText(getString(R.string.got_extra_hearts));
                        }

                        // Hearts are added only if still empty when the timer ends, so a refill by
                        // another path in the meantime is not topped up with three more.
                        if (AppUtils.getHearts(getApplicationContext()) <= 0) {
                            AppUtils.addHearts(3, getApplicationContext());
                            // Besides updating the counts, refreshHearts clears the in-progress
                            // flag and wait time, ending this wait.
                            refreshHearts();

                            Toast.makeText(getApplicationContext(), getString(R.string.got_extra_hearts), Toast.LENGTH_SHORT).show();

                            if (heartTotalText != null) {
                                heartTotalText.setText("" + AppUtils.getHearts(getApplicationContext()));
                            }
                        }
                    } catch (Exception ex) {
                        // Errors in the callback are logged rather than thrown, since they run
                        // outside onCreate on the timer's schedule.
                        Log.e("RecoveryActivity", ex.getMessage(), ex);
                    }
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    try {
                        if (waitText != null) {
                            // Format the remaining duration, not a wall-clock time
                            SimpleDateFormat format = new SimpleDateFormat("mm:ss");
                            // UTC keeps the local zone offset out of the remaining milliseconds,
                            // so 40000 is shown as 00:40; the timer never exceeds 60000 ms, so
                            // mm:ss cannot wrap.
                            format.setTimeZone(TimeZone.getTimeZone("UTC"));
                            waitText.setText(String.format(getString(R.string.wait_for_second),
                                    format.format(new Date(millisUntilFinished))));
                        }
                    } catch (Exception ex) {
                        Log.e("RecoveryActivity", ex.getMessage(), ex);
                    }
                }
            }.start();
        } else {
            // With hearts left there is no wait: any timer is cancelled and the countdown area is
            // hidden.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }

            if (waitText != null) {
                waitText.setText(getString(R.string.hearts_are_not_empty));
            }

            findViewById(R.id.countDownLayout).setVisibility(View.GONE);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Cancelled only when finishing; if the screen is merely covered the timer keeps running
        // so the wait can still finish and grant hearts.
        if (isFinishing() && countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Same rule as onPause, repeated for the case where stopping follows a finish decided
        // after the pause.
        if (isFinishing() && countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only clears the static reference if it still points to this screen, leaving a newer
        // screen registered.
        if (instance == this) {
            instance = null;
        }
    }
}
