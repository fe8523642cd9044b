/*
 * Dialog click handler that launches the game with the activity's selectedId, read at click time,
 * whichever button was pressed.
 */
package com.zalmerix.games.xg2;

import android.content.DialogInterface;

final class StartDialogListener implements DialogInterface.OnClickListener {

	final XGalaga2Start activity;
	
	StartDialogListener(XGalaga2Start activity) {
		this.activity = activity;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		this.activity.launchGame(this.activity.selectedId);
	}
}
