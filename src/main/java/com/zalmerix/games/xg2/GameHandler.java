/*
 * Turns data messages from the game thread into UI actions. The key present in the message Bundle
 * picks the branch, checked in the order score, lite, end, pause. A message carrying several keys
 * therefore takes only the first match.
 */
package com.zalmerix.games.xg2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.zalmerix.games.shmup.R;

/** Handles message events */
final class GameHandler extends Handler {
	// module references
	final GameView view;

	GameHandler(final GameView view) {
		super();
		this.view = view;
	}

	@Override
	public final void handleMessage(final Message msg) {
		// Game-over messages carry score, level and mode ints; Bundle.getInt returns 0 for any
		// that is absent.
		if (msg.getData().containsKey("score")) {
			// submit the score
			final XGalagaGame context = (XGalagaGame) view.context;
			final Bundle data = msg.getData();
			com.scoreloop.android.coreui.ag.a(data.getInt("score"), data.getInt("level"),
					data.getInt("mode"), new ScoreRequestObserver(context));
		} else if (msg.getData().containsKey("lite")) {
			GameView.stopThread(view);
			final ImageView mIvPurchase = (ImageView) ((XGalagaGame) view.context)
					.findViewById(R.id.ivPurchase);
			mIvPurchase.setVisibility(View.VISIBLE);
		} else if (msg.getData().containsKey("end")) {
			GameView.stopThread(view);
			final ImageView mIvEndGame = (ImageView) ((XGalagaGame) view.context)
					.findViewById(R.id.ivEndGame);
			mIvEndGame.setVisibility(View.VISIBLE);
		} else if (msg.getData().containsKey("pause")) {
			view.saveGame();
		}
	}
}
