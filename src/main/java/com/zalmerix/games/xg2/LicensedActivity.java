/*
 * Sets up a full-screen activity without a title bar, with volume keys set to the music stream,
 * and creates the static handler and the checker object from this activity. onLicenseReady is an
 * empty hook that subclasses override.
 */
package com.zalmerix.games.xg2;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.android.vending.licensing.o;
import com.zalmerix.games.shmup.R;

public class LicensedActivity extends Activity {
	
	protected static o licenseChecker;
	protected static Handler handler;

	public void onLicenseReady() {
	}
	
	public void onCreate(Bundle savedState) {
        super.onCreate(savedState);        
        
		// The title feature must be requested before any content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
							 WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        handler = new Handler();
        licenseChecker = new o(this);
        o.a(new LicenseCallback(this, this, getString(R.string.marketUrl)));		
    }
    
    public void onDestroy() {
    	super.onDestroy();
    	// The static checker is shared by all instances and is tested for null before teardown.
    	if (licenseChecker != null)
    		o.a();
    }
}
