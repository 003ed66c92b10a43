// Stand-in for Play services (the Google Play services app, a host not to be had here).
package com.google.android.gms.games.achievement;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps each player's achievements as "revealed", "unlocked" or a count of steps; the screen shows
 * them in EXTRA_ACHIEVEMENTS, a Bundle by achievement id.
 */
public class Achievements {
    public static final String ACTION_SHOW = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
    public static final String EXTRA_ACHIEVEMENTS = "achievements";

    public interface UpdateAchievementResult extends Result {
    }

    private final Map<String, Map<String, Object>> byPlayer = new HashMap<>();

    private Map<String, Object> of(GoogleApiClient client) {
        return byPlayer.computeIfAbsent(Games.Players.getCurrentPlayerId(client), player -> new HashMap<>());
    }

    public synchronized void reveal(GoogleApiClient client, String id) {
        if (client.isConnected()) {
            of(client).putIfAbsent(id, "revealed");
        }
    }

    /** STATUS_OK once it is unlocked (now or before), STATUS_CLIENT_RECONNECT_REQUIRED when signed out. */
    public synchronized PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id) {
        if (client.isConnected()) {
            of(client).put(id, "unlocked");
        }
        Status status = new Status(client.isConnected() ? GamesStatusCodes.STATUS_OK : GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED);
        return new PendingResult<>(() -> status);
    }

    public synchronized void increment(GoogleApiClient client, String id, int numSteps) {
        if (client.isConnected()) {
            of(client).merge(id, numSteps, (old, steps) -> "unlocked".equals(old) ? old
                    : (Integer) steps + (old instanceof Integer ? (Integer) old : 0));
        }
    }

    public synchronized Intent getAchievementsIntent(GoogleApiClient client) {
        Bundle achievements = new Bundle();
        for (Map.Entry<String, Object> entry : of(client).entrySet()) {
            achievements.putString(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return new Intent(ACTION_SHOW).putExtra(EXTRA_ACHIEVEMENTS, achievements);
    }
}
