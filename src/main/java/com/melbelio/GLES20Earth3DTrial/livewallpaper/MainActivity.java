/*
 * Shows a title-less, cancelable dialog of four buttons in place of a normal activity screen, and
 * ties the activity's life to that dialog. Each button does its own action and then cancels the
 * dialog. The cancel listener then finishes the activity, so the activity closes as soon as the
 * dialog is cancelled. Back press or a touch outside also cancels the cancelable dialog and ends
 * the activity the same way.
 */
package com.melbelio.GLES20Earth3DTrial.livewallpaper;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

public class MainActivity extends Activity {
    /**
     * Kept as a field so the anonymous click listeners can still cancel it after onCreate has
     * returned.
     */
    Dialog dialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	// The scroll view wraps the whole layout, so the long header and the stacked buttons stay
    	// reachable when the dialog is shorter than its content.
    	ScrollView sv = new ScrollView(this.getApplicationContext());
 		
    	dialog = new Dialog(this);
    	
		LinearLayout llMain = new LinearLayout(this.getApplicationContext());
		llMain.setOrientation(LinearLayout.VERTICAL);
		
		// Add Header
		TextView tvHead = new TextView(this.getApplicationContext());
		tvHead.setText("Earth 3D HD\nThank you for downloading this live wallpaper, to set this as a live background please press Set Wallpaper!");
		tvHead.setTextColor(Color.WHITE);
		tvHead.setTextSize(20);
		tvHead.setPadding(20, 20, 20, 20);
		llMain.addView(tvHead);
		
		// Add Buttons
	    LinearLayout llButtons = new LinearLayout(this.getApplicationContext());
	    llButtons.setOrientation(LinearLayout.VERTICAL);
	    Button buttonSetWallpaper = new Button(this.getApplicationContext());
	    Button buttonCancel = new Button(this.getApplicationContext());
        buttonSetWallpaper.setText("Set Wallpaper");
        buttonCancel.setText("Cancel");
        buttonSetWallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
    		public void onClick(View v) {
		        // Opens the system live-wallpaper chooser, where the user picks the wallpaper.
		        // Cancelling the dialog afterwards finishes this activity through the cancel
		        // listener.
		        startActivity(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER));
                dialog.cancel();
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
    		public void onClick(View v) {
            	dialog.cancel();
            }
        });
        
        Button buttonConfigureWallpaper = new Button(this.getApplicationContext());
        buttonConfigureWallpaper.setText("Configure");
        buttonConfigureWallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
    		public void onClick(View v) {
        		// Opens the settings screen as its own activity. Cancelling the dialog finishes
        		// this one, so pressing back from settings does not return to this dialog.
        		Intent prefIntent = new Intent(MainActivity.this, MyPreferencesActivity.class);
        		startActivity(prefIntent);
            	dialog.cancel();
            }
        });
        
        Button buttonGooglePlay = new Button(this.getApplicationContext());
        buttonGooglePlay.setText("Google Play");
        buttonGooglePlay.setOnClickListener(new View.OnClickListener() {
            @Override
    		public void onClick(View v) {
            	Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.example.GLES20Earth3D.livewallpaper"));
            	startActivity(intent);
            	dialog.cancel();
            }
        });
        
        llButtons.addView(buttonSetWallpaper);
        llButtons.addView(buttonConfigureWallpaper);
        llButtons.addView(buttonGooglePlay);
        llButtons.addView(buttonCancel);
		llMain.addView(llButtons, new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		sv.addView(llMain, new LayoutParams(
			    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		dialog.setCancelable(true);
		// requestWindowFeature has to come before setContentView, because Android rejects window
		// features once content has been added.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(sv, new LayoutParams(
			    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		dialog.show();
		// Registered after show(), which still works because a cancel only comes from a later user
		// action. Every exit path, the buttons included, reaches finish() through this listener.
		dialog.setOnCancelListener(new OnCancelListener() {
            @Override
    		public void onCancel(DialogInterface arg0) {
            	MainActivity.this.finish();
            }
        });
    }
}
