/*
 * Receives callbacks for score-board requests. Both the failure and the response callbacks do
 * nothing, and the stored game reference is not used in this class.
 */
package com.zalmerix.games.xg2;

import com.scoreloop.client.android.core.controller.RequestController;
import com.scoreloop.client.android.core.controller.RequestControllerObserver;

/**
 * Callback objects for requests for scores on the board
 */
final class ScoreRequestObserver implements RequestControllerObserver {
	
	final XGalagaGame game;
	
	ScoreRequestObserver(XGalagaGame g) {
		super();
		this.game = g;
	}

	public final void requestControllerDidFail(RequestController aRequestController, Exception exception) {		
	}
	
	public final void requestControllerDidReceiveResponse(RequestController aRequestController) {
	}					

}
