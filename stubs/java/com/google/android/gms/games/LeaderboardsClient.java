/* Stand-in for the Play Games leaderboards: keeps the submitted scores, by leaderboard id, where a run can read them. */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {
	public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
	public static final String ACTION_SHOW_ALL_LEADERBOARDS = "com.google.android.gms.games.SHOW_ALL_LEADERBOARDS";
	public static final String EXTRA_LEADERBOARD_ID = "leaderboard_id";
	public static final Map<String, Long> scores = new HashMap<>();
	
	public void submitScore(String id, long score) {
		scores.put(id, score);
	}
	
	public Task<Intent> getLeaderboardIntent(String id) {
		return new Task<>(new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, id), null);
	}
	
	public Task<Intent> getAllLeaderboardsIntent() {
		return new Task<>(new Intent(ACTION_SHOW_ALL_LEADERBOARDS), null);
	}
}
