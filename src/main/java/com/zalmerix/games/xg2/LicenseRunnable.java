/*
 * Runnable that LicenseCallback posts; running it calls onLicenseReady on that callback's
 * activity.
 */
package com.zalmerix.games.xg2;

final class LicenseRunnable implements Runnable
{
	final LicenseCallback callback;
	
	LicenseRunnable(LicenseCallback cb)
	{
		callback = cb;
	}
	
	@Override
	public final void run()
	{
		callback.activity.onLicenseReady();
	}
}
