// Stand-in for Play services (the Google Play services app, a host not to be had here).
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.util.HashMap;
import java.util.Map;

/** Keeps each player's best score of each leaderboard; its screens show them. */
public class Leaderboards {
    public static final String ACTION_SHOW = "com.google.android.gms.games.SHOW_LEADERBOARD";
    public static final String EXTRA_LEADERBOARD_ID = "leaderboard_id";
    public static final String EXTRA_SCORE = "score";

    private final Map<String, Long> best = new HashMap<>();

    private static String key(GoogleApiClient client, String leaderboardId) {
        return Games.Players.getCurrentPlayerId(client) + "/" + leaderboardId;
    }

    public synchronized void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        if (client.isConnected()) {
            best.merge(key(client, leaderboardId), score, Math::max);
        }
    }

    public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
        return new Intent(ACTION_SHOW);
    }

    public synchronized Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
        Long score = best.get(key(client, leaderboardId));
        return new Intent(ACTION_SHOW).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId).putExtra(EXTRA_SCORE, score);
    }
}
