/*
 * Stand-in for the Scoreloop online leaderboard and sign-in service, which is not rebuilt here.
 * It keeps the submitted scores in memory for HighscoresActivity and answers each submission at
 * once.
 */
package com.scoreloop.android.coreui;

import android.content.Context;

import com.scoreloop.client.android.core.controller.RequestController;
import com.scoreloop.client.android.core.controller.RequestControllerObserver;

import java.util.ArrayList;
import java.util.List;

public final class ag {
	/** One kept score: {score, level, mode}. */
	static final List<int[]> scores = new ArrayList<int[]>();

	private ag() {
	}

	/** Starts the service for a game. */
	public static void a(Context context, String id, String secret) {
	}

	/** Keeps a score and answers the observer. */
	public static void a(int score, int level, int mode, RequestControllerObserver observer) {
		synchronized (scores) {
			scores.add(new int[] { score, level, mode });
		}
		// Always reports success, so requestControllerDidFail is never called, unlike the online
		// service, which uses it for failed requests.
		observer.requestControllerDidReceiveResponse(new RequestController());
	}
}
