/*
 * Drives the two game screens under Robolectric, checking board contents, taps, timers and the
 * stored hearts. A small recursive-descent evaluator reads question labels, with x and ÷ binding
 * tighter than + and -. Tests use it to find the right tile and to check that every expression is
 * whole and never negative. Helpers build training and stage intents, list the board tiles and
 * advance the main looper clock, so timers and animations run only when idle moves time forward.
 * Hearts live in AppUtils, so each test sets them before starting a game.
 */
package net.valbenia.numbergames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    /**
     * Parser state shared by sum, product and factor: the expression with spaces removed and the
     * index of the next unread character.
     */
    private int position;
    private String expression;

    /** Evaluates a question label; fails on a division that is not exact or a negative difference. */
    int evaluate(String label) {
        // Spaces are stripped first so the parser sees only digits, operators and brackets; for
        // example, 12 ÷ (3 + 1) becomes 12÷(3+1) and yields 3.
        expression = label.replace(" ", "");
        position = 0;
        return sum();
    }

    private int sum() {
        int value = product();
        // Operators are applied left to right, so 9-4+2 reads as (9-4)+2 = 7; each step asserts
        // that the running value is not negative, using the expression as the message.
        while (position < expression.length() && "+-".indexOf(expression.charAt(position)) >= 0) {
            char operator = expression.charAt(position++);
            int right = product();
            value = operator == '+' ? value + right : value - right;
            assertTrue(expression, value >= 0);
        }
        return value;
    }

    private int product() {
        int value = factor();
        while (position < expression.length() && "x÷".indexOf(expression.charAt(position)) >= 0) {
            char operator = expression.charAt(position++);
            int right = factor();
            if (operator == 'x') {
                value *= right;
            } else {
                // Exact division is asserted before dividing; a right operand of 0 throws
                // ArithmeticException on the remainder.
                assertEquals(expression, 0, value % right);
                value /= right;
            }
        }
        return value;
    }

    private int factor() {
        // A bracket holds a whole sum; the second increment steps over the closing bracket.
        if (expression.charAt(position) == '(') {
            position++;
            int value = sum();
            position++;
            return value;
        }
        int start = position;
        while (position < expression.length() && Character.isDigit(expression.charAt(position))) {
            position++;
        }
        // Reads the longest run of digits; if no digit is found here, parseInt fails.
        return Integer.parseInt(expression.substring(start, position));
    }

    /**
     * A training intent names the board size, hardness, number count and allowed operations; an
     * unstarted MainActivity serves as its context.
     */
    static Intent training(Class<? extends Activity> game, int boardSize, int hardness, int numberCount, int... operations) {
        return new Intent(Robolectric.buildActivity(MainActivity.class).get(), game)
                .putExtra("GAME_IN_TRAIN_MODE", true).putExtra("GAME_TYPE_ARRAY", operations)
                .putExtra("GAME_BOARD_SIZE", boardSize).putExtra("GAME_HARDNESS", hardness)
                .putExtra("GAME_NUMBER_COUNT", numberCount);
    }

    static Intent stage(Class<? extends Activity> game, int number) {
        return new Intent(Robolectric.buildActivity(MainActivity.class).get(), game).putExtra("GAME_NUMBER", number);
    }

    String question(Activity game) {
        return ((TextView) game.findViewById(R.id.questionTextView)).getText().toString();
    }

    /** The tiles of the board, row by row. */
    static Button[] tiles(Activity game) {
        // The board is a column of row layouts, so the row count is taken as the side length. Tile
        // i sits at row i / size and column i % size; for example, i = 7 on a 5 by 5 board is row
        // 1, column 2.
        LinearLayout board = game.findViewById(R.id.middleLayout);
        int size = board.getChildCount();
        Button[] tiles = new Button[size * size];
        for (int i = 0; i < tiles.length; i++) {
            tiles[i] = (Button) ((LinearLayout) board.getChildAt(i / size)).getChildAt(i % size);
        }
        return tiles;
    }

    Button tile(Activity game, boolean right) {
        int answer = evaluate(question(game));
        for (Button tile : tiles(game)) {
            // Only clickable tiles count, so solved ones are skipped; right = true picks a tile
            // whose number equals the answer, and false picks one that differs.
            if (tile.isClickable() && (Integer.parseInt(tile.getText().toString()) == answer) == right) {
                return tile;
            }
        }
        throw new AssertionError("no such tile");
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static Intent result(Activity game) {
        // Advances 600 ms of looper time first, so a result screen started after a delay within
        // that time is recorded.
        idle(600);
        return shadowOf(game).getNextStartedActivity();
    }

    @Test
    public void everyTileIsTheValueOfAnExpression() {
        for (Class<? extends Activity> game : new Class[]{GameActivity.class, GameAdrenalineActivity.class}) {
            for (int hardness = 1; hardness <= 3; hardness++) {
                // subtraction and division only: a difference of 0 is often followed by a division,
                // which must give way to the other operation
                int[] operations = hardness == 1 ? new int[]{2, 4} : new int[]{1, 2, 3, 4};
                Activity activity = Robolectric.buildActivity(game, training(game, 5, hardness, 5, operations)).setup().get();
                Button[] tiles = tiles(activity);
                assertEquals(25, tiles.length);
                java.util.Map<Integer, ValueHolder> cells = activity instanceof GameActivity
                        ? ((GameActivity) activity).cells : ((GameAdrenalineActivity) activity).cells;
                for (int i = 0; i < tiles.length; i++) {
                    // Each cell's label must evaluate to its number and hold exactly five numbers,
                    // matching a number count of 5; the count comes from turning non-digits into
                    // spaces and splitting.
                    assertEquals(cells.get(i).label, evaluate(cells.get(i).label), (int) cells.get(i).number);
                    assertEquals(cells.get(i).label, 5, cells.get(i).label.replaceAll("\\D+", " ").trim().split(" ").length);
                    // The tile at the same index must show that cell's number, which ties the
                    // order of cells to the board's row-by-row order.
                    assertEquals(String.valueOf(cells.get(i).number), tiles[i].getText().toString());
                }
            }
        }
    }

    @Test
    public void rightTapsClearTheBoardAndWrongTapsCostLivesAndHearts() {
        AppUtils.setHearts(5, Robolectric.buildActivity(MainActivity.class).get());
        GameActivity game = Robolectric.buildActivity(GameActivity.class, stage(GameActivity.class, 1)).setup().get();
        ViewGroup content = game.findViewById(android.R.id.content);
        for (int tapped = 0; tapped < 9; tapped++) {
            Button right = tile(game, true);
            right.performClick();
            assertFalse(right.isClickable());
            // a burst of particles over the solved tile, gone when their time is up
            assertEquals(151, content.getChildCount());
            idle(1100);
            assertEquals(1, content.getChildCount());
        }
        Intent won = result(game);
        assertEquals(ResultActivity.class.getName(), won.getComponent().getClassName());
        assertFalse(won.getBooleanExtra("GAME_IN_LOST_STATE", true));
        // Stage 1 has a total time of 90000 ms, and the remaining time must lie strictly between 0
        // and that total.
        assertEquals(90000, won.getLongExtra("GAME_TOTAL_TIME", 0));
        long remaining = won.getLongExtra("GAME_YOUR_REMAINING_TIME", 0);
        assertTrue(remaining > 0 && remaining < 90000);

        // five hearts give three lives: the third wrong tap ends the game with two hearts stored
        game = Robolectric.buildActivity(GameActivity.class, stage(GameActivity.class, 16)).setup().get();
        for (int wrong = 1; wrong <= 3; wrong++) {
            tile(game, false).performClick();
            // Each wrong tap takes a heart at once, leaving 4, then 3, then 2.
            assertEquals(5 - wrong, AppUtils.getHearts(game));
        }
        Intent lost = result(game);
        assertTrue(lost.getBooleanExtra("GAME_IN_LOST_STATE", false));
        assertEquals(3, lost.getIntExtra("GAME_WRONG_ATTEMPT", 0));
        assertEquals(2, AppUtils.getHearts(game));
    }

    @Test
    public void timersShowTheirBudgetInAnyZoneAndTimeOutsEndTheGame() {
        TimeZone zone = TimeZone.getDefault();
        // The zone has a half-hour offset, which would show in the minutes if the clock text were
        // formatted as a time of day rather than a duration.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            AppUtils.setHearts(3, Robolectric.buildActivity(MainActivity.class).get());
            GameActivity standard = Robolectric.buildActivity(GameActivity.class, stage(GameActivity.class, 1)).setup().get();
            TextView timer = standard.findViewById(R.id.timerTextView);
            // Stage 1 starts at 01:xx and reads 00:5x after 30 s; 60 s later the 90 s budget is
            // spent and the game is lost.
            assertTrue(timer.getText().toString().startsWith("01:"));
            idle(30000);
            assertTrue(timer.getText().toString().startsWith("00:5"));
            idle(60000);
            assertTrue(result(standard).getBooleanExtra("GAME_IN_LOST_STATE", false));

            // adrenaline: 10 s an expression; a timeout costs a life and a heart and restarts the clock
            GameAdrenalineActivity adrenaline = Robolectric.buildActivity(GameAdrenalineActivity.class,
                    stage(GameAdrenalineActivity.class, 1)).setup().get();
            timer = adrenaline.findViewById(R.id.timerTextView);
            assertTrue(timer.getText().toString().startsWith("00:"));
            // a right answer restarts the one clock, which still ticks at most once every 50 ms
            tile(adrenaline, true).performClick();
            final int[] ticks = {0};
            timer.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence text, int start, int count, int after) { }
                public void onTextChanged(CharSequence text, int start, int before, int count) { ticks[0]++; }
                public void afterTextChanged(Editable text) { }
            });
            idle(1000);
            // At most one tick per 50 ms allows 20 changes in 1000 ms; the limit of 21 leaves room
            // for one more at the edges.
            assertTrue("ticks: " + ticks[0], ticks[0] <= 21);
            idle(10100);
            // The extra 10.1 s passes the 10 s limit once, so hearts go from 3 to 2, and the
            // restarted clock still shows under ten seconds.
            assertEquals(2, AppUtils.getHearts(adrenaline));
            assertTrue(timer.getText().toString().startsWith("00:0"));
            // 20.2 s more spans two further timeouts, which take the last two hearts and end the
            // game with 0 stored.
            idle(20200);
            Intent lost = result(adrenaline);
            assertEquals(ResultAdrenalineActivity.class.getName(), lost.getComponent().getClassName());
            assertTrue(lost.getBooleanExtra("GAME_IN_LOST_STATE", false));
            assertEquals(0, AppUtils.getHearts(adrenaline));

            // the stored result time is a duration too
            Intent finished = new Intent(lost).putExtra("GAME_YOUR_REMAINING_TIME", 30000L).putExtra("GAME_TOTAL_TIME", 90000L);
            ResultAdrenalineActivity shown = Robolectric.buildActivity(ResultAdrenalineActivity.class, finished).setup().get();
            // 30000 ms remaining out of 90000 means 60000 ms used, which shows as 01:00. in any
            // zone.
            assertTrue(((TextView) shown.findViewById(R.id.textTime)).getText().toString().startsWith("01:00."));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void withoutHeartsTheGameSendsToRecoveryUnlessTheWaitIsOver() {
        Activity context = Robolectric.buildActivity(MainActivity.class).get();
        AppUtils.setHearts(0, context);
        GameAdrenalineActivity game = Robolectric.buildActivity(GameAdrenalineActivity.class,
                stage(GameAdrenalineActivity.class, 7)).setup().get();
        // With no hearts the game starts RecoveryActivity at once and passes along its mode and
        // stage number.
        Intent recovery = shadowOf(game).getNextStartedActivity();
        assertEquals(RecoveryActivity.class.getName(), recovery.getComponent().getClassName());
        assertEquals("adrenaline", recovery.getStringExtra("GAME_TYPE"));
        assertEquals(7, recovery.getIntExtra("GAME_NUMBER", 0));

        AppUtils.setInProgress(true, context);
        // With the in-progress flag set, a wait that began 61 s ago counts as over: the game
        // refills to 3 hearts, clears the flag and starts no other screen.
        AppUtils.setWaitTime(System.currentTimeMillis() - 61000, context);
        GameActivity refilled = Robolectric.buildActivity(GameActivity.class, stage(GameActivity.class, 1)).setup().get();
        assertEquals(3, AppUtils.getHearts(refilled));
        assertFalse(AppUtils.isInProgress(refilled));
        assertEquals(null, shadowOf(refilled).getNextStartedActivity());
    }
}
