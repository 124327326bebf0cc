/*
 * Runs a timed arithmetic board in which each cell shows a number and the player must tap the cell
 * whose value solves the expression shown above the board. onCreate takes the board settings from
 * LevelRegistry, or from the intent in train mode, and sends a player with no hearts to
 * RecoveryActivity. Otherwise buildBoard calls generateCells to create a random expression per
 * cell, and pickNextCell chooses which expression to ask next. One CountDownTimer restarts for
 * every cell. Outside train mode, wrong taps and timeouts cost lives and stored hearts, and
 * finishGame hands the counters to ResultAdrenalineActivity.
 */
package net.valbenia.numbergames;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import me.grantland.widget.AutofitHelper;
import me.grantland.widget.AutofitTextView;

/**
 * The game settings, the cell map and the timer fields are shared by the click listener, the timer
 * callbacks and finishGame, so they must be set up in onCreate before buildBoard runs.
 */
public class GameAdrenalineActivity extends LocaleActivity {

    private int[] gameTypes;
    private int boardSize;
    private int hardness;
    private int gameNumber;
    private boolean trainMode;
    private Random random = new Random();
    /**
     * Id of the last tapped button. It starts at 0, which is also the id given to the first cell
     * button.
     */
    private int selectedId = 0;
    private LinearLayout topLayout;
    private LinearLayout middleLayout;
    /**
     * Number of operands in each cell's expression. generateCells applies numberCount - 1
     * operations to a starting number.
     */
    private int numberCount;
    private AutofitTextView questionView;
    private TextView timerView;
    private CountDownTimer timer;
    /**
     * Value the player must find. A tap is judged only against this number, so when two cells show
     * the same value, either one is accepted.
     */
    private int expectedAnswer;
    private int wrongCount = 0;
    private Typeface typeface;
    /**
     * Milliseconds the timer allows for each cell. It is set in onCreate from numberCount and
     * hardness and also sets the total time reported at the end.
     */
    private long timePerCell = 0;
    /**
     * Running total of the time used on solved and timed-out cells. finishGame subtracts it from
     * the total budget.
     */
    private long spentTime = 0;
    private ProgressBar progressBar;
    /**
     * Last remaining time reported by the timer. The click handler uses it to work out how long
     * the current cell took.
     */
    private long tickRemaining = 0;

    private TextView heartTotalView;
    private ImageView firstHeartView;
    private ImageView secondHeartView;
    private ImageView thirdHeartView;
    private ImageView bigHeartView;

    /**
     * hearts mirrors the stored heart count outside train mode. lives is the per-game allowance,
     * capped at 3, and it drives the three small heart icons.
     */
    private int hearts = 0;
    private int lives = 0;
    /**
     * Count shown in heartTotalView while the intro animation counts down from hearts.
     */
    int displayedHearts;
    /**
     * Lets the intro heart animation run once, on the first focus change, when the views already
     * have screen positions.
     */
    boolean firstFocus = true;

    /**
     * Each small heart starts shifted right by the horizontal distance between its left edge and
     * the big heart's left edge, then slides back into place over 800 ms. The third heart starts
     * first, and each of the others follows 100 ms later. Half a second in, the total counter
     * ticks down one at a time (never below 0) and then settles on hearts - 3, floored at 0. For
     * example, 5 hearts end up showing 2, because three hearts moved into the lives row.
     */
    private void startHeartAnimation() {
        float x3 = Math.abs(getScreenRect(thirdHeartView).left - getScreenRect(bigHeartView).left);
        float x2 = Math.abs(getScreenRect(secondHeartView).left - getScreenRect(bigHeartView).left);
        float x1 = Math.abs(getScreenRect(firstHeartView).left - getScreenRect(bigHeartView).left);

        TranslateAnimation anim3 = new TranslateAnimation(x3, 0, 0, 0);
        anim3.setStartOffset(500);
        anim3.setDuration(800);

        TranslateAnimation anim2 = new TranslateAnimation(x2, 0, 0, 0);
        anim2.setStartOffset(600);
        anim2.setDuration(800);

        TranslateAnimation anim1 = new TranslateAnimation(x1, 0, 0, 0);
        anim1.setStartOffset(700);
        anim1.setDuration(800);

        firstHeartView.startAnimation(anim1);
        secondHeartView.startAnimation(anim2);
        thirdHeartView.startAnimation(anim3);

        displayedHearts = hearts;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                new CountDownTimer(800, 256) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (displayedHearts > 0) {
                            displayedHearts--;
                        }
                        heartTotalView.setText(displayedHearts + "");
                    }

                    @Override
                    public void onFinish() {
                        displayedHearts = Math.max(0, hearts - 3);
                        heartTotalView.setText(displayedHearts + "");
                    }
                }.start();
            }
        }, 500);
    }

    /**
     * Builds the view's bounds in screen pixels from its on-screen position and its measured size.
     * The result is only meaningful after layout, which is why it is used from the first window
     * focus.
     */
    public static RectF getScreenRect(View view) {
        int[] coordinate = new int[2];
        view.getLocationOnScreen(coordinate);
        return new RectF(coordinate[0], coordinate[1], coordinate[0] + view.getMeasuredWidth(), coordinate[1] + view.getMeasuredHeight());
    }

    /**
     * Boxes the configured operation codes so that generateCells can pick one by index and read
     * its size.
     */
    private static List<Integer> toIntegerList(int[] array) {
        List<Integer> list = new ArrayList<Integer>();
        for (int element : array) {
            list.add(element);
        }
        return list;
    }

    /**
     * Maps each cell index (0 to boardSize² - 1) to its expression. The index is also used as the
     * button's id and tag.
     */
    Map<Integer, ValueHolder> cells;
    /**
     * Indexes of the cells that have not been asked yet. pickNextCell removes each one when it is
     * chosen.
     */
    HashSet<Integer> remainingIds;
    /**
     * For each cell, starts from a random number and applies numberCount - 1 random operations.
     * Each step stores the running value, the label and the last sign in a ValueHolder. The final
     * holder becomes the cell: its number is shown on the button and its label is shown as the
     * question.
     */
    private void generateCells() {
        this.cells = new HashMap<Integer, ValueHolder>(boardSize * boardSize);
        this.remainingIds = new HashSet<Integer>();

        // holder of the last built operation, stored as the cell's value
        ValueHolder resultHolder = null;
        // Defaults used only when hardness is not 1, 2 or 3. In that case, the values left by the
        // previous cell carry over.
        int numbersToChooseFrom = 99;
        int largeNumbersForHowManyTimes = 0;
        List<Integer> intGameTypes = toIntegerList(this.gameTypes);
        // The range settings are reset for every cell because the inner loop lowers them.
        for (int i = 0; i < this.boardSize * this.boardSize; i++) {
            switch (hardness) {
                case 1: {
                    numbersToChooseFrom = 9;
                    largeNumbersForHowManyTimes = 0;
                    break;
                }
                case 2: {
                    numbersToChooseFrom = 99;
                    largeNumbersForHowManyTimes = 1;
                    break;
                }
                case 3: {
                    numbersToChooseFrom = 99;
                    largeNumbersForHowManyTimes = 2;
                    break;
                }
            }

            // The starting number is between 1 and 9 on hardness 1, and between 1 and 99 on
            // hardness 2 and 3.
            int number = random.nextInt(numbersToChooseFrom) + 1;
            char oldSign = '\0';
            String oldLabel = null;
            // Each pass decrements the large-number counter first. On hardness 2 it reaches 0 at
            // once, so every argument is between 1 and 9. On hardness 3 only the first argument
            // can reach 99.
            for (int j = 0; j < numberCount - 1; j++) {
                largeNumbersForHowManyTimes--;
                if (largeNumbersForHowManyTimes <= 0) {
                    numbersToChooseFrom = 9;
                }
                int argument = random.nextInt(numbersToChooseFrom) + 1;

                // Operation codes: 1 adds, 2 subtracts, 3 multiplies and 4 divides. Any other code
                // falls back to addition.
                int gameTypeIndex = random.nextInt(intGameTypes.size());
                // The running number can be 0 only after a subtraction of equal values. Division
                // is then shifted to the next configured type, unless division is the only one.
                if (number == 0 && intGameTypes.get(gameTypeIndex) == 4 && intGameTypes.size() > 1) {
                    gameTypeIndex = (gameTypeIndex + 1) % intGameTypes.size();
                }
                int mathOperation = intGameTypes.get(gameTypeIndex);
                if (mathOperation == 1) {
                    resultHolder = buildAdditionCell(number, argument, oldLabel, oldSign);
                    number = resultHolder.number;
                    oldLabel = resultHolder.label;
                    oldSign = resultHolder.symbol;
                } else if (mathOperation == 2) {
                    resultHolder = buildSubtractionCell(number, argument, oldLabel, oldSign);
                    number = resultHolder.number;
                    oldLabel = resultHolder.label;
                    oldSign = resultHolder.symbol;
                } else if (mathOperation == 3) {
                    resultHolder = buildMultiplicationCell(number, argument, oldLabel, oldSign);
                    number = resultHolder.number;
                    oldLabel = resultHolder.label;
                    oldSign = resultHolder.symbol;
                } else if (mathOperation == 4) {
                    // With division as the only type and a running value of 0, the step is
                    // skipped, so the expression keeps its current label and value.
                    if (number == 0) {
                        continue;
                    }
                    // The dividend is built as a product so that the division is always exact. For
                    // example, number 6 and argument 3 give 18.
                    int dividend = number * argument;
                    resultHolder = buildDivisionCell(dividend, argument, oldLabel, oldSign);
                    number = resultHolder.number;
                    oldLabel = resultHolder.label;
                    oldSign = resultHolder.symbol;
                } else {
                    resultHolder = buildAdditionCell(number, argument, oldLabel, oldSign);
                    number = resultHolder.number;
                    oldLabel = resultHolder.label;
                    oldSign = resultHolder.symbol;
                }
            }
            // Stores the holder from the last executed step of this cell's loop.
            cells.put(i, resultHolder);
            this.remainingIds.add(i);
        }
    }

    /**
     * Adds the argument on a random side and returns a holder with symbol '+'. On the left
     * ("argument + previous"), the previous label is put in parentheses only when its last sign
     * was x or ÷. On the right, it is never put in parentheses for the four signs used here.
     */
    private ValueHolder buildAdditionCell(int number, int argument, String oldLabel, char oldSign) {
        ValueHolder valueHolder = new ValueHolder();
        // A coin flip decides whether the argument goes before or after the previous expression.
        if(random.nextInt(2) > 0) {
            if(oldLabel == null) oldLabel = number + "";
            else if(oldSign != 0 && !"+-".contains(String.valueOf(oldSign))) oldLabel = "(" + oldLabel + ")";
            valueHolder.label = argument + " + " + oldLabel;
        } else {
            if(oldLabel == null) oldLabel = number + "";
            else if(oldSign != 0 && !"+-x÷".contains(String.valueOf(oldSign))) oldLabel = "(" + oldLabel + ")";
            valueHolder.label = oldLabel + " + " + argument;
        }
        valueHolder.number = number + argument;
        valueHolder.symbol = '+';
        return valueHolder;
    }

    /**
     * Always subtracts the smaller value from the larger one, so results are never negative. For
     * example, number 5 and argument 7 give "7 - 5" = 2.
     */
    private ValueHolder buildSubtractionCell(int number, int argument, String oldLabel, char oldSign) {
        ValueHolder valueHolder = new ValueHolder();
        // When the previous expression becomes the subtrahend, it is put in parentheses unless its
        // last sign was x or ÷, so "9 - (2 + 3)" keeps its meaning.
        if (argument > number) {
            if(oldLabel == null) oldLabel = number + "";
            else if(oldSign != 0 && !"x÷".contains(String.valueOf(oldSign))) oldLabel = "(" + oldLabel + ")";
            valueHolder.label = argument + " - " + oldLabel;
            valueHolder.number = argument - number;
        } else {
            // When the previous expression is the minuend, it is never put in parentheses for the
            // four signs used here.
            if(oldLabel == null) oldLabel = number + "";
            else if(oldSign != 0 && !"+-x÷".contains(String.valueOf(oldSign))) oldLabel = "(" + oldLabel + ")";
            valueHolder.label = oldLabel + " - " + argument;
            valueHolder.number = number - argument;
        }
        valueHolder.symbol = '-';
        return valueHolder;
    }

    /**
     * Multiplies on a random side and puts the previous label in parentheses when its last sign
     * was + or -, for example "(2 + 3) x 4".
     */
    private ValueHolder buildMultiplicationCell(int number, int argument, String oldLabel, char oldSign) {
        ValueHolder valueHolder = new ValueHolder();
        if (random.nextInt(2) > 0) {
            if(oldLabel == null) oldLabel = number + "";
            else if(oldSign != 0 && !"x÷".contains(String.valueOf(oldSign))) oldLabel = "(" + oldLabel + ")";
            valueHolder.label = argument + " x " + oldLabel;
        } else {
            if(oldLabel == null) oldLabel = number + "";
            else if(oldSign != 0 && !"x÷".contains(String.valueOf(oldSign))) oldLabel = "(" + oldLabel + ")";
            valueHolder.label = oldLabel + " x " + argument;
        }
        valueHolder.number = number * argument;
        valueHolder.symbol = 'x';
        return valueHolder;
    }

    /**
     * Receives the product built in generateCells as its first parameter. On the first step it
     * shows "dividend ÷ argument", whose quotient is the original number. On later steps it
     * divides by the previous expression, so the value becomes the argument.
     */
    private ValueHolder buildDivisionCell(int number, int argument, String oldLabel, char oldSign) {
        ValueHolder valueHolder = new ValueHolder();
        // A null label means this is the first operation of the cell. For example, 6 and 3 become
        // "18 ÷ 3" = 6.
        if(oldLabel == null) {
            oldLabel = number + "";
            if(oldSign != 0 && !"x÷".contains(String.valueOf(oldSign))) oldLabel = "(" + oldLabel + ")";
            valueHolder.label = oldLabel + " ÷ " + argument;
            valueHolder.number = number / argument;
        } else {
            // For example, previous "2 + 4" (value 6) with argument 3 gives "18 ÷ (2 + 4)" = 3.
            if(oldSign != 0) oldLabel = "(" + oldLabel + ")";
            valueHolder.label = number + " ÷ " + oldLabel;
            valueHolder.number = argument;
        }
        valueHolder.symbol = '÷';
        return valueHolder;
    }

    /**
     * Picks the colour theme from hardness and fixes the header height. It then generates the
     * cells and adds boardSize rows of square buttons, each showing its cell's value, to
     * middleLayout.
     */
    private void buildBoard() {
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        int screenWidth = point.x;
        // Square cells split the full screen width. For example, a 1080-pixel screen with
        // boardSize 3 gives cells 360 pixels wide.
        int cellWidth = screenWidth / boardSize;

        ImageView imageBackground = findViewById(R.id.imageBackground);

        int buttonStyleId = 0;
        int alphaButtonStyleId = 0;
        int particleResId = 0;
        // Tint laid over a previously tapped, still unsolved button to mark it as visited.
        int coverColor = getResources().getColor(R.color.colorCover);
        switch (hardness) {
            case 1: {
                imageBackground.setImageResource(R.drawable.bg_green);
                buttonStyleId = R.drawable.button_green;
                alphaButtonStyleId = R.drawable.button_green_alpha;
                particleResId = R.drawable.particle_green;
                break;
            }
            case 2: {
                imageBackground.setImageResource(R.drawable.bg_blue);
                buttonStyleId = R.drawable.button_blue;
                alphaButtonStyleId = R.drawable.button_blue_alpha;
                particleResId = R.drawable.particle_blue;
                break;
            }
            case 3: {
                imageBackground.setImageResource(R.drawable.bg_red);
                buttonStyleId = R.drawable.button_red;
                alphaButtonStyleId = R.drawable.button_red_alpha;
                particleResId = R.drawable.particle_red;
                break;
            }
            default: {
                buttonStyleId = R.drawable.button_green;
                alphaButtonStyleId = R.drawable.button_green_alpha;
                particleResId = R.drawable.particle_green;
                break;
            }
        }

        // The header height is fixed at 100 dp, converted to pixels for the current display
        // density.
        int top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
        topLayout.getLayoutParams().height = top;
        topLayout.requestLayout();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cellWidth, cellWidth);
        LinearLayout linearLayout = null;

        // The cell map must exist before the loop, because each button reads its label from it.
        generateCells();
        for (int i = 0; i < this.boardSize * this.boardSize; i++) {
            // A new horizontal row starts at every multiple of boardSize.
            if (i % boardSize == 0) {
                linearLayout = new LinearLayout(this);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setGravity(Gravity.CENTER);
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            Button button = new Button(this);
            button.setLayoutParams(params);
            button.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            button.setBackgroundResource(buttonStyleId);
            button.setTextAppearance(this, R.style.ButtonText);
            button.setTypeface(this.typeface);
            button.setSingleLine(true);
            button.setMaxLines(1);
            // The tag and the id both hold the cell index. The id lets findViewById(selectedId)
            // find the previous button, and the tag is the key into cells.
            button.setTag(i);
            button.setId(i);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
            button.setText(String.valueOf(cells.get(i).number));
            // Shrinks the 32 sp text when a large value does not fit in the button.
            AutofitHelper.create(button);

            // Copies the chosen styles into final locals so that the anonymous listener can use
            // them.
            final int finalButtonStyleId = buttonStyleId;
            final int finalAlphaButtonStyleId = alphaButtonStyleId;
            final int finalParticleResId = particleResId;
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Restores the style of the previously tapped button and adds the cover tint,
                    // unless that button is already solved and therefore not clickable.
                    if(findViewById(selectedId).isClickable()) {
                        findViewById(selectedId).setBackgroundResource(finalButtonStyleId);
                        findViewById(selectedId).getBackground().setColorFilter(coverColor, PorterDuff.Mode.OVERLAY);
                    }
                    selectedId = v.getId();
                    ValueHolder valueHolder = cells.get(v.getTag());
                    // A correct tap disables the cell, picks the next question and restarts the
                    // timer for it. When no cells remain, the game ends as won.
                    if (valueHolder.number == expectedAnswer) {
                        AppUtils.playSound(getApplicationContext(), 1);
                        // particle burst over the solved cell
                        ParticleBurst explosion = new ParticleBurst(GameAdrenalineActivity.this, 150, finalParticleResId, 1000L);
                        // The particle burst uses per-particle speeds between 0.05 and 0.3 and
                        // fades out over a second.
                        explosion.setSpeedRange(0.05f, 0.3f);
                        explosion.setFadeOut(1000L);
                        explosion.oneShot(v, 150);
                        v.setBackgroundResource(finalAlphaButtonStyleId);
                        v.setClickable(false);
                        ValueHolder next = pickNextCell();
                        if(next != null) {
                            expectedAnswer = next.number;
                            AppUtils.animateTextSwap(questionView, 150, next.label, 32);
                            // Adds the time this cell took. For example, with 10000 ms per cell
                            // and 6500 ms left, 3500 ms are added.
                            spentTime += (timePerCell - tickRemaining);
                            timer.cancel();
                            timer.start();
                        } else {
                            finishGame(false);
                        }
                    } else {
                        // A wrong tap is counted for the result screen. Outside train mode it also
                        // costs one life and one stored heart, neither going below 0.
                        AppUtils.playSound(getApplicationContext(), 0);
                        wrongCount++;
                        v.setBackgroundResource(R.drawable.button_lightred);
                        if(!trainMode) {
                            if (lives > 0) lives--;
                            if (hearts > 0) hearts--;
                            AppUtils.setHearts(hearts, getApplicationContext());

                            // lives 2 empties the first icon, 1 empties the first two, and 0
                            // empties all three.
                            if (lives < 3) ((ImageView) (findViewById(R.id.heartImage1))).setImageResource(R.drawable.ic_heart_empty_small);
                            if (lives < 2) ((ImageView) (findViewById(R.id.heartImage2))).setImageResource(R.drawable.ic_heart_empty_small);
                            if (lives < 1) ((ImageView) (findViewById(R.id.heartImage3))).setImageResource(R.drawable.ic_heart_empty_small);
                        }
                    }
                    // Train mode never ends on mistakes.
                    if(!trainMode && lives <= 0) {
                        finishGame(true);
                    }
                }
            });
            linearLayout.addView(button);
            // The row is attached to the board right after its first button. Later buttons go into
            // the same row object.
            if (i % boardSize == 0) middleLayout.addView(linearLayout);
        }
    }

    /**
     * Draws random cell indexes until it finds one still in remainingIds, then removes it and
     * returns that cell. It returns null once every cell has been asked. Draws repeat more as the
     * set shrinks: with 9 cells and one left, each draw has a 1 in 9 chance.
     */
    private ValueHolder pickNextCell() {
        int index;
        Integer pickedKey;
        do {
            index = random.nextInt(this.cells.size());
            pickedKey = findInSet(index, this.remainingIds);
        } while (remainingIds.size() > 0 && pickedKey == null);
        // When the set is empty, pickedKey is null and the remove has no effect.
        this.remainingIds.remove(pickedKey);

        if(pickedKey != null) return this.cells.get(pickedKey);
        return null;
    }

    /**
     * Disables every view on the board, stops the timer and, after half a second, replaces this
     * screen with the result screen. The extras describe the game, so the same settings can be
     * sent back to this activity.
     */
    private void finishGame(boolean lost) {
        setClickableFalse(middleLayout);
        if(timer != null) timer.cancel();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(GameAdrenalineActivity.this, ResultAdrenalineActivity.class);
                intent.putExtra("GAME_IN_TRAIN_MODE",trainMode);
                intent.putExtra("GAME_NUMBER", gameNumber);
                intent.putExtra("GAME_TYPE_ARRAY", gameTypes);
                intent.putExtra("GAME_BOARD_SIZE", boardSize);
                intent.putExtra("GAME_HARDNESS", hardness);
                intent.putExtra("GAME_NUMBER_COUNT", numberCount);
                intent.putExtra("GAME_WRONG_ATTEMPT", wrongCount);
                // The total budget is timePerCell times the number of cells. For example, 10000 ms
                // on a 3x3 board gives 90000 ms, minus the time spent.
                intent.putExtra("GAME_YOUR_REMAINING_TIME", timePerCell * boardSize * boardSize - spentTime);
                intent.putExtra("GAME_TOTAL_TIME", timePerCell * boardSize * boardSize);
                intent.putExtra("GAME_IN_LOST_STATE", lost);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_rigth_to_left, R.anim.slide_out_rigth_to_left);
                finish();
            }
        }, 500);
    }

    /**
     * Returns the set's own element equal to key, or null when key is absent. pickNextCell treats
     * null as "already asked".
     */
    Integer findInSet(Integer key, HashSet<Integer> set) {
        Integer pickedKey = null;
        if (set.contains(key)) {
            Iterator<Integer> iterator = set.iterator();
            while (iterator.hasNext()) {
                Integer nextKey = iterator.next();
                if (nextKey.equals(key)) {
                    pickedKey = nextKey;
                    break;
                }
            }
        }
        return pickedKey;
    }

    /**
     * Uses the reverse slide for leaving, the opposite of the forward transition used when opening
     * other screens.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left_to_right, R.anim.slide_out_left_to_right);
    }

    /**
     * Applies the base class's locale handling again after the configuration changes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyLocale();
    }

    /**
     * Order matters: the settings are read first, then hearts are checked. The board, the first
     * question and the timer are built only when the game may start.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyLocale();
        setContentView(R.layout.activity_game);
        AppUtils.trackScreen(this);

        final Intent intent = getIntent();
        typeface = Typeface.createFromAsset(getAssets(), "fonts/CirceRounded_Bold.otf");

        // Outside train mode, the level number alone selects the settings from LevelRegistry,
        // using a zero-based index. Train mode takes them from the intent, with the defaults
        // shown.
        this.trainMode = intent.getBooleanExtra("GAME_IN_TRAIN_MODE", false);
        this.gameNumber = intent.getIntExtra("GAME_NUMBER", 1);
        if(timer != null) timer.cancel();

        if (!trainMode) {
            LevelRegistry.Level level = LevelRegistry.getLevel(gameNumber - 1);
            this.gameTypes = level.gameTypes;
            this.boardSize = level.boardSize;
            this.hardness = level.hardness;
            this.numberCount = level.numberCount;
        } else {
            this.gameTypes = intent.getIntArrayExtra("GAME_TYPE_ARRAY");
            this.boardSize = intent.getIntExtra("GAME_BOARD_SIZE", 3);
            this.hardness = intent.getIntExtra("GAME_HARDNESS", 1);
            this.numberCount = intent.getIntExtra("GAME_NUMBER_COUNT", 2);
        }

        // When the stored hearts are used up and more than 60000 ms have passed since the stored
        // wait time while the in-progress flag is set, 3 hearts are restored and the flag and wait
        // time are cleared.
        if (AppUtils.getHearts(getApplicationContext()) <= 0) {
            long waitTime = AppUtils.getWaitTime(getApplicationContext());
            if ((System.currentTimeMillis() - waitTime) > 60000 && AppUtils.isInProgress(getApplicationContext())) {
                AppUtils.setInProgress(false, getApplicationContext());
                AppUtils.addHearts(3, getApplicationContext());
                AppUtils.setWaitTime(0L, getApplicationContext());
            }
        }
        // Without hearts outside train mode, the game does not start and RecoveryActivity is shown
        // instead.
        if (!trainMode && AppUtils.getHearts(getApplicationContext()) <= 0) {
            if(timer != null) timer.cancel();
            Intent intentRecovery = new Intent(this, RecoveryActivity.class);
            intentRecovery.putExtra("GAME_TYPE", "adrenaline");
            if(!trainMode) intentRecovery.putExtra("GAME_NUMBER", gameNumber);
            startActivity(intentRecovery);
            overridePendingTransition(R.anim.slide_in_rigth_to_left, R.anim.slide_out_rigth_to_left);
            finish();
        } else {
            this.topLayout = findViewById(R.id.topLayout);
            this.middleLayout = findViewById(R.id.middleLayout);
            this.questionView = findViewById(R.id.questionTextView);
            this.questionView.setTypeface(typeface);
            this.timerView = findViewById(R.id.timerTextView);
            // The board must exist before pickNextCell, because the first question is taken from
            // the generated cells.
            buildBoard();

            ValueHolder valueHolder = pickNextCell();
            expectedAnswer = valueHolder.number;
            questionView.setText(valueHolder.label);
            // The time per cell grows with the operand count and the hardness. For example,
            // numberCount 2 and hardness 1 give 2 × 0.5 × 10000 × 1.0 = 10000 ms, while
            // numberCount 3 and hardness 3 give 30000 ms.
            this.timePerCell = (int) (numberCount * 0.5f * 10000 * (0.5f + hardness * 0.5f));
            // durations are formatted as UTC so the local offset does not shift the minutes
            SimpleDateFormat startFormat = new SimpleDateFormat("mm:ss");
            startFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            timerView.setText(startFormat.format(new Date(timePerCell)));
            progressBar = findViewById(R.id.progressBar);
            progressBar.setMax((int) timePerCell);
            // One timer is reused for every cell. It ticks every 50 ms and is restarted on each
            // correct tap and after each costly timeout.
            timer = new CountDownTimer(timePerCell, 50) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // During the first second of each run, the bar is tinted turquoise again,
                    // which undoes the red from the previous cell.
                    if(millisUntilFinished+1000 > timePerCell) {
                        int greenColor = getResources().getColor(R.color.colorTurquoiseBackground);
                        Drawable progressDraw = progressBar.getProgressDrawable().mutate();
                        progressDraw.setColorFilter(greenColor, PorterDuff.Mode.SRC_IN);
                        progressBar.setProgressDrawable(progressDraw);
                    }
                    // At 10 seconds or less, the bar turns red. This check comes after the
                    // turquoise one, so with 10000 ms per cell the bar is red from the start.
                    if(millisUntilFinished <= 10000) {
                        int redColor = getResources().getColor(R.color.colorRedBackground);
                        Drawable progressDraw = progressBar.getProgressDrawable().mutate();
                        progressDraw.setColorFilter(redColor, PorterDuff.Mode.SRC_IN);
                        progressBar.setProgressDrawable(progressDraw);
                    }

                    // Stores the remaining time for the click handler's time calculation.
                    tickRemaining = millisUntilFinished;
                    SimpleDateFormat tickFormat = new SimpleDateFormat("mm:ss");
                    tickFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    timerView.setText(tickFormat.format(new Date(millisUntilFinished)));
                    progressBar.setProgress((int)tickRemaining);
                }

                @Override
                public void onFinish() {
                    tickRemaining = 0;
                    timerView.setText("00:00");
                    progressBar.setProgress(0);
                    // A timeout outside train mode costs a life and a heart just like a wrong tap.
                    // In train mode the timer stays at 00:00 until the next correct tap restarts
                    // it.
                    if (!trainMode) {
                        if (lives > 0) lives--;
                        if (hearts > 0) hearts--;
                        AppUtils.setHearts(hearts, getApplicationContext());

                        if (lives < 3) ((ImageView) (findViewById(R.id.heartImage1))).setImageResource(R.drawable.ic_heart_empty_small);
                        if (lives < 2) ((ImageView) (findViewById(R.id.heartImage2))).setImageResource(R.drawable.ic_heart_empty_small);
                        if (lives < 1) ((ImageView) (findViewById(R.id.heartImage3))).setImageResource(R.drawable.ic_heart_empty_small);
                        if (lives <= 0) finishGame(true);
                        else {
                            // The same question stays open with a fresh countdown, and the full
                            // expired period counts as time spent.
                            timer.start();
                            spentTime += timePerCell;
                        }
                    }
                }
            };
            timer.start();

            heartTotalView = findViewById(R.id.heartTotal);
            firstHeartView = findViewById(R.id.heartImage1);
            secondHeartView = findViewById(R.id.heartImage2);
            thirdHeartView = findViewById(R.id.heartImage3);
            bigHeartView = findViewById(R.id.heartImageBig);

            // The lives shown are capped at 3 even when more hearts are stored. For example, 1
            // heart leaves the first two icons empty.
            if(!trainMode) {
                hearts = AppUtils.getHearts(this);
                heartTotalView.setText(String.valueOf(hearts));

                lives = Math.min(hearts, 3);
                if (lives < 3) firstHeartView.setImageResource(R.drawable.ic_heart_empty_small);
                if (lives < 2) secondHeartView.setImageResource(R.drawable.ic_heart_empty_small);
                if (lives < 1) thirdHeartView.setImageResource(R.drawable.ic_heart_empty_small);
            } else {
                // Train mode hides the lives icons and shows an infinity sign instead of the heart
                // count.
                firstHeartView.setVisibility(View.INVISIBLE);
                secondHeartView.setVisibility(View.INVISIBLE);
                thirdHeartView.setVisibility(View.INVISIBLE);
                heartTotalView.setText("\u221e");
            }
        }
    }

    /**
     * The timer is stopped only when the activity is finishing, not when it is merely paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(isFinishing() && timer != null) timer.cancel();
    }

    /**
     * Calls Analytics.stop() each time the screen returns to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Analytics.stop();
    }

    /**
     * Same rule as onPause: the timer is cancelled only when the activity is finishing.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if(isFinishing() && timer != null) timer.cancel();
    }

    /**
     * The first focus is the earliest point at which startHeartAnimation can read real screen
     * positions. The animation is skipped in train mode, where the hearts are hidden.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (firstFocus && !trainMode) {
            firstFocus = false;
            startHeartAnimation();
        }
    }

    /**
     * Walks the view tree depth-first and turns off clicks on the view and on every descendant, so
     * no cell can be tapped during the delay before the result screen.
     */
    public void setClickableFalse(View v) {
        if (v == null) return;
        v.setClickable(false);
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View child = vg.getChildAt(i);
                setClickableFalse(child);
            }
        }
    }
}
