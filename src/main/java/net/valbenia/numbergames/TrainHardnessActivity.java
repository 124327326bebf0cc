/*
 * Training setup screen: onCreate fills five toggle switches with labels, and the start click
 * turns their checked positions into game settings. It then launches the chosen game activity with
 * those settings as intent extras. Language handling comes from LocaleActivity. Analytics is
 * started on resume when AppUtils.isMusicOn reports true and stopped on pause.
 */
package net.valbenia.numbergames;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import belka.us.androidtoggleswitch.widgets.BaseToggleSwitch;
import belka.us.androidtoggleswitch.widgets.MultipleToggleSwitch;
import belka.us.androidtoggleswitch.widgets.ToggleSwitch;

import java.util.ArrayList;
import java.util.Set;

/**
 * TrainHardnessActivity lets the user choose the game type, operations,
 * number count, difficulty and board size of a training game.
 */
public class TrainHardnessActivity extends LocaleActivity {

    private ToggleSwitch gameTypeToggle;
    private MultipleToggleSwitch operationsToggle;
    private ToggleSwitch numberCountToggle;
    private ToggleSwitch difficultyToggle;
    private ToggleSwitch boardSizeToggle;
    private Button startButton;

    /**
     * Written only by the start click, just before being put into the launch intent, so they hold
     * the last values sent.
     */
    private int[] gameTypes;
    private int numberCount;
    private int boardSize;
    private int hardness;

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Must follow super.onBackPressed, which finishes the activity, so these animations
        // replace the default exit transition.
        overridePendingTransition(R.anim.slide_in_left_to_right, R.anim.slide_out_left_to_right);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the saved language after super takes the new configuration, so strings keep
        // the stored locale instead of the one carried by newConfig.
        applyLocale();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView and the getString calls below, so the layout and toggle
        // labels come out in the saved language.
        applyLocale();
        setContentView(R.layout.activity_train_hardness);

        AppUtils.trackScreen(this);

        // Initialize game type
        gameTypeToggle = findViewById(R.id.gameTypeToogleSwitch);

        ArrayList<String> gameTypeLabels = new ArrayList<>();
        gameTypeLabels.add(getString(R.string.game_standard)); // Standard game
        gameTypeLabels.add(getString(R.string.game_adrenaline)); // Adrenaline game
        gameTypeToggle.setLabels(gameTypeLabels);

        // Initialize operation types
        operationsToggle = findViewById(R.id.operationsToogleSwitch);

        ArrayList<String> operations = new ArrayList<>();
        operations.add("+");
        operations.add("-");
        operations.add("x");
        operations.add("÷");
        operationsToggle.setLabels(operations);

        // Set the default selected value of operation types
        operationsToggle.setCheckedTogglePosition(0);

        // Keep at least one operation selected
        operationsToggle.setOnToggleSwitchChangeListener(new BaseToggleSwitch.OnToggleSwitchChangeListener() {
            @Override
            public void onToggleSwitchChangeListener(final int position, final boolean isChecked) {
                // Unchecking the last checked operation leaves an empty set, so the tapped
                // position is checked again. With only - (position 1) checked, tapping it
                // re-checks position 1, keeping at least one operation selected.
                if (operationsToggle.getCheckedTogglePositions().toArray().length == 0) {
                    operationsToggle.setCheckedTogglePosition(position);
                }
            }
        });

        // Initialize number count
        numberCountToggle = findViewById(R.id.numberCountToogleSwitch);

        // Label order matters: position p here means p + 2 numbers in the start click, so "2" must
        // stay first.
        ArrayList<String> numbers = new ArrayList<>();
        numbers.add("2");
        numbers.add("3");
        numbers.add("4");
        numbers.add("5");
        numberCountToggle.setLabels(numbers);

        // Initialize difficulty toggles
        difficultyToggle = findViewById(R.id.difficultyToogleSwitch);

        // Positions 0 to 2 become hardness 1 to 3 in the start click.
        ArrayList<String> difficulties = new ArrayList<>();
        difficulties.add(getString(R.string.easy));
        difficulties.add(getString(R.string.normal));
        difficulties.add(getString(R.string.hard));
        difficultyToggle.setLabels(difficulties);

        // Initialize board size toggles
        boardSizeToggle = findViewById(R.id.boardSizeToggleSwitch);

        // Positions 0 to 2 become board sides 3 to 5 in the start click.
        ArrayList<String> boardSizes = new ArrayList<>();
        boardSizes.add(getString(R.string.board_3x3));
        boardSizes.add(getString(R.string.board_4x4));
        boardSizes.add(getString(R.string.board_5x5));
        boardSizeToggle.setLabels(boardSizes);

        // Initialize Start button.
        startButton = findViewById(R.id.buttonStart);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AppUtils.playSound(getApplicationContext(), 2);

                // Build array of game types
                Set<Integer> operationPositions = operationsToggle.getCheckedTogglePositions();
                // Each checked operation position p becomes code p + 1, the same 1 to 4 codes
                // LevelRegistry stores. Checked positions {0, 2} (+ and x) give codes 1 and 3, in
                // whatever order the set's toArray returns them.
                gameTypes = new int[operationPositions.size()];
                for (int i = 0; i < operationPositions.size(); i++) {
                    gameTypes[i] = (int) operationPositions.toArray()[i] + 1;
                }

                // Get number count
                int numberPosition = numberCountToggle.getCheckedTogglePosition();
                // Positions 0 to 3 map to 2 to 5 numbers; position 1 gives 3.
                numberCount = numberPosition + 2;

                // Get level of hardness
                int difficultyPosition = difficultyToggle.getCheckedTogglePosition();
                hardness = difficultyPosition + 1;

                // Get board size
                int boardSizePosition = boardSizeToggle.getCheckedTogglePosition();
                boardSize = boardSizePosition + 3;

                // Pass the parameters to the Game activity
                Intent intent;
                // Position 0 carries the Standard label and opens GameActivity; any other position
                // opens GameAdrenalineActivity.
                if (gameTypeToggle.getCheckedTogglePosition() == 0) {
                    intent = new Intent(TrainHardnessActivity.this, GameActivity.class);
                } else {
                    intent = new Intent(TrainHardnessActivity.this, GameAdrenalineActivity.class);
                }
                // GAME_IN_TRAIN_MODE set to true marks this launch as a training game; the other
                // four extras carry the values just derived.
                intent.putExtra("GAME_IN_TRAIN_MODE", true);
                intent.putExtra("GAME_TYPE_ARRAY", gameTypes);
                intent.putExtra("GAME_HARDNESS", hardness);
                intent.putExtra("GAME_NUMBER_COUNT", numberCount);
                intent.putExtra("GAME_BOARD_SIZE", boardSize);
                startActivity(intent);

                // Called right after startActivity so the opening transition uses these animations
                // instead of the default.
                overridePendingTransition(R.anim.slide_in_rigth_to_left, R.anim.slide_out_rigth_to_left);
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops Analytics on every pause, even when onResume skipped starting it.
        Analytics.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics.start runs only when AppUtils.isMusicOn returns true for this activity.
        if (AppUtils.isMusicOn(this)) {
            Analytics.start(this, 0);
        }
    }

}
