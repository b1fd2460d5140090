/* Stand-in for the Play Games achievements: keeps the unlocked achievement ids where a run can read them. */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class AchievementsClient {
	public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
	public static final List<String> unlocked = new ArrayList<>();
	
	public void unlock(String id) {
		unlocked.add(id);
	}
	
	public Task<Intent> getAchievementsIntent() {
		return new Task<>(new Intent(ACTION_SHOW_ACHIEVEMENTS), null);
	}
}
