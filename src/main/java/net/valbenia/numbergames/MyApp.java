/*
 * Sets up app-wide services once per process: sound effects, the default font, one interstitial
 * and one rewarded ad requested at start, and a lazily made analytics tracker for each
 * TrackerType. Screens ask isInterstitialReady or isRewardedReady and then call the matching show
 * method, which returns false without showing when nothing is loaded. Rewards flow through
 * giveHearts, which stores the hearts and refreshes a live RecoveryActivity so its count updates
 * while that screen is open.
 */
package net.valbenia.numbergames;

import android.app.Activity;
import android.app.Application;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * The application: loads the sound effects and the default font at start, keeps the screen
 * tracker, and loads and shows the ads. A closed interstitial gives 1 heart, a rewarded ad 7.
 */
public class MyApp extends Application {

    public enum TrackerType {
        APP_TRACKER
    }

    /**
     * Filled on demand by getTracker; with a single enum value it holds at most one tracker.
     */
    private final HashMap<TrackerType, Tracker> trackers = new HashMap<>();
    private InterstitialAd interstitialAd;
    private RewardedAd rewardedAd;

    @Override
    public void onCreate() {
        super.onCreate();
        AppUtils.loadSounds(this);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/CirceRounded_Bold.otf")
                .build());

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitialIDGO));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // The heart is given when the ad closes, not when it shows, and a new ad is
                // requested at once so that isInterstitialReady can turn true again.
                giveHearts(1);
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());

        rewardedAd = new RewardedAd(this, getString(R.string.rewardedIDGO));
        rewardedAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * synchronized so that two threads asking at once cannot each create a tracker for the same
     * key.
     */
    public synchronized Tracker getTracker(TrackerType trackerId) {
        if (!trackers.containsKey(trackerId)) {
            trackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(getString(R.string.trackingIDGO)));
        }
        return trackers.get(trackerId);
    }

    public void loadBanner(LinearLayout container, String adUnitId) {
        loadBanner(container, adUnitId, AdSize.BANNER);
    }

    public void loadMediumBanner(LinearLayout container, String adUnitId) {
        loadBanner(container, adUnitId, AdSize.MEDIUM_RECTANGLE);
    }

    /**
     * Each call adds a new AdView, so calling it twice on one layout shows two banners.
     */
    private void loadBanner(LinearLayout container, String adUnitId, AdSize adSize) {
        AdView adView = new AdView(container.getContext());
        adView.setAdSize(adSize);
        adView.setAdUnitId(adUnitId);
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    public boolean isInterstitialReady() {
        return interstitialAd.isLoaded();
    }

    /**
     * Returns whether the ad was shown.
     */
    public boolean showInterstitial() {
        if (!interstitialAd.isLoaded()) {
            return false;
        }
        interstitialAd.show();
        return true;
    }

    public boolean isRewardedReady() {
        return rewardedAd.isLoaded();
    }

    /**
     * Returns whether the ad was shown.
     */
    public boolean showRewarded(Activity activity) {
        if (!rewardedAd.isLoaded()) {
            return false;
        }
        // The 7 hearts come only from onUserEarnedReward, so closing the ad early gives none.
        rewardedAd.show(activity, new RewardedAdCallback() {
            @Override
            public void onUserEarnedReward(RewardItem reward) {
                giveHearts(7);
            }
        });
        // The next ad is requested right after show, so isRewardedReady can turn true once that
        // request loads.
        rewardedAd.loadAd(new AdRequest.Builder().build());
        return true;
    }

    private void giveHearts(int hearts) {
        AppUtils.addHearts(hearts, this);
        if (RecoveryActivity.getInstance() != null) {
            RecoveryActivity.getInstance().refreshHearts();
        }
    }
}
