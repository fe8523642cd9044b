package com.zalmerix.games.shmup;

import android.content.DialogInterface;

final class StartDialogListener implements DialogInterface.OnClickListener {
	final XGalaga2Start activity;

	StartDialogListener(XGalaga2Start xGalagaStartActivity) {
		activity = xGalagaStartActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Any button launches the activity's clickedId; which is ignored.
		activity.launch(activity.clickedId);
	}
}
