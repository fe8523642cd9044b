/*
 * Dialog click listener with an empty onClick; the XGalaga2 activity passed in is stored in a
 * field but never read.
 */
package com.zalmerix.games.shmup;

import android.content.DialogInterface;

final class InstructionsDialogListener implements DialogInterface.OnClickListener {
	final XGalaga2 activity;

	InstructionsDialogListener(XGalaga2 xGalaga2Activity) {
		activity = xGalaga2Activity;
	}

	/**
	 * Any button is ignored here beyond the dialog's own handling.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
