// Stand-in (plain) for the games service's leaderboards: keeps the best score submitted to each
// leaderboard on this machine.
package com.google.android.gms.games;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {

    public static final Map<String, Long> BEST_SCORES = new HashMap<>();

    public void submitScore(String leaderboardId, long score) {
        Long best = BEST_SCORES.get(leaderboardId);
        // A higher score always wins here, while real leaderboards may rank lower scores better.
        if (best == null || score > best) {
            BEST_SCORES.put(leaderboardId, score);
        }
    }
}
