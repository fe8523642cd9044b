/*
 * Click listener with an empty onClick; the constructor only stores the XGalaga2 activity it is
 * given.
 */
package com.zalmerix.games.xg2;

import android.content.DialogInterface;

final class InstructionsDialogListener implements DialogInterface.OnClickListener {
	
	final XGalaga2 activity;
	
	InstructionsDialogListener(XGalaga2 act) {
		super();
		this.activity = act;
	}
	
	/**
	 * Clicking does nothing. The activity reference is only stored.
	 */
	public final void onClick(DialogInterface dialog, int which) {
	}
}
