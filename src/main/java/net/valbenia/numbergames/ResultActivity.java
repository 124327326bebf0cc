/*
 * Shows the result screen after a game round and routes the player home, to a replay or to the
 * next stage. onCreate does nearly all the work in one pass. It reads the round's figures from the
 * launching intent and computes a score from the time left minus wrong-attempt penalties. It rates
 * that score with 0 to 3 stars against quarters of the total time. Outside training it also stores
 * the stage's best stars and score, unlocks the following stage and submits the summed score to
 * the leaderboard. The perfectScore flag it sets drives the one-time heart gift, animated on first
 * window focus, and lets the replay and next buttons skip the interstitial ad.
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

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;

import net.valbenia.numbergames.model.ScoreTracker;
import net.valbenia.numbergames.model.Tile;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

public class ResultActivity extends LocaleActivity {
    /**
     * When true the round's score is forced to 0, though the star rating and the stored tile are
     * still updated from that zero.
     */
    private boolean lostState;
    private TextView stageModeText;
    private TextView stageMessageText;
    private TextView bestScoreText;
    private TextView wrongAttemptText;
    private TextView timeText;
    private TextView scoreText;
    private ImageView starImage;
    private TextView recordText;
    private TextView scoreTotalText;
    private TextView heartTotalText;

    private ImageButton nextButton;
    private ImageButton replayButton;
    private ImageButton homeButton;
    private int gameNumber;
    private int gameNumberCount;
    private int boardSize;
    private int hardness;
    private boolean trainMode;
    private long remainingTime;
    private long totalTime;
    private int wrongAttemptCount;
    /**
     * Ranges from 0 to 3, compared in onCreate with the stars already stored for the stage.
     */
    private int starLevel;

    private ImageView scoreImage;
    private ImageView heartBigPlusImage;
    private int[] gameTypeArray;
    private ScoreTracker database;
    private ObjectAnimator heartAnimator;
    /**
     * Set only in onCreate, before any button can be tapped or the window gains focus, so both
     * readers see its final value.
     */
    private boolean perfectScore = false;
    private Random random = new Random();
    /**
     * Keeps the heart gift from replaying on later focus changes, such as returning from another
     * window.
     */
    boolean firstFocus = true;

    /**
     * The heart is credited at once; the counter text is refreshed only when the flight ends, so
     * the display catches up with the stored total. The gift view moves right by the absolute
     * horizontal gap to the big heart and up by the absolute vertical gap, so it only lands
     * correctly when the target sits above and to the right.
     */
    private void animateHeartGift() {
        if (perfectScore) {
            AppUtils.addHearts(1, getApplicationContext());
            final View heartGiftView = findViewById(R.id.heartImageGift);
            ImageView heartView = findViewById(R.id.heartBigPlus);
            // Example: gift left 100 and target left 400 give moveX 300, whatever their order.
            float moveX = Math.abs(AppUtils.getScreenRect(heartGiftView).left - AppUtils.getScreenRect(heartView).left);
            float moveY = Math.abs(AppUtils.getScreenRect(heartGiftView).top - AppUtils.getScreenRect(heartView).top);
            TranslateAnimation translateAnimation = new TranslateAnimation(0, moveX, 0, -moveY);
            translateAnimation.setStartOffset(500);
            translateAnimation.setDuration(800);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    heartGiftView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    heartGiftView.setVisibility(View.INVISIBLE);
                    heartTotalText.setText("" + AppUtils.getHearts(getApplicationContext()));
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            // Shrinks from double size to normal about its centre, with the same 500 ms delay and
            // 800 ms length as the move, so both run together; AnimationSet(false) lets each keep
            // its own interpolator.
            ScaleAnimation scaleAnimation = new ScaleAnimation(2, 1, 2, 1, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
            scaleAnimation.setStartOffset(500);
            scaleAnimation.setDuration(800);
            AnimationSet animationSet = new AnimationSet(false);
            animationSet.addAnimation(scaleAnimation);
            animationSet.addAnimation(translateAnimation);
            heartGiftView.startAnimation(animationSet);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the left-to-right slide, the reverse of the right-to-left slide used when moving
        // forward.
        overridePendingTransition(R.anim.slide_in_left_to_right, R.anim.slide_out_left_to_right);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Locale is reapplied because a configuration change can reset it.
        applyLocale();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView so the layout inflates with the chosen locale.
        applyLocale();
        setContentView(R.layout.activity_result);
        AppUtils.trackScreen(this);

        LinearLayout adContainerLayout = findViewById(R.id.banner_container);
        ((MyApp)getApplication()).loadMediumBanner(adContainerLayout, getString(R.string.bannerResultIDGO));

        database = new ScoreTracker(this);

        Intent intent = getIntent();
        trainMode = intent.getBooleanExtra("GAME_IN_TRAIN_MODE", false);
        lostState = intent.getBooleanExtra("GAME_IN_LOST_STATE", false);
        gameNumber = intent.getIntExtra("GAME_NUMBER", 1);
        gameNumberCount = intent.getIntExtra("GAME_NUMBER_COUNT", 2);
        gameTypeArray = intent.getIntArrayExtra("GAME_TYPE_ARRAY");
        // Default board size cycles every 15 stages: stages 1–5 give 3, 6–10 give 4, 11–15 give 5.
        // For stage 7, (6 % 15) / 5 = 1, so the size is 4.
        boardSize = intent.getIntExtra("GAME_BOARD_SIZE", 3 + (gameNumber - 1) % 15 / 5);
        // Default hardness rises by one every 15 stages: stages 1–15 give 1, 16–30 give 2.
        hardness = intent.getIntExtra("GAME_HARDNESS", (gameNumber - 1) / 15 + 1);
        wrongAttemptCount = intent.getIntExtra("GAME_WRONG_ATTEMPT", 0);
        // Both times are in milliseconds, as the Date formatting and the division by 100 below
        // assume.
        remainingTime = intent.getLongExtra("GAME_YOUR_REMAINING_TIME", 0);
        totalTime = intent.getLongExtra("GAME_TOTAL_TIME", 0);

        stageModeText = findViewById(R.id.stageMode);
        stageMessageText = findViewById(R.id.stageTextMessage);
        wrongAttemptText = findViewById(R.id.textWrongAttempt);
        timeText = findViewById(R.id.textTime);
        scoreText = findViewById(R.id.textScore);
        bestScoreText = findViewById(R.id.textBestScore);
        starImage = findViewById(R.id.imageStar);

        homeButton = findViewById(R.id.buttonHome);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.playSound(getApplicationContext(), 2);
                Intent startActivityIntent = new Intent(ResultActivity.this, MainActivity.class);
                // CLEAR_TOP returns to an existing main screen instead of stacking a new one on
                // the back stack.
                startActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(startActivityIntent);
                overridePendingTransition(R.anim.slide_in_rigth_to_left, R.anim.slide_out_rigth_to_left);
                finish();
            }
        });

        replayButton = findViewById(R.id.buttonReplay);
        replayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.playSound(getApplicationContext(), 2);

                // When the ad counter has run down and an interstitial is loaded, the ad is shown
                // instead of replaying. The counter resets to 2 or 3, and the player must tap
                // again to replay. A perfect score always skips the ad.
                if (!perfectScore && AppUtils.getAds(getApplicationContext()) <= 0 && ((MyApp)getApplication()).isInterstitialReady()) {
                    ((MyApp)getApplication()).showInterstitial();
                    AppUtils.setAds(random.nextInt(2) + 2, getApplicationContext());
                } else {
                    AppUtils.subtractAds(1, getApplicationContext());
                    Intent i = new Intent(ResultActivity.this, GameActivity.class);
                    // Training replays carry every setting, since there is no stage to derive them
                    // from; standard mode passes only the stage number.
                    if (trainMode) {
                        i.putExtra("GAME_IN_TRAIN_MODE", true);
                        i.putExtra("GAME_TYPE_ARRAY", gameTypeArray);
                        i.putExtra("GAME_HARDNESS", hardness);
                        i.putExtra("GAME_BOARD_SIZE", boardSize);
                        i.putExtra("GAME_NUMBER_COUNT", gameNumberCount);
                    } else {
                        i.putExtra("GAME_NUMBER", gameNumber);
                    }
                    startActivity(i);

                    overridePendingTransition(R.anim.slide_in_rigth_to_left, R.anim.slide_out_rigth_to_left);
                    finish();
                }
            }
        });

        nextButton = findViewById(R.id.buttonNext);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.playSound(getApplicationContext(), 2);


                Intent i;
                // 180 is the last standard stage, so finishing it leads to the final result screen
                // instead of a next stage.
                if (gameNumber >= 3 * 60) {
                    i = new Intent(ResultActivity.this, FinalResultActivity.class);
                    i.putExtra("GAME_TYPE", "standard");
                } else if (database.hasLevel("levelid", String.valueOf(gameNumber + 1))) {
                    if (!perfectScore && AppUtils.getAds(getApplicationContext()) <= 0 && ((MyApp)getApplication()).isInterstitialReady()) {
                        ((MyApp)getApplication()).showInterstitial();
                        AppUtils.setAds(random.nextInt(2) + 2, getApplicationContext());
                        // The return keeps this screen open while the ad plays; the next tap, with
                        // the counter reset, starts the stage.
                        return;
                    } else {
                        AppUtils.subtractAds(1, getApplicationContext());
                        i = new Intent(ResultActivity.this, GameActivity.class);
                        i.putExtra("GAME_NUMBER", gameNumber + 1);
                    }
                } else {
                    return;
                }
                startActivity(i);

                overridePendingTransition(R.anim.slide_in_rigth_to_left, R.anim.slide_out_rigth_to_left);
                finish();
            }
        });
        stageModeText.setText(getString(R.string.game_standard));
        if (trainMode) {
            stageMessageText.setText(getString(R.string.training));
        } else {
            stageMessageText.setText(String.format(getString(R.string.stage), gameNumber));
        }

        wrongAttemptText.setText("" + wrongAttemptCount);

        SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss.SSS");
        // Elapsed time is a duration, so it must not be shifted by the local time zone
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Minutes, seconds and tenths: the padded milliseconds are cut to their first digit
        String time = dateFormat.format(new Date(totalTime - remainingTime)).substring(0, 7) + " " + getString(R.string.second);
        // Example: total 60000 ms and 45500 ms left leave 14500 ms, formatted as "00:14.500" and
        // cut to "00:14.5". Rounds over an hour wrap, because only minutes and seconds are shown.
        timeText.setText(time);

        // The cast applies before the division, so 60000 ms gives a maximum of 600 tenths.
        int maxScore = (int)totalTime / 100;

        // Score is the remaining time in tenths of a second, less a penalty per wrong attempt
        int finalScore = 0;
        if (!lostState) {
            // Each wrong attempt costs five seconds per hardness level. Example: hardness 2, 45500
            // ms left and one wrong attempt give (45500 - 10000) / 100 = 355.
            int penaltyTime = 1000 * (5 * hardness);
            finalScore = (int)((remainingTime - penaltyTime * wrongAttemptCount) / 100);
            // Penalties larger than the time left would go negative, so the score floors at zero.
            if (finalScore < 0) {
                finalScore = 0;
            }
        }

        scoreText.setText("" + finalScore);

        // Example with maxScore 600: the interval is 150 and the thresholds are 450, 300 and 150.
        // A score of 355 beats only 300, so it earns 2 stars. Ties fall to the lower rating
        // because the comparisons are strict.
        int starInterval = maxScore / 4;
        int star3Score = maxScore - starInterval;
        int star2Score = maxScore - starInterval * 2;
        int star1Score = maxScore - starInterval * 3;

        starLevel = 0;
        if (finalScore > star3Score) {
            starLevel = 3;
            starImage.setImageResource(R.drawable.star_3);

            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    ParticleBurst pb1 = new ParticleBurst(ResultActivity.this, 50, R.drawable.one, 10000);
                    pb1.setSpeedAndAngleRange(0.0f, 0.2f, 340, 360);
                    pb1.setRotationSpeed(144f);
                    pb1.setAcceleration(0.00005f, 90);
                    pb1.oneShot(findViewById(R.id.imageStar), 5);

                    ParticleBurst pb2 = new ParticleBurst(ResultActivity.this, 50, R.drawable.one, 10000);
                    pb2.setSpeedAndAngleRange(0.0f, 0.2f, 180, 200);
                    pb2.setRotationSpeed(144f);
                    pb2.setAcceleration(0.00005f, 90);
                    pb2.oneShot(findViewById(R.id.imageStar), 5);
                }
            }, 100);
        } else if (finalScore > star2Score) {
            starLevel = 2;
            starImage.setImageResource(R.drawable.star_2);
        } else if (finalScore > star1Score) {
            starLevel = 1;
            starImage.setImageResource(R.drawable.star_1);
        } else {
            starImage.setImageResource(R.drawable.star_0);
        }

        recordText = findViewById(R.id.textRecord);
        if (!trainMode) {
            // Stars only ever rise: a worse run never lowers the stored rating.
            Tile currentTile = database.getTile(gameNumber);
            // perfectScore is set only when this run raises the stored stars to 3, so repeating a
            // three-star result grants no further heart.
            if (currentTile.getStars() < starLevel) {
                currentTile.setStars(starLevel);
                if (starLevel == 3) {
                    perfectScore = true;
                }
            }
            // The record label appears only when the stored best is strictly beaten; otherwise the
            // old best is shown.
            if (finalScore > currentTile.getScore()) {
                currentTile.setScore(finalScore);

                recordText.setVisibility(View.VISIBLE);
                bestScoreText.setText("" + finalScore);
            } else {
                recordText.setVisibility(View.GONE);
                bestScoreText.setText("" + currentTile.getScore());
            }
            // The tile is saved every time, even when neither stars nor score changed.
            database.saveTile(currentTile);

            // Any star, from this run or an earlier one, unlocks the next stage with zero stars
            // and zero score.
            if (currentTile.getStars() > 0 && !database.hasLevel("levelid", String.valueOf(gameNumber + 1))) {
                database.createLevel(gameNumber + 1, 0, 0);
            }

            // This check comes after the unlock above, so a stage unlocked just now keeps the next
            // button visible.
            if (!database.hasLevel("levelid", String.valueOf(gameNumber + 1))) {
                nextButton.setVisibility(View.GONE);
            }

            // The leaderboard gets the sum over all stages, not this round's score, and only when
            // it is positive and a Google account is already signed in.
            int totalScore = database.getTotalScore();
            if (totalScore > 0) {
                GoogleSignInAccount signedInAccount = GoogleSignIn.getLastSignedInAccount(this);
                if (signedInAccount != null) {
                    Games.getLeaderboardsClient(this, signedInAccount)
                            .submitScore(getString(R.string.leaderboard_standard_mode), totalScore);
                }
            }
        } else {
            findViewById(R.id.bestScoreLayout).setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
            recordText.setVisibility(View.GONE);
        }

        scoreTotalText = findViewById(R.id.scoreTotal);
        scoreImage = findViewById(R.id.scoreImage);
        heartTotalText = findViewById(R.id.heartTotal);
        heartBigPlusImage = findViewById(R.id.heartBigPlus);
        if (!trainMode) {
            scoreTotalText.setText("" + database.getTotalScore());

            heartTotalText.setText("" + AppUtils.getHearts(this));

            // The pulse scales the big heart to 75% over one second and repeats forever; onDestroy
            // cancels it.
            if (heartAnimator == null) {
                heartAnimator = ObjectAnimator.ofPropertyValuesHolder(heartBigPlusImage,
                        PropertyValuesHolder.ofFloat("scaleX", 0.75f),
                        PropertyValuesHolder.ofFloat("scaleY", 0.75f));
                heartAnimator.setDuration(1000);
                heartAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                heartAnimator.start();
            }

            // Tapping the big heart leaves for the recovery screen with this stage and mode,
            // closing the result screen.
            heartBigPlusImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(ResultActivity.this, RecoveryActivity.class);
                    i.putExtra("GAME_NUMBER", gameNumber);
                    i.putExtra("GAME_TYPE", "standard");
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_in_rigth_to_left, R.anim.slide_out_rigth_to_left);
                    finish();
                }
            });
        } else {
            scoreImage.setVisibility(View.INVISIBLE);
            scoreTotalText.setVisibility(View.INVISIBLE);
            // Training shows an unlimited heart count as an infinity sign, so no heart total is
            // read.
            heartTotalText.setText("\u221e");
            heartBigPlusImage.setBackgroundResource(R.drawable.ic_heart_big);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);
        // The gift waits for window focus because the view positions it measures are only laid out
        // by then. Training never grants it, and perfectScore stays false there anyway.
        if(firstFocus && !trainMode){
            firstFocus = false;
            animateHeartGift();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The animator repeats forever, so it is cancelled to stop it running on the destroyed
        // screen's views.
        if (heartAnimator != null) {
            heartAnimator.cancel();
        }
    }
}
