/*
 * Edits the wallpaper's settings in the default SharedPreferences through the views of the buy
 * layout. onCreate loads each stored value into its view. For check boxes and seek bars it also
 * attaches a listener that commits every change at once under a fixed key, while the latitude and
 * longitude text fields are written only in onDestroy. Each view lookup is null-checked, so a
 * layout that lacks a view simply skips that setting. The fields checkTmp, seekTmp, textTmp and
 * tmpInt are scratch values reused by each block and by the listeners, so what they hold depends
 * on which block or callback ran last.
 */
package com.melbelio.GLES20Earth3DTrial.livewallpaper;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

public class MyPreferencesActivity extends Activity
{
	Button buyButton = null;
	Button butSpecularPicker = null;
	Button butWaterColPicker = null;
	SeekBar sekSpeed = null;
	RadioGroup rgColorMethod = null;
    /**
     * Assigned in onCreate and then used by every listener and by onDestroy, so both depend on
     * onCreate having run first.
     */
    SharedPreferences prefs = null;
    RadioButton tmp = null;
    CheckBox checkTmp = null;
    CheckBox cTouchActive = null;
    SeekBar seekTmp = null;
    SeekBar sekDomeBrightness = null;
    Spinner spinnerTmp = null;
    CheckBox checkEnableFrameRate = null;
    SeekBar seekFrameRate = null;
    EditText edText = null;
    TextView textTmp = null;
    /**
     * Shared by all seek bar listeners: each writes the new progress here and then formats its own
     * label from it. The value is therefore only meaningful right after that write.
     */
    int tmpInt = 0;
    SeekBar sekCameraDistance = null;

	/**
	 * Saves the two coordinate fields, which have no listeners, when the activity is torn down.
	 * Each field's text first goes through a throwaway Float.valueOf so that bad input falls back
	 * to "0" instead of throwing at the putFloat call. The text is then parsed a second time to
	 * get the stored value.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		edText = (EditText) findViewById(R.id.edLatitude);
		if(edText != null)
		{
			// An empty field, or text that is no number yet such as "-" or ".", is stored as 0.
			// Example: "51.5" stores 51.5f.
			String nr = "0";
			if(edText.getText().length() > 0)
				nr = edText.getText().toString();
			// The parse is only a test: a NumberFormatException swaps in "0", so the second parse
			// on the putFloat line cannot fail.
			try { Float.valueOf(nr); } catch (NumberFormatException e) { nr = "0"; }
			// Save the progress
	        SharedPreferences.Editor prefsEditor = prefs.edit();
	        prefsEditor.putFloat("edLatitude", Float.valueOf(nr));
	        // commit writes synchronously, so the value is stored before the activity is gone.
	        prefsEditor.commit();
	        Log.d("ANNAK", nr);
		}
		// Same steps as for latitude, saved under the key "edLongitude".
		edText = (EditText) findViewById(R.id.edLongitude);
		if(edText != null)
		{
			String nr = "0";
			if(edText.getText().length() > 0)
				nr = edText.getText().toString();
			try { Float.valueOf(nr); } catch (NumberFormatException e) { nr = "0"; }
			
			// Save the progress
	        SharedPreferences.Editor prefsEditor = prefs.edit();
	        prefsEditor.putFloat("edLongitude", Float.valueOf(nr));
	        prefsEditor.commit();
	        Log.d("ANNAK", nr);
		}
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy);
		
        // The application context's default preferences are the same store that TimeZoneReceiver
        // writes "timezone" to.
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefs.edit();
        
		// A coordinate that was never saved shows as "0.0", from Float.toString applied to the
		// 0.0f default.
		edText = (EditText) findViewById(R.id.edLatitude);
		if(edText != null)
			edText.setText(Float.toString(prefs.getFloat("edLatitude", 0.0f)));
		edText = (EditText) findViewById(R.id.edLongitude);
		if(edText != null)
			edText.setText(Float.toString(prefs.getFloat("edLongitude", 0.0f)));
		
        // Every check box follows one pattern: show the stored value, or the default when the key
        // is absent, then commit the new state on each click. Only this one defaults to false;
        // touch, dome and both rotations default to true.
        checkTmp = (CheckBox) findViewById(R.id.checkEnableFixedPoint);
        if(checkTmp != null)
        {
	        checkTmp.setChecked(prefs.getBoolean("ckEnableFixedPoint", false));
	    	checkTmp.setOnClickListener(new CheckBox.OnClickListener()
	    	{
	    	      @Override
	    	      public void onClick(View view)
	    	      {
	    	      	  // Is the view now checked?
	    	          boolean checked = ((CheckBox) view).isChecked();

	    	          // Save the progress
	    	          SharedPreferences.Editor prefsEditor = prefs.edit();
	    	          // The key starts with "ck" although the view id starts with "check", so any
	    	          // reader of this setting must use "ckEnableFixedPoint".
	    	          prefsEditor.putBoolean("ckEnableFixedPoint", checked);
	    	          prefsEditor.commit();
	    	      }
	    	});
        }
        
        checkTmp = (CheckBox) findViewById(R.id.checkEnableTouch);
        if(checkTmp != null)
        {
	        checkTmp.setChecked(prefs.getBoolean("checkEnableTouch", true));
	    	checkTmp.setOnClickListener(new CheckBox.OnClickListener()
	    	{
	    	      @Override
	    	      public void onClick(View view)
	    	      {
	    	      	  // Is the view now checked?
	    	          boolean checked = ((CheckBox) view).isChecked();

	    	          // Save the progress
	    	          SharedPreferences.Editor prefsEditor = prefs.edit();
	    	          prefsEditor.putBoolean("checkEnableTouch", checked);
	    	          prefsEditor.commit();
	    	      }
	    	});
        }        

        checkTmp = (CheckBox) findViewById(R.id.checkEnableDome);
        if(checkTmp != null)
        {
	        checkTmp.setChecked(prefs.getBoolean("checkEnableDome", true));
	    	checkTmp.setOnClickListener(new CheckBox.OnClickListener()
	    	{
	    	      @Override
	    	      public void onClick(View view)
	    	      {
	    	      	  // Is the view now checked?
	    	          boolean checked = ((CheckBox) view).isChecked();

	    	          // Save the progress
	    	          SharedPreferences.Editor prefsEditor = prefs.edit();
	    	          prefsEditor.putBoolean("checkEnableDome", checked);
	    	          prefsEditor.commit();
	    	      }
	    	});
        }
        
        checkTmp = (CheckBox) findViewById(R.id.checkEnableRotatingAroundSun);
        if(checkTmp != null)
        {
	        checkTmp.setChecked(prefs.getBoolean("checkEnableRotatingAroundSun", true));
	    	checkTmp.setOnClickListener(new CheckBox.OnClickListener()
	    	{
	    	      @Override
	    	      public void onClick(View view)
	    	      {
	    	      	  // Is the view now checked?
	    	          boolean checked = ((CheckBox) view).isChecked();

	    	          // Save the progress
	    	          SharedPreferences.Editor prefsEditor = prefs.edit();
	    	          prefsEditor.putBoolean("checkEnableRotatingAroundSun", checked);
	    	          prefsEditor.commit();
	    	      }
	    	});
        }        
        
        checkTmp = (CheckBox) findViewById(R.id.checkEnableRotatingAroundAxis);
        if(checkTmp != null)
        {
	        checkTmp.setChecked(prefs.getBoolean("checkEnableRotatingAroundAxis", true));
	    	checkTmp.setOnClickListener(new CheckBox.OnClickListener()
	    	{
	    	      @Override
	    	      public void onClick(View view)
	    	      {
	    	      	  // Is the view now checked?
	    	          boolean checked = ((CheckBox) view).isChecked();

	    	          // Save the progress
	    	          SharedPreferences.Editor prefsEditor = prefs.edit();
	    	          prefsEditor.putBoolean("checkEnableRotatingAroundAxis", checked);
	    	          prefsEditor.commit();
	    	      }
	    	});
        }        
    	
        seekTmp = (SeekBar) findViewById(R.id.seekDistance);
        if(seekTmp != null)
        {
	    	// The listener is attached before the setProgress call below, so restoring the saved
	    	// value can itself call onProgressChanged. That call writes the same value back under
	    	// the same key, so nothing changes.
	    	seekTmp.setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener()
			{
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
				{
			        // Save the progress
			        SharedPreferences.Editor prefsEditor = prefs.edit();
			        prefsEditor.putInt("seekDistance", progress);
			        prefsEditor.commit();
			        tmpInt = progress;
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) { }

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) { }
			});
	    	// Distance defaults to 0 when it was never saved.
	    	tmpInt = prefs.getInt("seekDistance", 0);
	        seekTmp.setProgress(tmpInt);
        }
        
        // The four rotation-time bars share one pattern: each commits its progress on every change
        // and shows it in its own label as "Seconds = n" or "Minutes = n". Their keys drop "Earth"
        // from the view ids; for example, bar seekBarEarthRotAroundSunSec saves under
        // "seekBarRotAroundSunSec".
        seekTmp = (SeekBar) findViewById(R.id.seekBarEarthRotAroundSunSec);
        if(seekTmp != null)
        {
	    	seekTmp.setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener()
			{
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
				{
			        // Save the progress
			        SharedPreferences.Editor prefsEditor = prefs.edit();
			        prefsEditor.putInt("seekBarRotAroundSunSec", progress);
			        prefsEditor.commit();
			        tmpInt = progress;
			        // The label is looked up on each change rather than cached, and a missing
			        // label only skips the text update.
			        textTmp = (TextView) findViewById(R.id.textEarthRotAroundSunSec);
			        if(textTmp != null)
			        	textTmp.setText("Seconds = "+Integer.toString(tmpInt));
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) { }

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) { }
			});
	    	// Seconds around the sun default to 0 when the key is absent.
	    	tmpInt = prefs.getInt("seekBarRotAroundSunSec", 0);
	        seekTmp.setProgress(tmpInt);
	        // The label is set here as well because setProgress does not call onProgressChanged
	        // when the restored value equals the bar's current progress. For example, a stored 0
	        // on a bar that starts at 0 would otherwise leave the label at its layout text.
	        textTmp = (TextView) findViewById(R.id.textEarthRotAroundSunSec);
	        if(textTmp != null)
	        	textTmp.setText("Seconds = "+Integer.toString(tmpInt));
        }        

        seekTmp = (SeekBar) findViewById(R.id.seekBarEarthRotAroundSunMin);
        if(seekTmp != null)
        {
	    	seekTmp.setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener()
			{
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
				{
			        // Save the progress
			        SharedPreferences.Editor prefsEditor = prefs.edit();
			        prefsEditor.putInt("seekBarRotAroundSunMin", progress);
			        prefsEditor.commit();
			        tmpInt = progress;
			        textTmp = (TextView) findViewById(R.id.textEarthRotAroundSunMin);
			        if(textTmp != null)
			        	textTmp.setText("Minutes = "+Integer.toString(tmpInt));
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) { }

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) { }
			});
	    	// Minutes around the sun default to 2 only when the key is absent; a stored value
	    	// wins, including 0.
	    	tmpInt = prefs.getInt("seekBarRotAroundSunMin", 2);
	        seekTmp.setProgress(tmpInt);
	        textTmp = (TextView) findViewById(R.id.textEarthRotAroundSunMin);
	        if(textTmp != null)
	        	textTmp.setText("Minutes = "+Integer.toString(tmpInt));
        }
        
        seekTmp = (SeekBar) findViewById(R.id.seekBarEarthRotAxisSec);
        if(seekTmp != null)
        {
	    	seekTmp.setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener()
			{
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
				{
			        // Save the progress
			        SharedPreferences.Editor prefsEditor = prefs.edit();
			        prefsEditor.putInt("seekBarRotAxisSec", progress);
			        prefsEditor.commit();
			        tmpInt = progress;
			        textTmp = (TextView) findViewById(R.id.textEarthRotAxisSec);
			        if(textTmp != null)
			        	textTmp.setText("Seconds = "+Integer.toString(tmpInt));
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) { }

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) { }
			});
	    	// Axis seconds default to 0 when the key is absent.
	    	tmpInt = prefs.getInt("seekBarRotAxisSec", 0);
	        seekTmp.setProgress(tmpInt);
	        textTmp = (TextView) findViewById(R.id.textEarthRotAxisSec);
	        if(textTmp != null)
	        	textTmp.setText("Seconds = "+Integer.toString(tmpInt));
        }        
        
        seekTmp = (SeekBar) findViewById(R.id.seekBarEarthRotAxisMin);
        if(seekTmp != null)
        {
	    	seekTmp.setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener()
			{
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
				{
			        // Save the progress
			        SharedPreferences.Editor prefsEditor = prefs.edit();
			        prefsEditor.putInt("seekBarRotAxisMin", progress);
			        prefsEditor.commit();
			        tmpInt = progress;
			        textTmp = (TextView) findViewById(R.id.textEarthRotAxisMin);
			        if(textTmp != null)
			        	textTmp.setText("Minutes = "+Integer.toString(tmpInt));
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) { }

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) { }
			});
	    	// Axis minutes default to 10. setProgress clamps to the bar's maximum from the layout,
	    	// so a larger stored value is shown at that maximum.
	    	tmpInt = prefs.getInt("seekBarRotAxisMin", 10);
	        seekTmp.setProgress(tmpInt);
	        textTmp = (TextView) findViewById(R.id.textEarthRotAxisMin);
	        if(textTmp != null)
	        	textTmp.setText("Minutes = "+Integer.toString(tmpInt));
        }        
    }
}
