/*
 * Shows the adrenaline-mode stage map as 12 swipeable pages of StageFragment, reading progress
 * from AdrenalineProgress and showing its total score and the shared heart count. On every resume
 * it may give back hearts after a one-minute wait, then refreshes both counters, starts the heart
 * pulse and moves the pager to the page of the highest unlocked stage. The heart button opens the
 * recovery screen with the adrenaline game type.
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

import net.valbenia.numbergames.model.AdrenalineProgress;

public class StageAdrenalineActivity extends LocaleActivity {

    private ViewPager viewPager;
    private StageAdrenalineAdapter pagerAdapter;
    private TextView heartTotalText, scoreTotalText;
    private ImageView heartImage;
    private AdrenalineProgress database;
    /**
     * levelNames is static so the static adapter can reach it. It is indexed by page number, so it
     * must hold at least 12 entries.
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
        ((MyApp) getApplication()).loadBanner(bannerContainer, getString(R.string.bannerStageAdrenalineIDGO));

        pagerAdapter = new StageAdrenalineAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.vpPager);
        viewPager.setAdapter(pagerAdapter);

        scoreTotalText = findViewById(R.id.scoreTotal);
        heartTotalText = findViewById(R.id.heartTotal);
        database = new AdrenalineProgress(this);

        scoreTotalText.setText("" + database.getTotalScore());

        heartTotalText.setText("" + AppUtils.getHearts(this));

        //Go in more advanced level automatically
        int level = Math.min(Collections.max(database.getUnlockedLevels()), 180) - 1;
        // With 15 stages per page, the highest unlocked stage is capped at 180 and made
        // zero-based. Stage 31 gives index 30 and page 2, and stage 180 gives page 11. An empty
        // unlocked list would make Collections.max throw.
        viewPager.setCurrentItem(level / 15, true);
        // Because getItemPosition returns POSITION_NONE, this recreates every page so the tiles
        // match the stored progress.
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

        // The refill needs all three conditions: no hearts left, a recovery wait in progress, and
        // more than a minute since the stored wait time. It then adds three hearts and resets both
        // the flag and the time so it fires only once.
        if (AppUtils.getHearts(getApplicationContext()) <= 0 && (System.currentTimeMillis() - AppUtils.getWaitTime(getApplicationContext()) > 1000 * 60 && AppUtils.isInProgress(getApplicationContext()))) {
            AppUtils.setInProgress(false, getApplicationContext());
            AppUtils.addHearts(3, getApplicationContext());
            AppUtils.setWaitTime(0, getApplicationContext());
        }

        scoreTotalText.setText("" + database.getTotalScore());

        heartTotalText.setText("" + AppUtils.getHearts(this));

        heartImage = findViewById(R.id.heartBigPlus);
        // The null check keeps a single animator across resumes; onDestroy cancels it.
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

                Intent intent = new Intent(StageAdrenalineActivity.this, RecoveryActivity.class);
                // The stage screen stays open beneath recovery, so returning resumes it and
                // refreshes the heart and score counters.
                intent.putExtra("HIDE_REFRESH_BUTTON", true);
                intent.putExtra("GAME_TYPE", "adrenaline");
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

    public static class StageAdrenalineAdapter extends FragmentStatePagerAdapter {

        /**
         * 12 pages of 15 stages match the 180-stage cap used for the page jump.
         */
        private static int pageCount = 12;

        StageAdrenalineAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int page) {
            return StageFragment.newInstance("StageAdrenalineActivity", page, levelNames[page]);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE forces every data-set change to rebuild all page fragments rather than
            // reuse them.
            return POSITION_NONE;
        }
    }
}
