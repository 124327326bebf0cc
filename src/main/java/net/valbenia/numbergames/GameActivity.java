/*
 * Runs one round of a mental-arithmetic board: generateCells builds a boardSize by boardSize grid
 * of random expressions, buildBoard turns each into a button showing only its value, and the
 * question view shows the expression of one unsolved cell chosen by pickNextCell. Tapping a button
 * whose value matches targetAnswer clears it and draws the next question, while a wrong tap costs
 * a life outside train mode. The round ends through finishGame when no unsolved cell remains, when
 * lives run out, or when the countdown expires outside train mode, and finishGame passes the
 * round's settings and results to ResultActivity. onCreate must read the settings before
 * buildBoard, because generation depends on boardSize, hardness, numberCount and gameTypes.
 */
package net.valbenia.numbergames;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Typeface;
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
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import me.grantland.widget.AutofitHelper;
import me.grantland.widget.AutofitTextView;

public class GameActivity extends LocaleActivity {
    /**
     * Number of operands in each generated expression; generateCells applies numberCount - 1
     * operations per cell.
     */
    private int numberCount;
    /**
     * Cells per row and per column, so the grid holds boardSize squared cells.
     */
    private int boardSize;
    /**
     * Values 1 to 3 choose the number ranges in generateCells and the color set in buildBoard.
     */
    private int hardness;
    /**
     * Operation codes drawn at random for each step: 1 addition, 2 subtraction, 3 multiplication,
     * 4 division; any other code falls back to addition.
     */
    private int[] gameTypes;
    private int gameNumber;
    private boolean trainMode;
    private LinearLayout topLayout;
    private LinearLayout middleLayout;
    private Typeface typeface;
    private AutofitTextView questionView;
    private TextView timerText;
    /**
     * Value of the current question's expression; a tap is correct when the tapped cell's value
     * equals it.
     */
    private int targetAnswer;
    private Random random = new Random();
    private TextView heartTotalText;
    private ImageView heartIcon1;
    private ImageView heartIcon2;
    private ImageView heartIcon3;
    private ImageView bigHeartIcon;
    /**
     * Stored heart total, read in onCreate and handed to AppUtils.setHearts after each wrong tap
     * outside train mode.
     */
    private int hearts = 0;
    /**
     * Lives for this round, at most three; reaching zero ends the game outside train mode.
     */
    private int livesLeft = 0;

    private ProgressBar progressBar;
    private CountDownTimer countdownTimer;

    /**
     * Maps a cell index to its generated expression; unsolvedCells holds the indices not yet
     * asked, so a cell leaves it when it is picked as a question, not when it is tapped.
     */
    Map<Integer, ValueHolder> cells;
    HashSet<Integer> unsolvedCells;

    /**
     * Id of the last tapped button; ids equal cell indices, so the starting 0 refers to the first
     * button.
     */
    private int selectedId = 0;
    private int wrongAttempts = 0;

    private long totalTime = 0;
    /**
     * Both in milliseconds: totalTime is fixed in onCreate, and remainingTime follows the
     * countdown ticks.
     */
    private long remainingTime = 0;

    /**
     * Heart count shown while the intro countdown in animateHearts runs.
     */
    int animatedHearts;

    /**
     * Cleared on the first window-focus change, so the intro plays only once per activity.
     */
    boolean introPending = true;

    /**
     * Plays the intro that moves hearts from the big heart icon into the three small life slots.
     * Each small heart starts shifted by its horizontal distance to the big one and slides back
     * into place over 800 ms, staggered at 500, 600 and 700 ms. After 500 ms a short countdown
     * lowers the total text tick by tick. Positions come from getRectOnScreen, so the views must
     * already be laid out.
     */
    private void animateHearts() {
        float x3 = Math.abs(getRectOnScreen(heartIcon3).left - getRectOnScreen(bigHeartIcon).left);
        float x2 = Math.abs(getRectOnScreen(heartIcon2).left - getRectOnScreen(bigHeartIcon).left);
        float x1 = Math.abs(getRectOnScreen(heartIcon1).left - getRectOnScreen(bigHeartIcon).left);

        TranslateAnimation anim3 = new TranslateAnimation(x3, 0, 0, 0);
        anim3.setStartOffset(500);
        anim3.setDuration(800);
        TranslateAnimation anim2 = new TranslateAnimation(x2, 0, 0, 0);
        anim2.setStartOffset(600);
        anim2.setDuration(800);
        TranslateAnimation anim1 = new TranslateAnimation(x1, 0, 0, 0);
        anim1.setStartOffset(700);
        anim1.setDuration(800);

        heartIcon1.startAnimation(anim1);
        heartIcon2.startAnimation(anim2);
        heartIcon3.startAnimation(anim3);

        animatedHearts = hearts;

        // The 500 ms delay lines the number countdown up with the first heart's slide.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                new CountDownTimer(800, 256) {

                    @Override
                    public void onTick(long l) {
                        if (animatedHearts > 0)
                            animatedHearts--;
                        heartTotalText.setText("" + animatedHearts);
                    }

                    @Override
                    public void onFinish() {
                        // Whatever the ticks reached, the text settles at the count left after
                        // three hearts move into the slots, floored at 0: with 5 hearts it ends at
                        // 2.
                        animatedHearts = Math.max(0, hearts - 3);
                        heartTotalText.setText("" + animatedHearts);
                    }
                }.start();
            }
        }, 500);
    }

    /**
     * Screen rectangle built from the view's on-screen origin plus its measured size; before
     * layout the measured size is 0.
     */
    public static RectF getRectOnScreen(View view){
        int location[] = new int[2];
        view.getLocationOnScreen(location);
        return new RectF(location[0], location[1], location[0] + view.getMeasuredWidth(), location[1] + view.getMeasuredHeight());
    }

    /**
     * Boxes the int array into a list so generateCells can pick an operation code by random index.
     */
    private static List<Integer> toIntegerList(int[] array) {
        List<Integer> list = new ArrayList <Integer>();
        for (int ints : array) {
            list.add(ints);
        }
        return list;
    }

    /**
     * Returns the set's own element equal to n, or null when n is absent; pickNextCell treats null
     * as a miss and draws again.
     */
    Integer findInSet(Integer n, HashSet<Integer> set) {
        if (set.contains(n)) {
            for (Integer i : set) {
                if (i.equals(n))
                    return i;
            }
        }
        return null;
    }

    /**
     * Fills cells with one expression per grid position and marks every one unsolved. Each
     * expression starts from a random number and applies numberCount - 1 operations. Each make
     * method takes the running value, the label built so far and the last operator, and returns a
     * ValueHolder whose number, label and symbol feed the next step.
     */
    private void generateCells() {
        cells = new HashMap<>(boardSize * boardSize);
        unsolvedCells = new HashSet<>();
        List<Integer> types = toIntegerList(gameTypes);
        ValueHolder vh = null;

        int maxNumber = 99;
        int switchToRegular = 0;
        for (int i = 0; i < boardSize*boardSize; i++) {
            // Resets the ranges for each cell. The first number goes up to 99 at hardness 2 and 3
            // and up to 9 at 1. switchToRegular counts down once per operand: at hardness 3 the
            // first operand may still reach 99, and at hardness 2 every operand is 1 to 9.
            switch (hardness) {
                case 3:
                    switchToRegular = 2;
                    maxNumber = 99;
                    break;
                case 2:
                    switchToRegular = 1;
                    maxNumber = 99;
                    break;
                case 1:
                    switchToRegular = 0;
                    maxNumber = 9;
                    break;
            }
            // nextInt(maxNumber) + 1 yields 1 to maxNumber, so the starting value is never 0.
            int number = random.nextInt(maxNumber) +1 ;
            String solution = null;
            char operator = 0;
            for (int j = 0; j < numberCount -1; j++) {
                int r;
                if (--switchToRegular <= 0)
                    maxNumber = 9;
                r = random.nextInt(maxNumber) +1 ;

                int index = random.nextInt(types.size());

                // A running value of 0 cannot be divided into, so move on to the next operation type
                if (number == 0 && types.get(index)==4) {
                    // The running value can become 0 only when a subtraction uses equal numbers.
                    // With division as the only type there is nothing to switch to, so this
                    // operand is skipped and the expression gets one operation fewer.
                    if (types.size() == 1)
                        continue;
                    // Moves to the next type in the list, wrapping at the end; if that type is
                    // division too, case 4 below skips the operand.
                    index = index + 1;
                    index = index % types.size();
                }

                switch (types.get(index)) {
                    case 1:
                        vh = makeAddition(number, r, solution, operator);
                        break;
                    case 2:
                        vh = makeSubtraction(number, r, solution, operator);
                        break;
                    case 3:
                        vh = makeMultiplication(number, r, solution, operator);
                        break;
                    case 4:
                        if (number == 0) {
                            continue;
                        } else {
                            // The dividend is number * r so the quotient has no remainder;
                            // makeDivision decides which value results.
                            vh = makeDivision(number * r, r, solution, operator);
                        }
                        break;
                    default:
                        vh = makeAddition(number, r, solution, operator);
                }
                // The step's result becomes the running value, the label to wrap next, and the
                // operator that decides the next parentheses.
                number = vh.number;
                solution = vh.label;
                operator = vh.symbol;
            }
            // Only the last step's holder is stored: its label is the whole expression and its
            // number is the expression's value.
            cells.put(i, vh);
            unsolvedCells.add(i);
        }
    }

    /**
     * Adds argument to the running value and places it at random on the left or right of the label
     * so far. On the left, a previous + or - label stays bare and an x or ÷ label gets
     * parentheses; on the right, any of the four stays bare. Example: sol "3 x 4" (value 12) with
     * argument 5 on the left gives "5 + (3 x 4)" and number 17.
     */
    private ValueHolder makeAddition(int number, int argument, String sol, char op) {
        ValueHolder vh = new ValueHolder();
        if (random.nextInt(2) > 0) { // argument on the left
            if (sol == null)
                vh.label = number + "";
            else if (op == 0 || "+-".contains(String.valueOf(op)))
                vh.label = sol;
            else
                vh.label = "(" + sol + ")";
            vh.label = argument + " + " + vh.label;
        }
        else { // argument on the right
            if (sol == null)
                vh.label = number + "";
            else if (op == 0 || "+-x÷".contains(String.valueOf(op)))
                vh.label = sol;
            else
                vh.label = "(" + sol + ")";
            vh.label = vh.label + " + " + argument;
        }
        vh.number = number + argument;
        vh.symbol = '+';
        return vh;
    }

    /**
     * Receives number already multiplied by argument. On the first step the label divides that
     * product by argument and the value is the original number: 6 and 3 arrive as 18 and 3, giving
     * "18 ÷ 3" = 6. Later steps divide the product by the previous expression, wrapped in
     * parentheses unless op is 0, whose value is product / argument, so the result is argument:
     * sol "2 + 4" with argument 3 gives "18 ÷ (2 + 4)" = 3.
     */
    private ValueHolder makeDivision(int number, int argument, String sol, char op) {
        ValueHolder vh = new ValueHolder();
        if (sol == null) {
            vh.label = number + "";
            if (op != 0 && !"x÷".contains(String.valueOf(op)))
                vh.label =  "(" + vh.label+ ")";
            vh.label = vh.label + " ÷ " + argument;
            vh.number = number / argument;
        }
        else {
            vh.label = number + " ÷ " + (op==0?sol:"("+sol+")");
            vh.number = argument;
        }
        vh.symbol = '÷';
        return vh;
    }

    /**
     * Multiplies the running value by argument, placed at random on the left or right. On either
     * side a previous x or ÷ label stays bare and a + or - label is bracketed: sol "3 + 4" times 2
     * on the right gives "(3 + 4) x 2" = 14.
     */
    private ValueHolder makeMultiplication(int number, int argument, String sol, char op) {
        ValueHolder vh = new ValueHolder();
        if (random.nextInt(2) > 0) { // argument on the left
            if (sol == null)
                vh.label = number + "";
            else if (op == 0 || "x÷".contains(String.valueOf(op)))
                vh.label = sol;
            else
                vh.label = "(" + sol + ")";
            vh.label = argument + " x " + vh.label;
        }
        else { // argument on the right
            if (sol == null)
                vh.label = number + "";
            else if (op == 0 || "x÷".contains(String.valueOf(op)))
                vh.label = sol;
            else
                vh.label = "(" + sol + ")";
            vh.label = vh.label + " x " + argument;
        }
        vh.number = number * argument;
        vh.symbol = 'x';
        return vh;
    }

    /**
     * Subtracts the smaller value from the larger, so the result is never negative and is 0 when
     * both are equal. When argument is larger, it becomes the minuend and the previous label is
     * subtracted, bracketed unless it ended in x or ÷: number 5 and argument 8 give "8 - 5" = 3.
     * Otherwise the previous label stays bare for any of the four operators and argument is
     * subtracted from it.
     */
    private ValueHolder makeSubtraction(int number, int argument, String sol, char op) {
        ValueHolder vh = new ValueHolder();
        if (argument > number) {
            if (sol == null)
                vh.label = number + "";
            else if (op == 0 || "x÷".contains(String.valueOf(op)))
                vh.label = sol;
            else
                vh.label = "(" + sol + ")";
            vh.label = argument + " - " + vh.label;
            vh.number = argument - number;
        }
        else {
            if (sol == null)
                vh.label = number + "";
            else if (op == 0 || "+-x÷".contains(String.valueOf(op)))
                vh.label = sol;
            else
                vh.label = "(" + sol + ")";
            vh.label = vh.label + " - " + argument;
            vh.number = number - argument;
        }
        vh.symbol = '-';
        return vh;
    }

    /**
     * Sets the color theme from hardness, generates the cells, and lays them out as boardSize rows
     * of square buttons, each as wide as the screen width divided by boardSize. A button shows
     * only its cell's value; its id and tag are the cell index, which the click handler uses to
     * look up the cell.
     */
    private void buildBoard() {

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        int x = size.x;
        x = x / boardSize;

        int btnBg, particle, btnAlpha;

        ImageView background = findViewById(R.id.imageBackground);
        switch (hardness) {
            case 3:
                background.setImageResource(R.drawable.bg_red);
                particle = R.drawable.particle_red;
                btnAlpha = R.drawable.button_red_alpha;
                btnBg = R.drawable.button_red;
                break;
            case 2:
                background.setImageResource(R.drawable.bg_blue);
                particle = R.drawable.particle_blue;
                btnAlpha = R.drawable.button_blue_alpha;
                btnBg = R.drawable.button_blue;
                break;
            case 1:
                background.setImageResource(R.drawable.bg_green);
                particle = R.drawable.particle_green;
                btnAlpha = R.drawable.button_green_alpha;
                btnBg = R.drawable.button_green;
                break;
            default:
                particle = R.drawable.particle_green;
                btnAlpha = R.drawable.button_green_alpha;
                btnBg = R.drawable.button_green;
                break;
        }

        // Overlay tint that the click handler reapplies to a deselected button's background.
        int btnColorFilter = this.getResources().getColor(R.color.colorCover);

        // The top bar is fixed at 100 dp, converted to pixels for the current display density.
        topLayout.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, this.getResources().getDisplayMetrics());
        topLayout.requestLayout();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(x, x);
        LinearLayout linearLayout = null;

        generateCells();

        for (int i = 0; i < boardSize*boardSize; i++) {

            // A new row starts at every multiple of boardSize. The same condition below adds that
            // row to middleLayout right after its first button, and later buttons still reach it
            // through linearLayout.
            if (i % boardSize == 0) {
                linearLayout = new LinearLayout(this);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setGravity(Gravity.CENTER);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                linearLayout.setLayoutParams(layoutParams);
            }

            Button btn = new Button(this);
            btn.setLayoutParams(params);
            btn.setBackgroundColor(this.getResources().getColor(R.color.colorPrimary));
            btn.setBackgroundResource(btnBg);
            btn.setTextAppearance(this, R.style.ButtonText);
            btn.setTypeface(typeface);
            btn.setSingleLine(true);
            btn.setMaxLines(1);
            btn.setTag(i);
            btn.setId(i);
            btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
            ValueHolder vh = cells.get(i);
            btn.setText(String.valueOf(vh.number));
            AutofitHelper.create(btn);

            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Restores the previous selection's look unless it was solved and made
                    // unclickable, so a red wrong-tap background lasts only until the next tap.
                    if (findViewById(selectedId).isClickable()) {
                        findViewById(selectedId).setBackgroundResource(btnBg);
                        findViewById(selectedId).getBackground().setColorFilter(btnColorFilter, PorterDuff.Mode.OVERLAY);
                    }
                    selectedId = view.getId();
                    // Compares values, not indices, so any button showing the target value is
                    // accepted, even one that is not the cell being asked.
                    if (cells.get(view.getTag()).number == targetAnswer) {
                        AppUtils.playSound(GameActivity.this, 1);
                        ParticleBurst pb = new ParticleBurst(GameActivity.this, 150, particle, 1000);
                        pb.setSpeedRange(0.05f, 0.3f);
                        pb.setFadeOut(1000);
                        pb.oneShot(view, 150);
                        view.setBackgroundResource(btnAlpha);
                        view.setClickable(false);
                        // The next question comes from the unsolved set; null means every cell has
                        // been asked, and the game ends as a win with lost state false.
                        ValueHolder result = pickNextCell();
                        if (result != null) {
                            targetAnswer = result.number;
                            AppUtils.animateTextSwap(questionView, 150, result.label, 32);
                        }
                            else {
                            finishGame(false);
                        }
                    }
                    else {
                        AppUtils.playSound(GameActivity.this, 0);
                        // Wrong taps are counted in train mode too and passed on to
                        // ResultActivity.
                        wrongAttempts++;
                        view.setBackgroundResource(R.drawable.button_lightred);
                        // Lives and stored hearts drop only outside train mode; both stop at 0,
                        // and the new heart total goes to AppUtils.setHearts right away.
                        if (!trainMode) {
                            if (livesLeft > 0)
                                livesLeft--;
                            if (hearts > 0)
                                hearts--;
                            AppUtils.setHearts(hearts, getApplicationContext());
                            // Icons empty from the first slot on: with 2 lives left only
                            // heartImage1 is empty.
                            if (livesLeft < 3) {
                                ImageView heart1 = findViewById(R.id.heartImage1);
                                heart1.setImageResource(R.drawable.ic_heart_empty_small);
                            }
                            if (livesLeft < 2) {
                                ImageView heart2 = findViewById(R.id.heartImage2);
                                heart2.setImageResource(R.drawable.ic_heart_empty_small);
                            }
                            if (livesLeft < 1) {
                                ImageView heart3 = findViewById(R.id.heartImage3);
                                heart3.setImageResource(R.drawable.ic_heart_empty_small);
                            }

                        }
                    }
                    // Runs after either branch, but livesLeft changes only on a wrong tap, so this
                    // ends the game as a loss.
                    if (!trainMode && livesLeft <= 0)
                        finishGame(true);
                }
            });
            linearLayout.addView(btn);

            if (i % boardSize == 0) {
                middleLayout.addView(linearLayout);
            }

        }

    }

    /**
     * Draws random indices until one is still unsolved, then removes that index and returns its
     * cell; with the set empty, the loop stops after one draw and null is returned. Each draw hits
     * with chance unsolved/total, so the last cell takes about boardSize squared draws on average.
     */
    private ValueHolder pickNextCell() {
        Integer ret;
        do {
            int rand = random.nextInt(cells.size());
            ret = findInSet(rand, unsolvedCells);
        } while (unsolvedCells.size() > 0 && ret ==null);

        unsolvedCells.remove(ret);
        return ret != null ? cells.get(ret):null;
    }

    /**
     * Disables every button, stops the countdown and, after 500 ms, starts ResultActivity with the
     * round's settings and results, then finishes this activity. The playSound argument is sent as
     * GAME_IN_LOST_STATE: callers pass true when lives or time run out and false when all cells
     * are solved.
     */
    private void finishGame(final boolean playSound) {
        setClickableFalse(middleLayout);
        if (countdownTimer!=null)
            countdownTimer.cancel();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(GameActivity.this, ResultActivity.class);
                intent.putExtra("GAME_IN_TRAIN_MODE", trainMode);
                intent.putExtra("GAME_NUMBER", gameNumber);
                intent.putExtra("GAME_TYPE_ARRAY", gameTypes);
                intent.putExtra("GAME_BOARD_SIZE", boardSize);
                intent.putExtra("GAME_HARDNESS", hardness);
                intent.putExtra("GAME_NUMBER_COUNT", numberCount);
                intent.putExtra("GAME_WRONG_ATTEMPT", wrongAttempts);
                // Holds the last tick's value, or 0 once the timer has finished.
                intent.putExtra("GAME_YOUR_REMAINING_TIME", remainingTime);
                intent.putExtra("GAME_TOTAL_TIME", totalTime);
                intent.putExtra("GAME_IN_LOST_STATE", playSound);
                startActivity(intent);
                GameActivity.this.overridePendingTransition(R.anim.slide_in_rigth_to_left, R.anim.slide_out_rigth_to_left);
                GameActivity.this.finish();
            }
        }, 500);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.overridePendingTransition(R.anim.slide_in_left_to_right, R.anim.slide_out_left_to_right);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyLocale();
    }

    /**
     * Reads the settings from LevelRegistry or, in train mode, from the intent extras, refills
     * hearts when due, and sends a player without hearts to RecoveryActivity before any view is
     * set up. After that it builds the board, shows the first question, starts the countdown and
     * sets up the heart display.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyLocale();
        setContentView(R.layout.activity_game);
        AppUtils.trackScreen(this);
        Intent intent = getIntent();

        typeface = Typeface.createFromAsset(getAssets(), "fonts/CirceRounded_Bold.otf");

        trainMode  = intent.getBooleanExtra("GAME_IN_TRAIN_MODE", false);
        gameNumber = intent.getIntExtra("GAME_NUMBER", 1);
        if (countdownTimer !=null)
            countdownTimer.cancel();

        if (!trainMode) {
            LevelRegistry.Level level = LevelRegistry.getLevel(gameNumber - 1);
            gameTypes = level.gameTypes;
            boardSize = level.boardSize;
            hardness = level.hardness;
            numberCount = level.numberCount;
        }
        else {
            gameTypes = intent.getIntArrayExtra("GAME_TYPE_ARRAY");
            boardSize = intent.getIntExtra("GAME_BOARD_SIZE", 3);
            hardness = intent.getIntExtra("GAME_HARDNESS", 1);
            numberCount = intent.getIntExtra("GAME_NUMBER_COUNT", 2);
        }
        // With no hearts stored, 3 are added once more than a minute has passed since the saved
        // wait time while the in-progress flag is set; the flag and the wait time are then reset.
        if (AppUtils.getHearts(getApplicationContext())<=0) {
            long waitTime = AppUtils.getWaitTime(getApplicationContext());
            long timeDiff = System.currentTimeMillis() - waitTime;
            if ( timeDiff > 1000L*60 && AppUtils.isInProgress(getApplicationContext())) {
                AppUtils.setInProgress(false, getApplicationContext());
                AppUtils.addHearts(3, getApplicationContext());
                AppUtils.setWaitTime(0, getApplicationContext());
            }
        }
        // Only normal play needs hearts; train mode continues even with none.
        if (!trainMode && AppUtils.getHearts(getApplicationContext())<=0) {
            if (countdownTimer !=null)
                countdownTimer.cancel();
            Intent intentRecovery = new Intent(this,RecoveryActivity.class);
            intentRecovery.putExtra("GAME_TYPE", "standard");
            if (!trainMode) {
                intentRecovery.putExtra("GAME_NUMBER", gameNumber);
            }
            startActivity(intentRecovery);
            overridePendingTransition(R.anim.slide_in_rigth_to_left, R.anim.slide_out_rigth_to_left);
            finish();
            // Returning here skips all view setup, so the fields below stay unset on this path.
            return;
        }



        topLayout = findViewById(R.id.topLayout);
        middleLayout = findViewById(R.id.middleLayout);

        questionView = findViewById(R.id.questionTextView);
        questionView.setTypeface(typeface);

        timerText = findViewById(R.id.timerTextView);
        // buildBoard must run before pickNextCell, because it fills cells and unsolvedCells.
        buildBoard();
        ValueHolder vh = pickNextCell();
        targetAnswer = vh.number;
        questionView.setText(vh.label);
        // The time in milliseconds grows with cell count, operands and hardness: board 3,
        // numberCount 2 and hardness 1 give 9 x 10000 x 2 x 0.5 x 1.0 = 90000 ms, shown as 01:30;
        // hardness 3 raises the last factor to 2.0.
        totalTime = ((int) ((boardSize * 10000 * boardSize) * numberCount * 0.5f * (hardness * 0.5f + 0.5f)));
        // Durations are formatted in UTC, so the local zone offset does not shift the minutes.
        final SimpleDateFormat timerFormat = new SimpleDateFormat("mm:ss");
        timerFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        timerText.setText(timerFormat.format(new Date(totalTime)));
        progressBar = findViewById(R.id.progressBar);
        progressBar.setMax((int) totalTime);
        // Ticks every 50 ms, keeping remainingTime current for ResultActivity and moving the
        // progress bar down from its maximum of totalTime.
        countdownTimer = new CountDownTimer(totalTime, 50) {

            public void onTick(long millisUntilFinished) {
                remainingTime = millisUntilFinished;
                timerText.setText(timerFormat.format(new Date(millisUntilFinished)));
                progressBar.setProgress((int) remainingTime);
            }

            public void onFinish() {
                remainingTime = 0;
                timerText.setText("00:00");
                progressBar.setProgress(0);

                // In train mode, running out of time only stops the clock; the board stays
                // playable.
                if (!trainMode) {
                    finishGame(true);
                }
            }
        }.start();
        heartTotalText = findViewById(R.id.heartTotal);
        heartIcon1 = findViewById(R.id.heartImage1);
        heartIcon2 = findViewById(R.id.heartImage2);
        heartIcon3 = findViewById(R.id.heartImage3);
        bigHeartIcon = findViewById(R.id.heartImageBig);

        // Outside train mode the round gets at most three of the stored hearts as lives, and empty
        // icons mark the missing ones, as in the click handler.
        if (!trainMode) {
            hearts = AppUtils.getHearts(this);
            heartTotalText.setText(String.valueOf(hearts));
            livesLeft = Math.min(hearts, 3);

            if (livesLeft < 3) {
                heartIcon1.setImageResource(R.drawable.ic_heart_empty_small);
            }
            if (livesLeft < 2) {
                heartIcon2.setImageResource(R.drawable.ic_heart_empty_small);
            }
            if (livesLeft < 1) {
                heartIcon3.setImageResource(R.drawable.ic_heart_empty_small);
            }
        }
        else {
            // Train mode hides the life icons and shows an endless total.
            heartIcon1.setVisibility(View.INVISIBLE);
            heartIcon2.setVisibility(View.INVISIBLE);
            heartIcon3.setVisibility(View.INVISIBLE);
            heartTotalText.setText("∞");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The timer is cancelled only when the activity is finishing; while merely paused, the
        // countdown keeps running.
        if (isFinishing() && countdownTimer !=null)
            countdownTimer.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.stop();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Same rule as in onPause: the timer is cancelled only when finishing.
        if (isFinishing() && countdownTimer !=null)
            countdownTimer.cancel();

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // animateHearts needs laid-out views for its screen positions; it runs on the first focus
        // change only, and never in train mode.
        if (introPending && !trainMode) {
            introPending = false;
            animateHearts();
        }
    }

    /**
     * Recursively marks the view and each descendant unclickable; finishGame applies it to
     * middleLayout so the rows and buttons stop taking clicks.
     */
    public void setClickableFalse(View view) {
        if (view != null) {
            view.setClickable(false);
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    View childView = ((ViewGroup) view).getChildAt(i);
                    setClickableFalse(childView);
                }
            }
        }

    }
}
