/*
 * Shows the outcome of one adrenaline-mode round from the values in the launching intent: elapsed
 * time, wrong attempts, a score taken from the remaining time minus a penalty per mistake, and a
 * rating of zero to three stars. Outside training mode, onCreate writes any better stars and best
 * score into the AdrenalineProgress store, unlocks the next stage once this one holds a star, and
 * submits the total score to the Play Games leaderboard. The first window focus afterwards calls
 * showHeartGift, which grants and animates a heart only if onCreate set giftPending for a first
 * three-star result. The home, replay and next buttons leave the screen, but replay and next may
 * first show an interstitial ad, driven by a countdown that AppUtils stores.
 */
package net.valbenia.numbergames;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

import net.valbenia.numbergames.model.AdrenalineProgress;
import net.valbenia.numbergames.model.Tile;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;

public class ResultAdrenalineActivity extends LocaleActivity {

    private TextView
            wrongAttemptText, timeText, scoreText, bestScoreText, recordText, stageMessageText,
            stageModeText, heartTotalText, scoreTotalText;
    private ImageView starImage, heartBigPlus, scoreImage;
    private ImageButton replayButton, nextButton, homeButton;
    /**
     * Both are in milliseconds; elapsed time is their difference, and scores are counted in tenths
     * of a second of them.
     */
    private long remainingTime, totalTime;
    private int stars, gameNumber, wrongAttempts;
    private int[] gameTypeArray;
    private int boardSize, hardness, numberCount;
    /**
     * giftPending is set only by onCreate, for a non-training stage that reaches three stars for
     * the first time. It makes showHeartGift grant a heart, and it stops replay and next from
     * showing an interstitial on this screen.
     */
    private boolean trainMode, giftPending = false, lostState;
    private AdrenalineProgress database;
    private Random random = new Random();
    private ObjectAnimator heartAnimator;


    /**
     * Does nothing unless giftPending is set. The heart is stored first, and then the gift image
     * is animated toward the heart counter. After 500 ms it shrinks from double size to normal
     * over 800 ms while it moves by the distance between the two views. The counter text changes
     * only when the animation ends.
     */
    private void showHeartGift() {
        if (giftPending) {
            AppUtils.addHearts(1, getApplicationContext());
            final View giftView = findViewById(R.id.heartImageGift);
            final ImageView heartImage = findViewById(R.id.heartBigPlus);
            // Taking absolute differences makes the move always go right and up, whichever view
            // lies further left or higher.
            final float translationX = Math.abs(AppUtils.getScreenRect(giftView).left - AppUtils.getScreenRect(heartImage).left);
            final float translationY = Math.abs(AppUtils.getScreenRect(giftView).top - AppUtils.getScreenRect(heartImage).top);
            TranslateAnimation translateAnimation = new TranslateAnimation(0, translationX, 0, -translationY);
            translateAnimation.setStartOffset(500);
            translateAnimation.setDuration(800);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The gift image is visible only while the delayed animation runs, from its
                    // start until its end.
                    giftView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    giftView.setVisibility(View.INVISIBLE);
                    heartTotalText.setText("" + AppUtils.getHearts(getApplicationContext()));
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            ScaleAnimation scaleAnimation = new ScaleAnimation(2, 1, 2, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setStartOffset(500);
            scaleAnimation.setDuration(800);

            // The argument false lets each child keep its own interpolator; both children share
            // the same offset and duration, so they play together.
            AnimationSet set = new AnimationSet(false);
            set.addAnimation(scaleAnimation);
            set.addAnimation(translateAnimation);
            giftView.startAnimation(set);
        }

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Backward exits use the left-to-right slide pair, and forward moves in this class use the
        // right-to-left pair.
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
        applyLocale();
        setContentView(R.layout.activity_result);

        AppUtils.trackScreen(this);

        LinearLayout bannerContainer = findViewById(R.id.banner_container);
        ((MyApp) getApplication()).loadMediumBanner(bannerContainer, getString(R.string.bannerResultAdrenalineIDGO));

        database = new AdrenalineProgress(this);

        Intent intent = getIntent();
        this.trainMode = intent.getBooleanExtra("GAME_IN_TRAIN_MODE", false);
        this.lostState = intent.getBooleanExtra("GAME_IN_LOST_STATE", false);
        // Defaults to stage 1 when the extra is absent; the board size and hardness defaults below
        // are derived from it.
        gameNumber = intent.getIntExtra("GAME_NUMBER", 1);
        this.gameTypeArray = intent.getIntArrayExtra("GAME_TYPE_ARRAY");
        // Stages form blocks of 15 per hardness level, and each group of 5 inside a block shares a
        // board size. Stage 1 gives size 3 and hardness 1. Stage 7 gives 6 / 5 + 3 = 4 and
        // hardness 1. Stage 23 gives (22 % 15) / 5 + 3 = 4 and hardness 22 / 15 + 1 = 2.
        this.boardSize = intent.getIntExtra("GAME_BOARD_SIZE", (gameNumber - 1) % 15 / 5 + 3);
        this.hardness = intent.getIntExtra("GAME_HARDNESS", (gameNumber - 1) / 15 + 1);
        numberCount = intent.getIntExtra("GAME_NUMBER_COUNT", 2);
        wrongAttempts = intent.getIntExtra("GAME_WRONG_ATTEMPT", 0);
        // Both times default to 0, and then the elapsed time, maxScore and the score are all 0.
        remainingTime = intent.getLongExtra("GAME_YOUR_REMAINING_TIME", 0);
        totalTime = intent.getLongExtra("GAME_TOTAL_TIME", 0);

        this.stageModeText = findViewById(R.id.stageMode);
        this.stageMessageText = findViewById(R.id.stageTextMessage);
        this.wrongAttemptText = findViewById(R.id.textWrongAttempt);
        timeText = findViewById(R.id.textTime);
        scoreText = findViewById(R.id.textScore);
        bestScoreText = findViewById(R.id.textBestScore);
        starImage = findViewById(R.id.imageStar);

        homeButton = findViewById(R.id.buttonHome);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppUtils.playSound(getApplicationContext(), 2);
                Intent intent = new Intent(ResultAdrenalineActivity.this, MainActivity.class);
                // CLEAR_TOP returns to a MainActivity already in the task and drops the screens
                // above it; this screen is also finished.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_rigth_to_left, R.anim.slide_out_rigth_to_left);
                finish();
            }
        });

        replayButton = findViewById(R.id.buttonReplay);
        replayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.playSound(getApplicationContext(), 2);
                // An interstitial replaces the replay only when no gift is pending, the stored ad
                // countdown is at or below zero and an ad is loaded. The countdown is then reset
                // to 2 or 3, and the user must tap again to replay. In any other case the
                // countdown drops by one and the game restarts.
                if (!giftPending && AppUtils.getAds(getApplicationContext()) <= 0 && ((MyApp) getApplication()).isInterstitialReady()) {
                    ((MyApp) getApplication()).showInterstitial();
                    AppUtils.setAds(random.nextInt(2) + 2, getApplicationContext());
                } else {
                    AppUtils.subtractAds(1, getApplicationContext());
                    Intent intent = new Intent(ResultAdrenalineActivity.this, GameAdrenalineActivity.class);
                    // A training replay resends the game types, hardness, board size and number
                    // count it received; a stage replay sends only the stage number.
                    if (trainMode) {
                        intent.putExtra("GAME_IN_TRAIN_MODE", true);
                        intent.putExtra("GAME_TYPE_ARRAY", gameTypeArray);
                        intent.putExtra("GAME_HARDNESS", hardness);
                        intent.putExtra("GAME_BOARD_SIZE", boardSize);
                        intent.putExtra("GAME_NUMBER_COUNT", numberCount);
                    } else {
                        intent.putExtra("GAME_NUMBER", gameNumber);
                    }
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_rigth_to_left, R.anim.slide_out_rigth_to_left);
                    finish();
                }
            }
        });

        nextButton = findViewById(R.id.buttonNext);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.playSound(getApplicationContext(), 2);
                Intent intent;
                // From stage 180 onward, next leads to the final result screen instead of another
                // stage.
                if (gameNumber >= 180) {
                    intent = new Intent(ResultAdrenalineActivity.this, FinalResultActivity.class);
                    intent.putExtra("GAME_TYPE", "adrenaline");
                } else if (!database.hasLevel("levelid", String.valueOf(gameNumber + 1))) {
                    return;
                } else if (!giftPending && AppUtils.getAds(getApplicationContext()) <= 0 && ((MyApp) getApplication()).isInterstitialReady()) {
                    ((MyApp) getApplication()).showInterstitial();
                    // The tap is used up by the ad, so the user stays on this screen and must tap
                    // next again.
                    AppUtils.setAds(random.nextInt(2) + 2, getApplicationContext());
                    return;
                } else {
                    AppUtils.subtractAds(1, getApplicationContext());
                    intent = new Intent(ResultAdrenalineActivity.this, GameAdrenalineActivity.class);
                    intent.putExtra("GAME_NUMBER", gameNumber + 1);
                }
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_rigth_to_left, R.anim.slide_out_rigth_to_left);
                finish();
            }
        });

        this.stageModeText.setText(getString(R.string.game_adrenaline));
        if (trainMode) {
            stageMessageText.setText(getString(R.string.training));
        } else {
            stageMessageText.setText(String.format(getString(R.string.stage), gameNumber));
        }
        this.wrongAttemptText.setText("" + wrongAttempts);

        SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss.SSS");
        // A duration, so it is formatted in UTC and not shifted by the local time zone.
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Elapsed play time is totalTime minus remainingTime, formatted as minutes, seconds and
        // tenths: the padded milliseconds are cut to their first digit.
        String time = timeFormat.format(new Date(totalTime - remainingTime)).substring(0, 7) + " " + getString(R.string.second);
        timeText.setText(time);
        // With the whole time left and no mistakes, a round scores exactly maxScore.
        int maxScore = ((int) totalTime) / 100;
        // Each wrong attempt costs hardness * 5 seconds of the remaining time
        int penalty = hardness * 5;
        int actualScore;
        // A lost round scores 0. Otherwise each mistake takes penalty * 1000 ms off before the
        // division by 100. For example, hardness 2, three mistakes and 40000 ms left give 40000 -
        // 10 * 1000 * 3 = 10000, which is a score of 100. A negative result is clamped to 0.
        if (lostState || ((actualScore = (int) ((remainingTime - penalty * 1000 * wrongAttempts) / 100)) < 0))
            actualScore = 0;
        scoreText.setText("" + actualScore);
        // Star thresholds are quarters of maxScore, using integer division. Example: totalTime
        // 60000 gives maxScore 600, so the thresholds are 450, 300 and 150. A score of 300 is not
        // above 300, so it earns one star. A score of 0 never earns a star, because star1Score is
        // never negative.
        int star3Score = maxScore - maxScore / 4;
        int star2Score = maxScore - (maxScore / 4) * 2;
        int star1Score = maxScore - 3 * (maxScore / 4);
        stars = 0;
        if (actualScore > star3Score) {
            stars = 3;
            starImage.setImageResource(R.drawable.star_3);
            // After 100 ms, two ParticleBurst emitters fire from the star image with mirrored
            // angle ranges, 340 to 360 and 180 to 200.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    ParticleBurst emitter = new ParticleBurst(ResultAdrenalineActivity.this, 50, R.drawable.one, 10000);
                    emitter.setSpeedAndAngleRange(0f, 0.2f, 340, 360);
                    emitter.setRotationSpeed(144f);
                    emitter.setAcceleration(0.00005f, 90);
                    emitter.oneShot(findViewById(R.id.imageStar), 5);
                    emitter = new ParticleBurst(ResultAdrenalineActivity.this, 50, R.drawable.one, 10000);
                    emitter.setSpeedAndAngleRange(0f, 0.2f, 180, 200);
                    emitter.setRotationSpeed(144f);
                    emitter.setAcceleration(0.00005f, 90);
                    emitter.oneShot(findViewById(R.id.imageStar), 5);
                }
            }, 100);
        } else if (actualScore > star2Score) {
            stars = 2;
            starImage.setImageResource(R.drawable.star_2);
        } else if (actualScore > star1Score) {
            stars = 1;
            starImage.setImageResource(R.drawable.star_1);
        } else {
            starImage.setImageResource(R.drawable.star_0);
        }
        recordText = findViewById(R.id.textRecord);

        if (!trainMode) {
            // Stars and the best score stored for the stage are only replaced by higher values.
            Tile tile = database.getTile(gameNumber);
            // giftPending is set only when three stars are first reached, so replaying a
            // three-star stage grants no heart.
            if (tile.getStars() < stars) {
                tile.setStars(stars);
                if (stars == 3) giftPending = true;
            }
            // A new best shows the record label; otherwise the stored best is shown.
            if (actualScore > tile.getScore()) {
                tile.setScore(actualScore);

                recordText.setVisibility(View.VISIBLE);
                bestScoreText.setText("" + actualScore);
            } else {
                recordText.setVisibility(View.GONE);
                bestScoreText.setText("" + tile.getScore());
            }
            database.saveTile(tile);
            // The next stage is unlocked when this stage holds at least one star, whether earned
            // now or earlier.
            if (tile.getStars() > 0 && !database.hasLevel("levelid", String.valueOf(gameNumber + 1)))
                database.createLevel(gameNumber + 1, 0, 0);

            // This check runs after the possible unlock, so next stays hidden only if the
            // following stage is still locked, for example after a first result with no stars.
            if (!database.hasLevel("levelid", String.valueOf(gameNumber + 1))) {
                nextButton.setVisibility(View.GONE);
            }

            int totalScore = database.getTotalScore();
            // Submitted only when the total is positive and an account is signed in.
            if (totalScore > 0 && GoogleSignIn.getLastSignedInAccount(this) != null) {
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                        .submitScore(getString(R.string.leaderboard_adrenaline_mode), totalScore);
            }

        } else {
            findViewById(R.id.bestScoreLayout).setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
            recordText.setVisibility(View.GONE);
        }

        scoreTotalText = findViewById(R.id.scoreTotal);
        scoreImage = findViewById(R.id.scoreImage);
        heartTotalText = findViewById(R.id.heartTotal);
        heartBigPlus = findViewById(R.id.heartBigPlus);

        if (!trainMode) {
            scoreTotalText.setText("" + database.getTotalScore());

            heartTotalText.setText("" + AppUtils.getHearts(this));

            // The animator is created once. It scales the plus-heart from its current size down to
            // 0.75 each second and repeats until onDestroy cancels it.
            if (heartAnimator == null) {
                heartAnimator = ObjectAnimator.ofPropertyValuesHolder(heartBigPlus, PropertyValuesHolder.ofFloat("scaleX", 0.75f), PropertyValuesHolder
                        .ofFloat("scaleY", 0.75f));
                heartAnimator.setDuration(1000);

                heartAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                heartAnimator.start();
            }


            // Tapping the heart opens the recovery screen for this stage and finishes the result
            // screen.
            heartBigPlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(ResultAdrenalineActivity.this, RecoveryActivity.class);
                    intent.putExtra("GAME_NUMBER", gameNumber);
                    intent.putExtra("GAME_TYPE", "adrenaline");
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_rigth_to_left, R.anim.slide_out_rigth_to_left);
                    finish();
                }
            });
        } else {
            // Training has unlimited hearts, shown as an infinity sign, and no running total, so
            // the score counters are hidden. The heart gets a static image and no tap action.
            scoreImage.setVisibility(View.INVISIBLE);
            scoreTotalText.setVisibility(View.INVISIBLE);
            heartTotalText.setText("\u221E");
            heartBigPlus.setBackgroundResource(R.drawable.ic_heart_big);
        }

    }

    /**
     * firstFocus makes the gift check run on the first focus change only; later changes, such as
     * returning from an ad, do nothing.
     */
    boolean firstFocus = true;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (firstFocus && !trainMode) {
            firstFocus = false;
            showHeartGift();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the endlessly repeating pulse when the screen is destroyed.
        if (heartAnimator != null) {
            heartAnimator.cancel();
        }
    }
}
