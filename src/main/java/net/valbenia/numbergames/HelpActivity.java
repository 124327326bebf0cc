/*
 * Shows the static help layout under the current locale, slides out on back, starts Analytics on
 * resume only while AppUtils.isMusicOn is true, and stops it on pause.
 */
package net.valbenia.numbergames;

import android.content.res.Configuration;
import android.os.Bundle;

public class HelpActivity extends LocaleActivity {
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyLocale();
        setContentView(R.layout.activity_help);
        AppUtils.trackScreen(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starting depends on the music setting, while onPause calls Analytics.stop in every case.
        if (AppUtils.isMusicOn(this)) {
            Analytics.start(this, 0);
        }
    }
}
