/*
 * Stand-in for the Android Market licence check, which is not rebuilt here: the callback whose
 * a() is called when a licence is granted. The stand-in o never grants one.
 */
package com.android.vending.licensing;

import android.app.Activity;

public abstract class p {
	public p(Activity activity, String marketUrl) {
	}

	/** Called when the licence is granted. */
	public abstract void a();
}
