/*
 * Shows the finished mode and that mode's total score, then offers the way home. GAME_TYPE chooses
 * both the label and the store: exactly "standard" reads ScoreTracker, while any other value or a
 * missing extra reads the adrenaline store. The home button clears the stack above MainActivity
 * before finishing, and Back plays the reverse slide.
 */
package net.valbenia.numbergames;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.valbenia.numbergames.model.AdrenalineProgress;
import net.valbenia.numbergames.model.ScoreTracker;

/**
 * Shown after the last stage of a mode (extra GAME_TYPE "standard" or "adrenaline"): the mode's
 * name and its total score.
 */
public class FinalResultActivity extends LocaleActivity {

    @Override
    public void onBackPressed() {
        super.onBackPressed();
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
        setContentView(R.layout.activity_final_result);
        AppUtils.trackScreen(this);

        boolean standard = "standard".equals(getIntent().getStringExtra("GAME_TYPE"));
        ((TextView) findViewById(R.id.stageMode)).setText(standard ? R.string.game_standard : R.string.game_adrenaline);
        // AdrenalineProgress is a ScoreTracker over its own file, so one variable serves both
        // modes and getTotalScore sums whichever table was chosen.
        ScoreTracker progress = standard ? new ScoreTracker(this) : new AdrenalineProgress(this);
        ((TextView) findViewById(R.id.scoreTotal)).setText("" + progress.getTotalScore());

        findViewById(R.id.buttonHome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.playSound(getApplicationContext(), 2);
                Intent intent = new Intent(FinalResultActivity.this, MainActivity.class);
                // CLEAR_TOP finishes the screens stacked above an existing MainActivity rather
                // than adding a second home screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_rigth_to_left, R.anim.slide_out_rigth_to_left);
                finish();
            }
        });
    }
}
