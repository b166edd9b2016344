/*
 * Stores the device's current UTC offset in the default SharedPreferences under "timezone" when a
 * time-zone-change broadcast arrives.
 */
package com.melbelio.GLES20Earth3DTrial.livewallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.TimeZone;

public class TimeZoneReceiver extends BroadcastReceiver {
	SharedPreferences prefs = null;
    long timezone = 0;
	
    @Override
    public void onReceive(Context context, Intent intent) {
        // The action check makes the receiver ignore any other intent delivered to it.
        if(Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())){
	       TimeZone tz = TimeZone.getDefault();
	       // This is the offset in milliseconds at the current time, daylight saving included. For
	       // example, UTC+1 stores 3600000.
	       timezone = TimeZone.getTimeZone(tz.getID()).getOffset(System.currentTimeMillis());
	       //save
		   prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	       SharedPreferences.Editor prefsEditor = prefs.edit();
	       prefsEditor.putLong("timezone", timezone);
	       // commit writes synchronously, so the stored offset is in place before onReceive
	       // returns.
	       prefsEditor.commit();
        }
    }
	
}
