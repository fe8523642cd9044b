/*
 * Stand-in for the Scoreloop online leaderboard service, which is not rebuilt here: the callbacks
 * of a score request.
 */
package com.scoreloop.client.android.core.controller;

public interface RequestControllerObserver {
	void requestControllerDidFail(RequestController controller, Exception exception);

	void requestControllerDidReceiveResponse(RequestController controller);
}
