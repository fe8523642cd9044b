/*
 * Scoreloop request observer tied to a game activity; both callbacks are empty, so a failed or
 * answered request has no effect here.
 */
package com.zalmerix.games.shmup;

import com.scoreloop.client.android.core.controller.RequestController;
import com.scoreloop.client.android.core.controller.RequestControllerObserver;

final class ScoreRequestObserver implements RequestControllerObserver {
	final XGalagaGame game;

	ScoreRequestObserver(XGalagaGame xGalagaGameActivity) {
		game = xGalagaGameActivity;
	}

	@Override
	public final void requestControllerDidFail(RequestController controller,
			Exception exception) {
	}

	@Override
	public final void requestControllerDidReceiveResponse(RequestController controller) {
	}
}
