/*
 * Routes every home-screen control through one click handler, which plays the tap sound and then
 * acts by view id. The sound and music toggles start from the stored settings read in onCreate and
 * write back their checked state. Music also follows the lifecycle: it stops in onPause and
 * restarts in onResume when the setting is on, so it plays only while this screen is in front. A
 * language tap stores the other language, and applyLocale in onCreate and onConfigurationChanged
 * applies it.
 */
package net.valbenia.numbergames;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ToggleButton;

/**
 * The home screen: opens the two stage pickers, training and help, switches sound effects, music
 * and the display language, and rates and shares the app.
 */
public class MainActivity extends LocaleActivity implements View.OnClickListener {

    private ToggleButton soundToggle;
    private ToggleButton musicToggle;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyLocale();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyLocale();
        setContentView(R.layout.activity_main);
        AppUtils.trackScreen(this);

        // The toggles are kept as fields because onClick reads their checked state after the tap
        // has already flipped it.
        soundToggle = findViewById(R.id.toggleSound);
        soundToggle.setChecked(AppUtils.isSoundOn(this));
        musicToggle = findViewById(R.id.toggleMusic);
        musicToggle.setChecked(AppUtils.isMusicOn(this));

        int[] controls = {R.id.buttonStandard, R.id.buttonAdrenaline, R.id.buttonTraining, R.id.buttonHelp,
                R.id.toggleSound, R.id.toggleMusic, R.id.buttonLanguage, R.id.buttonRate, R.id.buttonShare};
        for (int control : controls) {
            findViewById(control).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        AppUtils.playSound(getApplicationContext(), 2);
        switch (view.getId()) {
            case R.id.buttonStandard:
                open(StageActivity.class);
                break;
            case R.id.buttonAdrenaline:
                open(StageAdrenalineActivity.class);
                break;
            case R.id.buttonTraining:
                open(TrainHardnessActivity.class);
                break;
            case R.id.buttonHelp:
                open(HelpActivity.class);
                break;
            case R.id.toggleSound:
                AppUtils.setSoundOn(soundToggle.isChecked(), this);
                AppUtils.loadSounds(this);
                break;
            case R.id.toggleMusic:
                AppUtils.setMusicOn(musicToggle.isChecked(), this);
                // isChecked already holds the new state here, so on starts the player and off
                // releases it.
                if (musicToggle.isChecked()) {
                    Analytics.start(this, 0);
                } else {
                    Analytics.stop();
                }
                break;
            case R.id.buttonLanguage:
                // English and Spanish are shipped; each tap switches to the other one.
                AppUtils.setLanguage(loadLocale(this).getLanguage().equals("es") ? "en" : "es", this);
                break;
            case R.id.buttonRate:
                AppUtils.rateApp(this);
                break;
            case R.id.buttonShare:
                AppUtils.shareApp(this);
                break;
        }
    }

    private void open(Class<?> screen) {
        startActivity(new Intent(this, screen));
        overridePendingTransition(R.anim.slide_in_rigth_to_left, R.anim.slide_out_rigth_to_left);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping on every pause means that opening another screen silences the music, and
        // onResume brings it back if the setting is still on.
        Analytics.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AppUtils.isMusicOn(this)) {
            Analytics.start(this, 0);
        }
    }
}
