package com.zalmerix.games.shmup;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;

import com.zalmerix.games.MenuJobs;

/** The menu jobs of shmup. */
public class MenuTest extends MenuJobs {
	@Override
	protected String pkg() {
		return "shmup";
	}

	@Override
	protected Activity menu(Activity started) {
		return started;
	}

	@Override
	protected void submitScore(Activity game, int score) {
		Message m = new Message();
		Bundle b = new Bundle();
		b.putInt("score", score);
		m.setData(b);
		new GameHandler((GameView) game.findViewById(R.id.xgalaga)).sendMessage(m);
	}
}
