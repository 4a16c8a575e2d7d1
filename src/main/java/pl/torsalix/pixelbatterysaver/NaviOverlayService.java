/*
 * Keeps a NaviOverlayView window alive for the service's lifetime: onCreate builds it, onDestroy
 * removes it, and the static instance lets other classes end the service through stop(). A start
 * intent carrying ForceRun=true shows the overlay images even when the battery-only setting kept
 * them hidden.
 */
package pl.torsalix.pixelbatterysaver;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;

public class NaviOverlayService extends Service {
	public static boolean ForceRun = false;
	private NaviOverlayView overlayView;
	public static NaviOverlayService instance = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		
	    //For force run services
	    if (intent != null) {
	    Bundle extras = intent.getExtras();
	    if (extras != null) {
	    ForceRun = (Boolean) extras.get("ForceRun");
	     // ForceRun is static, so a start without extras, including a sticky restart with a null
	     // intent, keeps the last value.
	    }
	    }
	    if (ForceRun == true) {
	    	// The view removed the dim layer for a dim level of 50 or more; it stays removed.
	    	if (NaviOverlayView.NaviOverlayLevel != 1 || (NaviOverlayView.Dim == 1 && getSharedPreferences("PrefsFile", MODE_PRIVATE).getInt("DimLevel", 30) < 50)) {
	    	// These views are NaviOverlayView statics set when onCreate built the view, which runs
	    	// before the first onStartCommand.
	    	NaviOverlayView.dimvi.setVisibility(View.VISIBLE);
	    	}
	    	NaviOverlayView.vi.setVisibility(View.VISIBLE);
	    }

		return Service.START_STICKY;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		if(overlayView!=null) {
			overlayView.destory();
		}
		overlayView = new NaviOverlayView(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (overlayView != null)
			overlayView.destory();
		instance = null;
	}
	public static void stop(){
		if (instance != null)instance.stopSelf();
	}

		
	}
