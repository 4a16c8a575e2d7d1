/*
 * System overlay window sized to the navigation bar, showing a chosen background image plus a
 * black dimming layer. The constructor inflates the layout and adds itself to the WindowManager
 * through load(). It then reads "PrefsFile" to pick the image and the dim strength. The two image
 * views are kept in static fields so NaviOverlayService can show them later, and destory() removes
 * the window.
 */
package pl.torsalix.pixelbatterysaver;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class NaviOverlayView extends RelativeLayout {
	protected WindowManager.LayoutParams layoutParams;
	public static NaviOverlayService instance;
    private int layoutResId = R.layout.overlay;
	static ImageView vi;
	static ImageView dimvi;
	public static int WhichOne;
	public static int Dim;
	public static int DimLevel;
	public static int BatteryOnly;
    public static int NaviOverlayLevel;
     
    /**
     * Returns the platform's navigation_bar_height dimension in pixels, or 0 when the resource is
     * not found, which gives the window zero height.
     */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();

        int resourceId = resources.getIdentifier("navigation_bar_height",
            "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

		public NaviOverlayView(Context context) {
		super(context);
		
		 load();
        
		 vi = (ImageView) findViewById(R.id.backgroundimg);
		 dimvi = (ImageView) findViewById(R.id.blackoverlay);
		 
 	     SharedPreferences settings = getContext().getSharedPreferences("PrefsFile", Context.MODE_PRIVATE);
 	     WhichOne = settings.getInt("WhichOne", 2);
 	     Dim = settings.getInt("Dim", 0);
 	     DimLevel = settings.getInt("DimLevel", 30);
 	     NaviOverlayLevel = settings.getInt("NaviOverlayLevel", 2);
 	     BatteryOnly = settings.getInt("BatteryOnly", 0);
 	     
 		// WhichOne 1 to 9 picks bg to bg9; any other value falls back to bg2, the same image as
 		// the default setting 2.
 		switch (WhichOne) {
           case 1:
          vi.setImageResource(R.drawable.bg);
        	  break; 
     case 2:
      vi.setImageResource(R.drawable.bg2); 
        	  break; 
     case 3:
      vi.setImageResource(R.drawable.bg3); 
        	  break; 
     case 4:
            vi.setImageResource(R.drawable.bg4); 
        	  break; 
     case 5: 
            vi.setImageResource(R.drawable.bg5); 
        	  break; 
     case 6: 
            vi.setImageResource(R.drawable.bg6); 
        	  break; 
     case 7: 
            vi.setImageResource(R.drawable.bg7); 
        	  break; 
     case 8: 
            vi.setImageResource(R.drawable.bg8); 
        	  break; 
     case 9: 
            vi.setImageResource(R.drawable.bg9); 
        	  break; 
     default:
          vi.setImageResource(R.drawable.bg2); 
        	  break; 
		}
 		
		// The images show at once only when not limited to battery mode or when the service was
		// force-started.
		if (BatteryOnly == 0 || NaviOverlayService.ForceRun == true) {
		if (Dim == 1 || NaviOverlayLevel != 1) {
	         dimvi.setVisibility(View.VISIBLE);
	    	}
	         vi.setVisibility(View.VISIBLE);
		}
	
 		
 		// Any NaviOverlayLevel other than 1 makes the black layer fully opaque over the image;
 		// only level 1 uses the dim settings.
 		if (NaviOverlayLevel != 1)
 		{
           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        	   dimvi.setImageAlpha(255);
           else
        	   dimvi.setAlpha(255);
 		}
 		else if (Dim == 1) {

 		
 		int real_value;
 		double fl = 2.55;
 		// DimLevel below 50 maps to an alpha: 30 becomes 100 - 60 = 40, and 40 times 2.55 rounds
 		// up to 102, while 0 gives 255. DimLevel itself is overwritten with the intermediate
 		// value. At 50 or above the dim layer is removed instead.
 		if (DimLevel < 50) {
 		DimLevel = 100 - (DimLevel * 2);
 	    real_value = (int)Math.ceil(DimLevel * fl);
        
          try {
        	  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        	  dimvi.setImageAlpha(real_value);
        	  else dimvi.setAlpha(real_value);
          }
          catch (Exception e){
        	  
          }

 		}
 		else {  dimvi.setVisibility(View.GONE);
  		 }
	}}
/*Technical part */


 private void setupLayoutParams() {
	// Full width, bar height tall, offset by minus that height from the bottom edge. The flags
	// make it non-focusable, pass outside touches to other windows and let it extend beyond the
	// screen limits.
	layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, getNavigationBarHeight(getContext()), 0, -getNavigationBarHeight(getContext()), WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH  |  
		    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR | WindowManager.LayoutParams.FLAG_FULLSCREEN, PixelFormat.TRANSLUCENT);
		
	layoutParams.gravity = Gravity.BOTTOM;

  }

	  private void inflateView() {
	    LayoutInflater inflater =
	      (LayoutInflater) getContext().getSystemService(
	        Context.LAYOUT_INFLATER_SERVICE);

	    // Inflates into this view itself, so findViewById in the constructor finds the layout's
	    // images.
	    inflater.inflate(layoutResId, this);
	  }
	  
	  protected void addView() {
		  setupLayoutParams();	  
	  
	    WindowManager window =
	      (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
	  
	    window.addView(this, layoutParams);
	   
	    // Starts hidden through super, bypassing the override; load then makes it visible.
	    super.setVisibility(View.GONE);
	  }
	  
	  protected void load() {

		    inflateView();
		
		    
		    addView();
		 
		    setVisibility(View.VISIBLE);
		  }
	  /**
	   * Removes the window added by addView; NaviOverlayService calls it from onDestroy.
	   */
	  public void destory() {
		     WindowManager window =
		             (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		         window.removeView(this); 
	  }
	  
	  @Override
	  public void setVisibility(int visibility) {
	    // Skips the call when the view already has the requested visibility.
	    if (getVisibility() != visibility) {
	      super.setVisibility(visibility);
	    }
	  }
	}
