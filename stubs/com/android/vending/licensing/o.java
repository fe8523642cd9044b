/*
 * Stand-in for the Android Market licence check, which is not rebuilt here. It stands for a
 * licence server, so it always refuses: a callback handed to it is never granted.
 */
package com.android.vending.licensing;

import android.content.Context;

public class o {
	public o(Context context) {
	}

	/** Starts a check for the callback; the stand-in refuses it, so p.a() is never called. */
	public static void a(p callback) {
	}

	/** Ends any check under way. */
	public static void a() {
	}
}
