/*
 * Handles the inherited a() callback by posting a LicenseRunnable for its activity on
 * LicensedActivity's shared handler.
 */
package com.zalmerix.games.xg2;

import android.app.Activity;

final class LicenseCallback extends com.android.vending.licensing.p
{
	final LicensedActivity activity;
	
	LicenseCallback(LicensedActivity activity, Activity act, String str)
	{
		super(act, str);
		this.activity = activity;
	}
	
	@Override
	public final void a()
	{		
		LicensedActivity.handler.post(new LicenseRunnable(this));
	}
}
