/*
 * Shows the standard-mode stage map as 12 swipeable pages, each one a StageFragment, with the
 * total score and heart count above them. Each resume may first give back hearts after a
 * one-minute wait, then refreshes both counters, starts the heart pulse and moves the pager to the
 * page holding the highest unlocked stage. Tapping the heart opens the recovery screen on top of
 * this one.
 */
package net.valbenia.numbergames;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.Collections;

import net.valbenia.numbergames.model.ScoreTracker;

public class StageActivity extends LocaleActivity {

    private ViewPager viewPager;
    private StagePagerAdapter pagerAdapter;
    private ScoreTracker database;
    private TextView heartTotalText, scoreTotalText;
    private ImageView heartImage;
    /**
     * levelNames is static so the static adapter can read it. getItem uses it by page index, so it
     * needs at least 12 entries.
     */
    private static String[] levelNames;
    ObjectAnimator heartAnimator;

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
        setContentView(R.layout.activity_stage);

        AppUtils.trackScreen(this);

        LinearLayout bannerContainer = findViewById(R.id.banner_container);
        ((MyApp) getApplication()).loadBanner(bannerContainer, getString(R.string.bannerStageIDGO));

        pagerAdapter = new StagePagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.vpPager);
        viewPager.setAdapter(pagerAdapter);

        scoreTotalText = findViewById(R.id.scoreTotal);
        heartTotalText = findViewById(R.id.heartTotal);
        database = new ScoreTracker(this);

        scoreTotalText.setText("" + database.getTotalScore());

        heartTotalText.setText("" + AppUtils.getHearts(this));

        //Go in more advanced level automatically
        int level = Math.min(Collections.max(database.getUnlockedLevels()), 180) - 1;
        // Stages are grouped 15 per page. The highest unlocked stage is capped at 180 and made
        // zero-based, so stage 16 gives page 1 and stage 180 gives page 11, the last page.
        // getUnlockedLevels must not be empty, because Collections.max throws on an empty
        // collection.
        viewPager.setCurrentItem(level / 15, true);
        // With getItemPosition returning POSITION_NONE, this rebuilds all page fragments so the
        // tiles show current progress.
        viewPager.getAdapter().notifyDataSetChanged();

        levelNames = getResources().getStringArray(R.array.game_levels);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AppUtils.isMusicOn(this)) {
            Analytics.start(this, 0);
        }

        // Hearts are refilled only when none are left, a recovery wait is marked in progress, and
        // more than 60000 ms have passed since the stored wait time. Three hearts are added, and
        // the flag and the time are cleared so the refill cannot repeat.
        if (AppUtils.getHearts(getApplicationContext()) <= 0 && (System.currentTimeMillis() - AppUtils.getWaitTime(getApplicationContext()) > 1000 * 60 && AppUtils.isInProgress(getApplicationContext()))) {
            AppUtils.setInProgress(false, getApplicationContext());
            AppUtils.addHearts(3, getApplicationContext());
            AppUtils.setWaitTime(0, getApplicationContext());
        }

        scoreTotalText.setText("" + database.getTotalScore());

        heartTotalText.setText("" + AppUtils.getHearts(this));

        heartImage = findViewById(R.id.heartBigPlus);
        // Created only once, so repeated resumes don't stack animators; onDestroy cancels it.
        if (heartAnimator == null) {
            heartAnimator = ObjectAnimator.ofPropertyValuesHolder(heartImage, PropertyValuesHolder.ofFloat("scaleX", 0.75f), PropertyValuesHolder
                    .ofFloat("scaleY", 0.75f));
            heartAnimator.setDuration(1000);

            heartAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            heartAnimator.start();
        }

        heartImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(StageActivity.this, RecoveryActivity.class);
                // This screen is not finished here, so coming back from recovery runs onResume
                // again and refreshes the counters.
                intent.putExtra("HIDE_REFRESH_BUTTON", true);
                intent.putExtra("GAME_TYPE", "standard");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_rigth_to_left, R.anim.slide_out_rigth_to_left);
            }
        });

        //Go in more advanced level automatically
        int level = Math.min(Collections.max(database.getUnlockedLevels()), 180) - 1;
        viewPager.setCurrentItem(level / 15, true);
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (heartAnimator != null) {
            heartAnimator.cancel();
        }
    }

    public static class StagePagerAdapter extends FragmentStatePagerAdapter {

        /**
         * 12 pages of 15 stages cover the 180 stages that the page jump is capped at.
         */
        private static int pageCount = 12;

        StagePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int page) {
            return StageFragment.newInstance("StageActivity", page, levelNames[page]);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes each notifyDataSetChanged recreate every page fragment instead
            // of keeping the existing ones.
            return POSITION_NONE;
        }
    }
}
